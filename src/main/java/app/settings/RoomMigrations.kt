package app.settings

import androidx.room.migration.Migration

/**
 * Migrations between schema versions of Database. None is known, so an older database is rebuilt
 * by the destructive fallback.
 */
object RoomMigrations {
    val MIGRATIONS: Array<Migration> = arrayOf()
}
