/*
 * Reads and writes rows of the operators table on the calling thread. insertAll writes through one
 * insertion adapter inside a transaction. The two queries differ only in their isMobile filter and
 * share queryOperators, which maps cursor rows to OperatorEntity and then frees the cursor and the
 * pooled statement. Flags are stored as 0 or 1, and any non-zero value reads back as true.
 */
package com.veldato.coco.mvvm.data.model.operators

import android.database.Cursor
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.RoomSQLiteQuery.Companion.acquire
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement

/**
 * Room DAO for the operators table. All methods are blocking.
 */
class OperatorDao_Impl(
    private val __db: RoomDatabase
) : OperatorDao {
    /**
     * Built once in init and reused for every insert.
     */
    private val __insertAdapterOfOperatorEntity: EntityInsertionAdapter<OperatorEntity>

    init {
        this.__insertAdapterOfOperatorEntity = object : EntityInsertionAdapter<OperatorEntity>(__db) {
            // With INSERT OR REPLACE, a row that clashes with an existing key overwrites it
            // instead of failing.
            protected override fun createQuery(): String =
                "INSERT OR REPLACE INTO `operators` (`mcc`,`name`,`isMobile`,`isMain`,`mncs`,`isFiber`,`deleted`) VALUES (?,?,?,?,?,?,?)"

            // Placeholders are 1-based and follow the column list in the SQL; isRecommended goes
            // to the isMain column at position 4.
            protected override fun bind(statement: SupportSQLiteStatement, entity: OperatorEntity) {
                statement.bindString(1, entity.mcc)
                statement.bindString(2, entity.name)
                statement.bindLong(3, if (entity.isMobile) 1L else 0L)
                statement.bindLong(4, if (entity.isRecommended) 1L else 0L)
                statement.bindString(5, entity.mncs)
                statement.bindLong(6, if (entity.isFiber) 1L else 0L)
                statement.bindLong(7, if (entity.deleted) 1L else 0L)
            }
        }
    }

    override fun insertAll(vararg operators: OperatorEntity) {
        __db.assertNotSuspendingTransaction()
        // All rows go in one transaction: if any insert throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back the whole batch.
        __db.beginTransaction()
        try {
            __insertAdapterOfOperatorEntity.insert(operators)
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
        }
    }

    override fun getMobileOperators(mcc: String): List<OperatorEntity> {
        val _sql: String = "SELECT * FROM operators WHERE mcc = ? AND isMobile = 1 AND deleted = 0"
        // Acquires a pooled statement with one argument slot; queryOperators releases it.
        val _statement: RoomSQLiteQuery = acquire(_sql, 1)
        _statement.bindString(1, mcc)
        return queryOperators(_statement)
    }

    override fun getCableOperators(mcc: String): List<OperatorEntity> {
        // isMobile = 0 matches both fiber and non-fiber rows, so fiber is not filtered here.
        val _sql: String = "SELECT * FROM operators WHERE mcc = ? AND isMobile = 0 AND deleted = 0"
        val _statement: RoomSQLiteQuery = acquire(_sql, 1)
        _statement.bindString(1, mcc)
        return queryOperators(_statement)
    }

    /**
     * Runs the bound statement and reads every row; both queries select all columns.
     */
    private fun queryOperators(_statement: RoomSQLiteQuery): List<OperatorEntity> {
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
            val _cursorIndexOfMcc: Int = getColumnIndexOrThrow(_cursor, "mcc")
            val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
            val _cursorIndexOfIsMobile: Int = getColumnIndexOrThrow(_cursor, "isMobile")
            val _cursorIndexOfIsRecommended: Int = getColumnIndexOrThrow(_cursor, "isMain")
            val _cursorIndexOfMncs: Int = getColumnIndexOrThrow(_cursor, "mncs")
            val _cursorIndexOfIsFiber: Int = getColumnIndexOrThrow(_cursor, "isFiber")
            val _cursorIndexOfDeleted: Int = getColumnIndexOrThrow(_cursor, "deleted")
            // An empty result gives an empty list, not null.
            val _result: MutableList<OperatorEntity> = ArrayList(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item = OperatorEntity(_cursor.getString(_cursorIndexOfMcc),
                        _cursor.getString(_cursorIndexOfName),
                        _cursor.getInt(_cursorIndexOfIsMobile) != 0,
                        _cursor.getInt(_cursorIndexOfIsRecommended) != 0,
                        _cursor.getString(_cursorIndexOfMncs),
                        _cursor.getInt(_cursorIndexOfIsFiber) != 0,
                        _cursor.getInt(_cursorIndexOfDeleted) != 0)
                _result.add(_item)
            }
            return _result
        } finally {
            // Runs both on success and when a read throws, so the cursor is closed and the
            // statement is returned to the pool either way.
            _cursor.close()
            _statement.release()
        }
    }

    companion object {
        /**
         * No type converters are needed, since every column is a string or an integer flag.
         */
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
