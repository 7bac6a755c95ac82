/*
 * A coroutine context element with no data, keyed by its own companion object.
 */
package app.db.support

import kotlin.coroutines.CoroutineContext

class NoOpContextElement: CoroutineContext.Element {
	companion object NoOpContextKey: CoroutineContext.Key<NoOpContextElement>
	
	override val key: CoroutineContext.Key<NoOpContextElement>
		get() = NoOpContextKey
}
