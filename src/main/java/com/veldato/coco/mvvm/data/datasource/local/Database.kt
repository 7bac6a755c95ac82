package com.veldato.coco.mvvm.data.datasource.local

import androidx.room.RoomDatabase
import app.settings.AppDao
import com.veldato.coco.mvvm.data.model.operators.OperatorDao
import com.veldato.coco.mvvm.data.model.wifi.WifiNetworkDao

/**
 * Room database of the app (schema in Database_Impl). Room.databaseBuilder finds Database_Impl by
 * name.
 */
abstract class Database : RoomDatabase() {
    abstract fun getAppDao(): AppDao

    abstract fun getOperatorDao(): OperatorDao

    abstract fun getWifiNetworkDao(): WifiNetworkDao
}
