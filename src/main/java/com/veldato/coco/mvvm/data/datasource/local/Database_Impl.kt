/*
 * Builds and opens the app's Room database of five tables (connectivity, apps, excluded apps,
 * operators and wifi networks) and hands out the DAO objects bound to it. createOpenHelper wraps a
 * RoomOpenHelper delegate that creates, drops, opens and validates the schema, then passes it to
 * the helper factory from the configuration; Room calls these hooks on first creation, on
 * migration and on each open. The invalidation tracker watches the same five table names, so
 * observers are told when any of them changes. clearAllTables empties all five tables in one
 * transaction, then checkpoints and compacts the file.
 */
package com.veldato.coco.mvvm.data.datasource.local

import android.os.Build
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import com.veldato.coco.mvvm.data.model.operators.OperatorDao
import com.veldato.coco.mvvm.data.model.operators.OperatorDao_Impl
import com.veldato.coco.mvvm.data.model.wifi.WifiNetworkDao
import com.veldato.coco.mvvm.data.model.wifi.WifiNetworkDao_Impl
import app.settings.AppDao
import app.settings.AppDao_Impl

internal class Database_Impl : Database() {
  /**
   * Each DAO is built on first access and bound to this database, so every call to its getter
   * returns the same instance; Kotlin's default lazy mode synchronizes that first creation across
   * threads.
   */
  private val _appDao: Lazy<AppDao> = lazy {
    AppDao_Impl(this)
  }

  private val _operatorDao: Lazy<OperatorDao> = lazy {
    OperatorDao_Impl(this)
  }

  private val _wifiNetworkDao: Lazy<WifiNetworkDao> = lazy {
    WifiNetworkDao_Impl(this)
  }

  protected override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
    // The 6 given to the delegate is the schema version; RoomOpenHelper compares it with the
    // version stored in the file to choose between creating the tables, running a migration or
    // doing neither.
    val _openCallback: SupportSQLiteOpenHelper.Callback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(6) {
      override fun createAllTables(db: SupportSQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `connectivity_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `connectionType` INTEGER NOT NULL, `dateStampStart` INTEGER NOT NULL, `dateStampEnd` INTEGER NOT NULL, `elapsedTime` INTEGER NOT NULL, `signalMedia` INTEGER NOT NULL)")
        db.execSQL("CREATE TABLE IF NOT EXISTS `apps_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `packageName` TEXT NOT NULL, `name` TEXT NOT NULL, `installDate` INTEGER NOT NULL, `uninstallDate` INTEGER NOT NULL, `versionCode` INTEGER NOT NULL, `versionName` TEXT NOT NULL)")
        db.execSQL("CREATE TABLE IF NOT EXISTS `excluded_apps_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `packageName` TEXT NOT NULL, `dataQuantity` INTEGER NOT NULL, `checked` INTEGER NOT NULL)")
        // The operators key spans four columns, so the same mcc and name can appear once for each
        // combination of isMobile and isFiber; an insert that repeats all four values conflicts
        // with the existing row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `operators` (`mcc` TEXT NOT NULL, `name` TEXT NOT NULL, `isMobile` INTEGER NOT NULL, `isMain` INTEGER NOT NULL, `mncs` TEXT NOT NULL, `isFiber` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`mcc`, `name`, `isMobile`, `isFiber`))")
        // wifi_networks is keyed by the mac and ssid pair, so one mac can have several rows, one
        // per ssid.
        db.execSQL("CREATE TABLE IF NOT EXISTS `wifi_networks` (`mac` TEXT NOT NULL, `ssid` TEXT NOT NULL, `connections` INTEGER NOT NULL, PRIMARY KEY(`mac`, `ssid`))")
        // room_master_table holds one row at a fixed id, and its identity_hash is the same string
        // passed to RoomOpenHelper below; Room reads it back on later opens to check that the file
        // matches this schema.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2f8fc931af5114fee0f679b2a6c1c825')")
      }

      // Only the five entity tables are dropped; room_master_table stays, and the INSERT OR
      // REPLACE in createAllTables overwrites its row when the tables are rebuilt.
      // onDestructiveMigration callbacks fire after the tables are gone.
      override fun dropAllTables(db: SupportSQLiteDatabase) {
        db.execSQL("DROP TABLE IF EXISTS `connectivity_table`")
        db.execSQL("DROP TABLE IF EXISTS `apps_table`")
        db.execSQL("DROP TABLE IF EXISTS `excluded_apps_table`")
        db.execSQL("DROP TABLE IF EXISTS `operators`")
        db.execSQL("DROP TABLE IF EXISTS `wifi_networks`")
        // mCallbacks may be null, so it is read once into a local and checked before the loop.
        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback: RoomDatabase.Callback in _callbacks) {
            _callback.onDestructiveMigration(db)
          }
        }
      }

      // This runs after createAllTables on a new file, so callbacks can already write to the fresh
      // tables.
      public override fun onCreate(db: SupportSQLiteDatabase) {
        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback: RoomDatabase.Callback in _callbacks) {
            _callback.onCreate(db)
          }
        }
      }

      public override fun onOpen(db: SupportSQLiteDatabase) {
        // mDatabase is assigned before internalInitInvalidationTracker and the callbacks, so they
        // can already run queries through this instance.
        mDatabase = db
        // The tracker is set up before the user callbacks, so any writes those callbacks make are
        // already tracked.
        internalInitInvalidationTracker(db)
        val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
        if (_callbacks != null) {
          for (_callback: RoomDatabase.Callback in _callbacks) {
            _callback.onOpen(db)
          }
        }
      }

      // Nothing runs before a migration; getAutoMigrations supplies none, so any migration comes
      // from the configuration.
      public override fun onPreMigrate(db: SupportSQLiteDatabase): Unit {
      }

      public override fun onPostMigrate(db: SupportSQLiteDatabase): Unit {
        // Removes FTS sync triggers left behind after a migration; this schema has no FTS tables,
        // which matches the empty shadow-table map in createInvalidationTracker.
        dropFtsSyncTriggers(db)
      }

      // For each table, builds the expected TableInfo and compares it with what TableInfo.read
      // finds in the file, returning at the first mismatch. The failure message names the table
      // and its entity class and prints both descriptions. Tables are checked in a fixed order, so
      // a mismatch in a later table is reported only after the earlier tables pass.
      public override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
        val _columnsConnectivityEntity: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(6)
        // In TableInfo.Column, the boolean is notNull and the int is the 1-based position within
        // the primary key, where 0 means the column is not in the key; here id is the only key
        // column.
        _columnsConnectivityEntity.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectivityEntity.put("connectionType", TableInfo.Column("connectionType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectivityEntity.put("dateStampStart", TableInfo.Column("dateStampStart", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectivityEntity.put("dateStampEnd", TableInfo.Column("dateStampEnd", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectivityEntity.put("elapsedTime", TableInfo.Column("elapsedTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnectivityEntity.put("signalMedia", TableInfo.Column("signalMedia", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The foreign key and index sets are empty, so the comparison fails if the file has an
        // index or foreign key on this table.
        val _foreignKeysConnectivityEntity: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesConnectivityEntity: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoConnectivityEntity: TableInfo = TableInfo("connectivity_table", _columnsConnectivityEntity, _foreignKeysConnectivityEntity, _indicesConnectivityEntity)
        val _existingConnectivityEntity: TableInfo = TableInfo.read(db, "connectivity_table")
        if (!_infoConnectivityEntity.equals(_existingConnectivityEntity)) {
          return RoomOpenHelper.ValidationResult(false, "connectivity_table(com.veldato.coco.mvvm.data.model.ConnectivityEntity).\n"
                  + " Expected:\n" + _infoConnectivityEntity + "\n"
                  + " Found:\n" + _existingConnectivityEntity)
        }
        val _columnsAppEntity: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(8)
        _columnsAppEntity.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppEntity.put("uid", TableInfo.Column("uid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppEntity.put("packageName", TableInfo.Column("packageName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppEntity.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppEntity.put("installDate", TableInfo.Column("installDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppEntity.put("uninstallDate", TableInfo.Column("uninstallDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppEntity.put("versionCode", TableInfo.Column("versionCode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAppEntity.put("versionName", TableInfo.Column("versionName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAppEntity: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesAppEntity: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoAppEntity: TableInfo = TableInfo("apps_table", _columnsAppEntity, _foreignKeysAppEntity, _indicesAppEntity)
        val _existingAppEntity: TableInfo = TableInfo.read(db, "apps_table")
        if (!_infoAppEntity.equals(_existingAppEntity)) {
          return RoomOpenHelper.ValidationResult(false, "apps_table(com.veldato.coco.mvvm.data.model.consumption.AppEntity).\n"
                  + " Expected:\n" + _infoAppEntity + "\n"
                  + " Found:\n" + _existingAppEntity)
        }
        val _columnsExcludedAppEntity: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(4)
        _columnsExcludedAppEntity.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExcludedAppEntity.put("packageName", TableInfo.Column("packageName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExcludedAppEntity.put("dataQuantity", TableInfo.Column("dataQuantity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExcludedAppEntity.put("checked", TableInfo.Column("checked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysExcludedAppEntity: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesExcludedAppEntity: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoExcludedAppEntity: TableInfo = TableInfo("excluded_apps_table", _columnsExcludedAppEntity, _foreignKeysExcludedAppEntity, _indicesExcludedAppEntity)
        val _existingExcludedAppEntity: TableInfo = TableInfo.read(db, "excluded_apps_table")
        if (!_infoExcludedAppEntity.equals(_existingExcludedAppEntity)) {
          return RoomOpenHelper.ValidationResult(false, "excluded_apps_table(com.veldato.coco.mvvm.data.model.consumption.ExcludedAppEntity).\n"
                  + " Expected:\n" + _infoExcludedAppEntity + "\n"
                  + " Found:\n" + _existingExcludedAppEntity)
        }
        val _columnsOperatorEntity: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(7)
        // Key positions 1 to 4 on mcc, name, isMobile and isFiber follow the PRIMARY KEY order in
        // the CREATE statement; if that order changes, both places must change together.
        _columnsOperatorEntity.put("mcc", TableInfo.Column("mcc", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperatorEntity.put("name", TableInfo.Column("name", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperatorEntity.put("isMobile", TableInfo.Column("isMobile", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperatorEntity.put("isMain", TableInfo.Column("isMain", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperatorEntity.put("mncs", TableInfo.Column("mncs", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperatorEntity.put("isFiber", TableInfo.Column("isFiber", "INTEGER", true, 4, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsOperatorEntity.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysOperatorEntity: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesOperatorEntity: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoOperatorEntity: TableInfo = TableInfo("operators", _columnsOperatorEntity, _foreignKeysOperatorEntity, _indicesOperatorEntity)
        val _existingOperatorEntity: TableInfo = TableInfo.read(db, "operators")
        if (!_infoOperatorEntity.equals(_existingOperatorEntity)) {
          return RoomOpenHelper.ValidationResult(false, "operators(com.veldato.coco.mvvm.data.model.operators.OperatorEntity).\n"
                  + " Expected:\n" + _infoOperatorEntity + "\n"
                  + " Found:\n" + _existingOperatorEntity)
        }
        val _columnsWifiNetworkEntity: HashMap<String, TableInfo.Column> = HashMap<String, TableInfo.Column>(3)
        // mac is key position 1 and ssid is key position 2, matching PRIMARY KEY(`mac`, `ssid`) in
        // createAllTables.
        _columnsWifiNetworkEntity.put("mac", TableInfo.Column("mac", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWifiNetworkEntity.put("ssid", TableInfo.Column("ssid", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWifiNetworkEntity.put("connections", TableInfo.Column("connections", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysWifiNetworkEntity: HashSet<TableInfo.ForeignKey> = HashSet<TableInfo.ForeignKey>(0)
        val _indicesWifiNetworkEntity: HashSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
        val _infoWifiNetworkEntity: TableInfo = TableInfo("wifi_networks", _columnsWifiNetworkEntity, _foreignKeysWifiNetworkEntity, _indicesWifiNetworkEntity)
        val _existingWifiNetworkEntity: TableInfo = TableInfo.read(db, "wifi_networks")
        if (!_infoWifiNetworkEntity.equals(_existingWifiNetworkEntity)) {
          return RoomOpenHelper.ValidationResult(false, "wifi_networks(com.veldato.coco.mvvm.data.model.wifi.WifiNetworkEntity).\n"
                  + " Expected:\n" + _infoWifiNetworkEntity + "\n"
                  + " Found:\n" + _existingWifiNetworkEntity)
        }
        // This is reached only when all five tables match their expected descriptions.
        return RoomOpenHelper.ValidationResult(true, null)
      }
    }, "2f8fc931af5114fee0f679b2a6c1c825", "dca26a772b67714f4cd539bcf13307e7")
    // The two strings passed after the delegate are the identity hash written into
    // room_master_table and a legacy hash that RoomOpenHelper also accepts. The SQLite helper gets
    // the configured file name and this callback, and a null name gives an in-memory database.
    val _sqliteConfig: SupportSQLiteOpenHelper.Configuration = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build()
    val _helper: SupportSQLiteOpenHelper = config.sqliteOpenHelperFactory.create(_sqliteConfig)
    return _helper
  }

  /**
   * The shadow-table and view maps are empty, so only the five listed tables are tracked; a new
   * entity table must be added to this list, or changes to it will not notify observers.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: HashMap<String, String> = HashMap<String, String>(0)
    val _viewTables: HashMap<String, Set<String>> = HashMap<String, Set<String>>(0)
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "connectivity_table", "apps_table", "excluded_apps_table", "operators", "wifi_networks")
  }

  public override fun clearAllTables() {
    // Throws when called on the main thread, unless the configuration allows main-thread queries.
    super.assertNotMainThread()
    val _db: SupportSQLiteDatabase = super.openHelper.writableDatabase
    val _supportsDeferForeignKeys: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE")
      }
      super.beginTransaction()
      if (_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE")
      }
      // Delete order would matter only with foreign keys, and none are declared in this schema.
      _db.execSQL("DELETE FROM `connectivity_table`")
      _db.execSQL("DELETE FROM `apps_table`")
      _db.execSQL("DELETE FROM `excluded_apps_table`")
      _db.execSQL("DELETE FROM `operators`")
      _db.execSQL("DELETE FROM `wifi_networks`")
      super.setTransactionSuccessful()
    } finally {
      super.endTransaction()
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE")
      }
      // A full WAL checkpoint copies the deletions into the main file so that VACUUM can then
      // shrink it. VACUUM is skipped if an outer transaction is still open, because SQLite refuses
      // to vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close()
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM")
      }
    }
  }

  /**
   * Maps each DAO interface to the type converter classes it needs; Room uses this map to match
   * converter instances supplied through the builder with the DAOs that use them. AppDao is listed
   * with no converters.
   */
  protected override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
    val _typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap<Class<*>, List<Class<*>>>()
    _typeConvertersMap.put(AppDao::class.java, emptyList<Class<AppDao_Impl>>())
    _typeConvertersMap.put(OperatorDao::class.java, OperatorDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(WifiNetworkDao::class.java, WifiNetworkDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * The set is empty because no auto-migration needs a spec class.
   */
  public override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: HashSet<Class<out AutoMigrationSpec>> = HashSet<Class<out AutoMigrationSpec>>()
    return _autoMigrationSpecsSet
  }

  /**
   * No auto-migrations are defined, so a version change needs a migration from the configuration
   * or a destructive fallback.
   */
  public override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each getter returns the single lazily built DAO for this database.
   */
  public override fun getAppDao(): AppDao = _appDao.value

  public override fun getOperatorDao(): OperatorDao = _operatorDao.value

  public override fun getWifiNetworkDao(): WifiNetworkDao = _wifiNetworkDao.value
}
