/*
 * Hands out a compiled SQLite statement for one query. The lazily compiled shared statement goes
 * to one caller at a time, guarded by an atomic flag that release clears. Callers arriving while
 * it is held get freshly compiled statements.
 */
package app.db.support

import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import java.util.concurrent.atomic.AtomicBoolean

abstract class SharedSQLiteStatement(private val database: RoomDatabase) {
	
	private val lock = AtomicBoolean(false)
	private val stmt by lazy { createNewStatement() }
	
	private fun createNewStatement(): SupportSQLiteStatement {
		val query = createQuery()
		database.assertNotMainThread()
		database.assertNotSuspendingTransaction()
		return database.openHelper.writableDatabase.compileStatement(query)
	}
	
	// Only one caller at a time gets the cached statement; others get a fresh one
	private fun getStmt(canUseCached: Boolean) =
		if(canUseCached) stmt
		else createNewStatement()
	
	open fun assertNotMainThread() {
		database.assertNotMainThread()
	}
	
	abstract fun createQuery(): String
	
	open fun acquire(): SupportSQLiteStatement {
		assertNotMainThread()
		// compareAndSet succeeds only when no one holds the shared statement, so the same call
		// also claims it.
		return getStmt(lock.compareAndSet(false, true))
	}
	
	open fun release(statement: SupportSQLiteStatement) {
		if(statement === stmt)
			lock.set(false)
	}
}
