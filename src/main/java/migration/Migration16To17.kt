/*
 * Upgrades a Room database from version 16 to 17 by running SQL scripts bundled as app assets
 * under one folder. Before any script runs, it calls RoomDB.prepareMigration with the target
 * version and deletes the LibEsmartVirtualCardDAO.db file from the context's database path. Each
 * script is then read whole, split into lines and executed line by line.
 */
package migration

import android.content.res.AssetManager
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.isbc.libesmartvirtualcard.controller.database.RoomDB
import com.isbc.libesmartvirtualcard.external.LibEsmartVirtualCard
import java.io.File
import java.io.InputStream

class Migration16To17 : Migration(16, 17) {

    /**
     * Logged and then thrown when an asset script cannot be read in full.
     */
    class BrokenMigrationException(override val message: String)
        : RuntimeException(message)

    private fun deleteDatabaseFile() {
        val dbFile = LibEsmartVirtualCard.getCurrentRuntimeContext()
            .getDatabasePath("LibEsmartVirtualCardDAO.db")

        if (dbFile.exists())
            dbFile.delete()
    }

    /**
     * Each .sql asset is run in its own transaction; a failing script rolls back and fails the
     * migration, so the remaining scripts don't run.
     */
    override fun migrate(database: SupportSQLiteDatabase) {
        RoomDB.prepareMigration(endVersion, database)
        deleteDatabaseFile()

        val assets: AssetManager = LibEsmartVirtualCard.getCurrentRuntimeContext()
            .applicationContext
            .getAssets()

        val migrationDir = "room/migrations/16to17"
        // A null listing skips every script, and the migration finishes without running any SQL.
        val migrationFiles: Array<String>? = assets.list(migrationDir)
        migrationFiles?.let { files ->
            for (script in files) {
                val ext = File(script).extension
                // Only names ending in "sql" run; for example, "a.sql" runs and "notes.txt" is
                // skipped, in listing order.
                if (ext != "sql")
                    continue

                val stream: InputStream = assets.open("$migrationDir/$script")
                // The buffer is sized from available(), and one read must fill it or the script
                // counts as broken.
                val scriptBuf = ByteArray(stream.available())
                val readBytes = stream.use { it.read(scriptBuf) }
                if (readBytes != scriptBuf.size)
                    BrokenMigrationException("Broken migration script: $script")
                        .also { LibEsmartVirtualCard.Log(it) }.also { throw it }

                // An empty asset reads 0 bytes, passes the size check and is skipped.
                if (readBytes > 0) {
                    val scriptStr = String(scriptBuf, Charsets.UTF_8)
                    LibEsmartVirtualCard.Log("Migrations script: $script")
                    database.beginTransaction()
                    try {
                        // Each non-empty line goes to execSQL as one whole statement, so every
                        // statement must fit on a single line.
                        scriptStr.split("\n").forEach {
                            if (it.isNotEmpty() && !it.startsWith("--")) {
                                LibEsmartVirtualCard.Log("exec:$it")
                                database.execSQL(it)
                            }
                        }

                        database.setTransactionSuccessful()
                    } catch (e: Exception) {
                        LibEsmartVirtualCard.Log(e)
                        // Rethrowing lets the error reach Room, so the migration fails.
                        throw e
                    } finally {
                        database.endTransaction()
                    }

                    LibEsmartVirtualCard.Log("Migrations script: done")
                }
            }
        }
    }
}
