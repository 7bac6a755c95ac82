/*
 * Maps the AppDao operations onto SQL over apps_table, excluded_apps_table and connectivity_table.
 * init builds the insert and update adapters and the two delete statements once, all on the same
 * database, and every call reuses them. Each blocking insert wraps a single adapter insert in a
 * begin/end transaction pair. Each read acquires a pooled RoomSQLiteQuery, copies the cursor
 * column by column into entity objects, and closes and releases both in finally. The suspend
 * members pass a Callable to CoroutinesRoom.execute, which runs it on Room's dispatcher and
 * returns its result to the suspended caller.
 */
package app.settings

import android.database.Cursor
import android.os.CancellationSignal
import androidx.room.CoroutinesRoom
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.RoomSQLiteQuery.Companion.acquire
import androidx.room.SharedSQLiteStatement
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import com.veldato.coco.mvvm.data.model.ConnectivityEntity
import com.veldato.coco.mvvm.data.model.ConnectivityUpdateEntity
import com.veldato.coco.mvvm.data.model.consumption.AppEntity
import com.veldato.coco.mvvm.data.model.consumption.ExcludedAppEntity
import java.util.concurrent.Callable

/**
 * Room DAO on a single RoomDatabase. Blocking methods assert that they are not inside a suspending
 * transaction. Suspend methods run through CoroutinesRoom.
 */
class AppDao_Impl(
    private val __db: RoomDatabase
) : AppDao {
    /**
     * Holds a reusable compiled INSERT for connectivity_table. The adapter takes its SQL from
     * createQuery and its values from bind.
     */
    private val __insertAdapterOfConnectivityEntity: EntityInsertionAdapter<ConnectivityEntity>

    private val __insertAdapterOfAppEntity: EntityInsertionAdapter<AppEntity>

    private val __insertAdapterOfExcludedAppEntity: EntityInsertionAdapter<ExcludedAppEntity>

    private val __updateAdapterOfConnectivityUpdateEntity: EntityDeletionOrUpdateAdapter<ConnectivityUpdateEntity>

    /**
     * One shared DELETE statement per table. Each call acquires it and releases it afterwards, so
     * a single compiled statement serves every call.
     */
    private val __preparedStmtOfDeleteConnectivity: SharedSQLiteStatement

    private val __preparedStmtOfDeleteExcludedApps: SharedSQLiteStatement

    /**
     * All adapters and statements are assigned here, before any method can run, which lets the
     * fields be vals without initializers.
     */
    init {
        this.__insertAdapterOfConnectivityEntity = object : EntityInsertionAdapter<ConnectivityEntity>(__db) {
            // The ${"..."} templates only insert constant text, so the SQL reads INSERT OR IGNORE
            // INTO `connectivity_table` (...). OR IGNORE skips a row that breaks a constraint,
            // such as a duplicate id, without an error. nullif(?, 0) turns an id of 0 into NULL
            // and leaves the key to the database. For example, id 0 stores a new row, while id 7
            // targets row 7 and is skipped if that row already exists.
            protected override fun createQuery(): String =
                "INSERT OR IGNORE INTO `${"connectivity_table"}` (`${"id"}`,`${"connectionType"}`,`${"dateStampStart"}`,`${"dateStampEnd"}`,`${"elapsedTime"}`,`${"signalMedia"}`) VALUES (nullif(?, 0),?,?,?,?,?)"

            // Bind positions are 1-based and must follow the column order in createQuery exactly.
            protected override fun bind(statement: SupportSQLiteStatement, entity: ConnectivityEntity) {
                // An id of 0 bound here becomes NULL through nullif in the SQL.
                statement.bindLong(1, entity.id)
                // Int fields are widened to Long because the statement binds integers only through
                // bindLong.
                statement.bindLong(2, entity.connectionType.toLong())
                statement.bindLong(3, entity.dateStampStart)
                statement.bindLong(4, entity.dateStampEnd)
                statement.bindLong(5, entity.elapsedTime)
                statement.bindLong(6, entity.signalMedia.toLong())
            }
        }
        // Same pattern for apps_table, with eight columns, so positions run from 1 to 8.
        this.__insertAdapterOfAppEntity = object : EntityInsertionAdapter<AppEntity>(__db) {
            protected override fun createQuery(): String =
                "INSERT OR IGNORE INTO `${"apps_table"}` (`${"id"}`,`${"uid"}`,`${"packageName"}`,`${"name"}`,`${"installDate"}`,`${"uninstallDate"}`,`${"versionCode"}`,`${"versionName"}`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

            // The nullable text columns get an explicit bindNull. A missing bind would make the
            // statement reuse a previously bound value.
            protected override fun bind(statement: SupportSQLiteStatement, entity: AppEntity) {
                // As in the connectivity adapter, an id of 0 becomes NULL through nullif.
                statement.bindLong(1, entity.id)
                statement.bindLong(2, entity.uid.toLong())
                if (entity.packageName == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindString(3, entity.packageName)
                }

                if (entity.name == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindString(4, entity.name)
                }

                // The dates and version code are bound as plain longs, so a value of 0 is stored
                // as 0, not as NULL.
                statement.bindLong(5, entity.installDate)
                statement.bindLong(6, entity.uninstallDate)
                statement.bindLong(7, entity.versionCode)
                if (entity.versionName == null) {
                    statement.bindNull(8)
                } else {
                    statement.bindString(8, entity.versionName)
                }
            }
        }
        // Same pattern for excluded_apps_table, with four columns.
        this.__insertAdapterOfExcludedAppEntity = object : EntityInsertionAdapter<ExcludedAppEntity>(__db) {
            protected override fun createQuery(): String =
                "INSERT OR IGNORE INTO `${"excluded_apps_table"}` (`${"id"}`,`${"packageName"}`,`${"dataQuantity"}`,`${"checked"}`) VALUES (nullif(?, 0),?,?,?)"

            protected override fun bind(statement: SupportSQLiteStatement, entity: ExcludedAppEntity) {
                // The Int id is widened to Long for binding; 0 still becomes NULL through nullif.
                statement.bindLong(1, entity.id.toLong())
                if (entity.packageName == null) {
                    statement.bindNull(2)
                } else {
                    statement.bindString(2, entity.packageName)
                }

                statement.bindLong(3, entity.dataQuantity)
                // checked is an Int, so it is stored as an integer column value.
                statement.bindLong(4, entity.checked.toLong())
            }
        }
        // Matches the row by id and rewrites only id, elapsedTime and signalMedia; the other
        // columns keep their stored values.
        this.__updateAdapterOfConnectivityUpdateEntity = object : EntityDeletionOrUpdateAdapter<ConnectivityUpdateEntity>(__db) {
            // OR ABORT makes a constraint conflict abort the statement and raise an error instead
            // of skipping the row.
            protected override fun createQuery(): String =
                "UPDATE OR ABORT `${"connectivity_table"}` SET `${"id"}` = ?,`${"elapsedTime"}` = ?,`${"signalMedia"}` = ? WHERE `${"id"}` = ?"

            // Positions 1 and 4 must both carry the id. If they drift apart, the update would move
            // a row to another id.
            protected override fun bind(statement: SupportSQLiteStatement, entity: ConnectivityUpdateEntity) {
                // A null id binds NULL at positions 1 and 4. WHERE id = NULL matches no row, so
                // nothing is updated.
                if (entity.id == null) {
                    statement.bindNull(1)
                } else {
                    statement.bindLong(1, entity.id.toLong())
                }

                statement.bindLong(2, entity.elapsedTime)
                statement.bindLong(3, entity.signalMedia.toLong())
                if (entity.id == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindLong(4, entity.id.toLong())
                }
            }
        }
        // The statement has no WHERE clause, so each run removes every row of connectivity_table.
        this.__preparedStmtOfDeleteConnectivity = object : SharedSQLiteStatement(__db) {
            public override fun createQuery(): String = "DELETE FROM connectivity_table"
        }
        // Used by deleteAll, so that method clears excluded_apps_table and no other table.
        this.__preparedStmtOfDeleteExcludedApps = object : SharedSQLiteStatement(__db) {
            public override fun createQuery(): String = "DELETE FROM excluded_apps_table"
        }
    }

    /**
     * Blocking call. If setTransactionSuccessful is not reached because insert throws,
     * endTransaction rolls the insert back.
     */
    override fun insertExcludedApp(app: ExcludedAppEntity) {
        // This throws when called from inside a suspending transaction, where a blocking call
        // would conflict with the coroutine-held connection.
        __db.assertNotSuspendingTransaction()
        // Opens the transaction on the same database the adapter was built on, so the insert runs
        // inside it.
        __db.beginTransaction()
        try {
            // The adapter acquires its shared statement, binds the entity, runs the insert and
            // releases the statement.
            __insertAdapterOfExcludedAppEntity.insert(app)
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
        }
    }

    /**
     * The result is ordered by id and is empty when the table has no rows. false means the query
     * runs outside a transaction.
     */
    override suspend fun getExcludedApps(): List<ExcludedAppEntity?> {
        // SELECT * is safe to read here because the columns are looked up by name below, so their
        // order in the table does not matter.
        val _sql: String = "SELECT * from excluded_apps_table ORDER BY id ASC"
        // Zero bind arguments. The query object comes from Room's pool and goes back to it in the
        // finally block below.
        val _statement: RoomSQLiteQuery = acquire(_sql, 0)
        // Cancelled together with the calling coroutine
        val _cancellationSignal = CancellationSignal()
        // The Callable's list becomes the return value of this suspend function.
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, object : Callable<List<ExcludedAppEntity?>> {
            public override fun call(): List<ExcludedAppEntity?> {
                // Room's query helper returns the cursor. The finally block must close it and
                // release the pooled statement even if reading a row throws.
                val _cursor: Cursor = query(__db, _statement, false, null)
                try {
                    // Each lookup throws if the named column is absent from the result, so a
                    // schema rename fails here rather than reading the wrong column.
                    val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
                    val _cursorIndexOfPackageName: Int = getColumnIndexOrThrow(_cursor, "packageName")
                    val _cursorIndexOfDataQuantity: Int = getColumnIndexOrThrow(_cursor,
                            "dataQuantity")
                    val _cursorIndexOfChecked: Int = getColumnIndexOrThrow(_cursor, "checked")
                    // The list is presized to the row count to avoid growing while it is filled.
                    val _result: MutableList<ExcludedAppEntity?> = ArrayList(_cursor.getCount())
                    // The cursor starts before the first row, so the loop visits each row once and
                    // does not run at all when the table is empty.
                    while (_cursor.moveToNext()) {
                        val _item: ExcludedAppEntity?
                        val _tmpId: Int
                        // Read as Int to match the Int id that ExcludedAppEntity takes.
                        _tmpId = _cursor.getInt(_cursorIndexOfId)
                        val _tmpPackageName: String?
                        if (_cursor.isNull(_cursorIndexOfPackageName)) {
                            _tmpPackageName = null
                        } else {
                            _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName)
                        }
                        val _tmpDataQuantity: Long
                        _tmpDataQuantity = _cursor.getLong(_cursorIndexOfDataQuantity)
                        val _tmpChecked: Int
                        _tmpChecked = _cursor.getInt(_cursorIndexOfChecked)
                        // Arguments follow the constructor order: id, packageName, dataQuantity,
                        // checked.
                        _item = ExcludedAppEntity(_tmpId, _tmpPackageName, _tmpDataQuantity,
                                _tmpChecked)
                        _result.add(_item)
                    }
                    // Returning from inside try still runs the finally block, so the cursor is
                    // closed on both the normal and the failing path.
                    return _result
                } finally {
                    _cursor.close()
                    // Returns the query object to Room's pool; it must not be used after this.
                    _statement.release()
                }
            }
        })
    }

    /**
     * Same transaction pattern as insertExcludedApp. A duplicate row is ignored, not reported.
     */
    override fun insertApp(app: AppEntity) {
        // Throws before the transaction opens if called inside a suspending transaction, the same
        // guard as insertExcludedApp.
        __db.assertNotSuspendingTransaction()
        __db.beginTransaction()
        try {
            __insertAdapterOfAppEntity.insert(app)
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
        }
    }

    /**
     * Removes every connectivity_table row inside one transaction.
     */
    override suspend fun deleteConnectivity() {
        // true runs the callable inside a transaction on Room's coroutine dispatcher.
        return CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
                public override fun call() {
                    // The shared statement is reused across calls. It is returned in finally even
                    // when execution throws, and only after the transaction ends.
                    val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteConnectivity.acquire()
                    // The transaction is opened here, so a failing delete is rolled back at
                    // endTransaction.
                    __db.beginTransaction()
                    try {
                        _stmt.executeUpdateDelete()
                        __db.setTransactionSuccessful()
                    } finally {
                        __db.endTransaction()
                        // Released only after endTransaction, so the shared statement is not
                        // handed to another caller while this transaction is still open.
                        __preparedStmtOfDeleteConnectivity.release(_stmt)
                    }
                }
            })
    }

    /**
     * Despite its name, this clears only excluded_apps_table, through the shared DELETE built in
     * init.
     */
    override suspend fun deleteAll() {
        return CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
                public override fun call() {
                    val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteExcludedApps.acquire()
                    __db.beginTransaction()
                    try {
                        // executeUpdateDelete returns the number of deleted rows, which is
                        // discarded here.
                        _stmt.executeUpdateDelete()
                        __db.setTransactionSuccessful()
                    } finally {
                        __db.endTransaction()
                        __preparedStmtOfDeleteExcludedApps.release(_stmt)
                    }
                }
            })
    }

    /**
     * Same transaction pattern as insertApp: one row of connectivity_table.
     */
    override fun insertConnectivity(connectivity: ConnectivityEntity) {
        __db.assertNotSuspendingTransaction()
        __db.beginTransaction()
        try {
            __insertAdapterOfConnectivityEntity.insert(connectivity)
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
        }
    }

    /**
     * Blocking read with no ORDER BY, so row order is whatever SQLite returns. The list is empty
     * when the table has no rows.
     */
    override fun getApps(): List<AppEntity?> {
        // No WHERE clause, so every apps_table row is loaded into memory at once.
        val _sql: String = "SELECT * from apps_table"
        val _statement: RoomSQLiteQuery = acquire(_sql, 0)
        __db.assertNotSuspendingTransaction()
        // The cursor is opened on the same database the DAO was built with.
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
            val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfUid: Int = getColumnIndexOrThrow(_cursor, "uid")
            val _cursorIndexOfPackageName: Int = getColumnIndexOrThrow(_cursor, "packageName")
            val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
            val _cursorIndexOfInstallDate: Int = getColumnIndexOrThrow(_cursor, "installDate")
            val _cursorIndexOfUninstallDate: Int = getColumnIndexOrThrow(_cursor, "uninstallDate")
            val _cursorIndexOfVersionCode: Int = getColumnIndexOrThrow(_cursor, "versionCode")
            val _cursorIndexOfVersionName: Int = getColumnIndexOrThrow(_cursor, "versionName")
            val _result: MutableList<AppEntity?> = ArrayList(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: AppEntity?
                val _tmpId: Long
                // The numeric columns are read as primitives; only the text columns are checked
                // for NULL.
                _tmpId = _cursor.getLong(_cursorIndexOfId)
                val _tmpUid: Int
                // uid is read as Int to match the AppEntity constructor, while id and the dates
                // are read as Long.
                _tmpUid = _cursor.getInt(_cursorIndexOfUid)
                val _tmpPackageName: String?
                if (_cursor.isNull(_cursorIndexOfPackageName)) {
                    _tmpPackageName = null
                } else {
                    _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName)
                }
                val _tmpName: String?
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName)
                }
                val _tmpInstallDate: Long
                _tmpInstallDate = _cursor.getLong(_cursorIndexOfInstallDate)
                val _tmpUninstallDate: Long
                _tmpUninstallDate = _cursor.getLong(_cursorIndexOfUninstallDate)
                val _tmpVersionCode: Long
                _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode)
                val _tmpVersionName: String?
                if (_cursor.isNull(_cursorIndexOfVersionName)) {
                    _tmpVersionName = null
                } else {
                    _tmpVersionName = _cursor.getString(_cursorIndexOfVersionName)
                }
                // The arguments follow the column order of the apps_table insert: id, uid,
                // packageName, name, installDate, uninstallDate, versionCode, versionName.
                _item = AppEntity(_tmpId, _tmpUid, _tmpPackageName, _tmpName, _tmpInstallDate,
                        _tmpUninstallDate, _tmpVersionCode, _tmpVersionName)
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            // The same cleanup as getExcludedApps: the cursor is closed and the pooled query
            // released even when a row read throws.
            _statement.release()
        }
    }

    /**
     * Returns only the first matching row, or null when none matches. An equality test never
     * matches rows whose packageName is NULL.
     */
    override fun getAppByPackageName(packageName: String): AppEntity? {
        // packageName is passed as a bound argument, not built into the SQL text, so any
        // characters in it are matched literally.
        val _sql: String = "SELECT * from apps_table WHERE packageName = ?"
        val _statement: RoomSQLiteQuery = acquire(_sql, 1)
        var _argIndex: Int = 1
        // A single placeholder at index 1 matches acquire(_sql, 1) above.
        _statement.bindString(_argIndex, packageName)
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
            val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfUid: Int = getColumnIndexOrThrow(_cursor, "uid")
            val _cursorIndexOfPackageName: Int = getColumnIndexOrThrow(_cursor, "packageName")
            val _cursorIndexOfName: Int = getColumnIndexOrThrow(_cursor, "name")
            val _cursorIndexOfInstallDate: Int = getColumnIndexOrThrow(_cursor, "installDate")
            val _cursorIndexOfUninstallDate: Int = getColumnIndexOrThrow(_cursor, "uninstallDate")
            val _cursorIndexOfVersionCode: Int = getColumnIndexOrThrow(_cursor, "versionCode")
            val _cursorIndexOfVersionName: Int = getColumnIndexOrThrow(_cursor, "versionName")
            val _result: AppEntity?
            if (_cursor.moveToFirst()) {
                val _tmpId: Long
                _tmpId = _cursor.getLong(_cursorIndexOfId)
                val _tmpUid: Int
                _tmpUid = _cursor.getInt(_cursorIndexOfUid)
                val _tmpPackageName: String?
                if (_cursor.isNull(_cursorIndexOfPackageName)) {
                    _tmpPackageName = null
                } else {
                    _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName)
                }
                val _tmpName: String?
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName)
                }
                val _tmpInstallDate: Long
                _tmpInstallDate = _cursor.getLong(_cursorIndexOfInstallDate)
                val _tmpUninstallDate: Long
                _tmpUninstallDate = _cursor.getLong(_cursorIndexOfUninstallDate)
                val _tmpVersionCode: Long
                _tmpVersionCode = _cursor.getLong(_cursorIndexOfVersionCode)
                val _tmpVersionName: String?
                if (_cursor.isNull(_cursorIndexOfVersionName)) {
                    _tmpVersionName = null
                } else {
                    _tmpVersionName = _cursor.getString(_cursorIndexOfVersionName)
                }
                _result = AppEntity(_tmpId, _tmpUid, _tmpPackageName, _tmpName, _tmpInstallDate,
                        _tmpUninstallDate, _tmpVersionCode, _tmpVersionName)
            } else {
                _result = null
            }
            return _result
        } finally {
            _cursor.close()
            // Released in finally on both paths, whether or not a row was found.
            _statement.release()
        }
    }
}
