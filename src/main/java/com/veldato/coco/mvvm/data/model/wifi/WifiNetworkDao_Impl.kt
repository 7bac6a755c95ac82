/*
 * Reads every row of the wifi_networks table on the calling thread and turns each into a
 * WifiNetworkEntity of mac, ssid and connection count. The statement comes from a pool and is
 * released, together with the cursor, in a finally block.
 */
package com.veldato.coco.mvvm.data.model.wifi

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.RoomSQLiteQuery.Companion.acquire
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query

/**
 * Room DAO for the wifi_networks table. Blocking.
 */
class WifiNetworkDao_Impl(
    private val __db: RoomDatabase
) : WifiNetworkDao {
    override fun getAllWifiNetworks(): List<WifiNetworkEntity> {
        val _sql: String = "SELECT * FROM wifi_networks"
        // Zero argument slots, as the query has no placeholders.
        val _statement: RoomSQLiteQuery = acquire(_sql, 0)
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
            val _cursorIndexOfMac: Int = getColumnIndexOrThrow(_cursor, "mac")
            val _cursorIndexOfSsid: Int = getColumnIndexOrThrow(_cursor, "ssid")
            val _cursorIndexOfConnections: Int = getColumnIndexOrThrow(_cursor, "connections")
            // An empty table yields an empty list; rows come back in whatever order SQLite returns
            // them, since the query has no ORDER BY.
            val _result: MutableList<WifiNetworkEntity> = ArrayList(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item = WifiNetworkEntity(_cursor.getString(_cursorIndexOfMac),
                        _cursor.getString(_cursorIndexOfSsid),
                        _cursor.getInt(_cursorIndexOfConnections))
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    companion object {
        @JvmStatic
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
