/*
 * Logs the database path with its current and target versions through LibEsmartVirtualCard when a
 * migration begins, and leaves the database unchanged.
 */
package com.isbc.libesmartvirtualcard.controller.database

import androidx.sqlite.db.SupportSQLiteDatabase
import com.isbc.libesmartvirtualcard.external.LibEsmartVirtualCard

object RoomDB {
    /**
     * Called by a migration before its scripts run: records which database moves to which
     * version in the library's log.
     */
    @JvmStatic
    fun prepareMigration(version: Int, db: SupportSQLiteDatabase) {
        LibEsmartVirtualCard.Log("Migrating ${db.path} from version ${db.version} to $version")
    }
}
