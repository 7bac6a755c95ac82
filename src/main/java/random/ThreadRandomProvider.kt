/*
 * Supplies RandomSourceBase with the calling thread's ThreadLocalRandom instance.
 */
package random

import ab.RandomSourceBase
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadRandomProvider : RandomSourceBase() {
    override fun createRandom(): Random = ThreadLocalRandom.current()
}
