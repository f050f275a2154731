/*
 * Checks that the 16-to-17 migration throws SQLiteException on a broken script, yet rows 1 and 2
 * stay in table t and the legacy database file is gone.
 */
package migration

import android.database.sqlite.SQLiteException
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import com.isbc.libesmartvirtualcard.external.LibEsmartVirtualCard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class Migration16To17Test {
    @Test
    fun runsScriptsInOwnTransactionsAndFailsOnABrokenOne() {
        val context = RuntimeEnvironment.getApplication()
        LibEsmartVirtualCard.setCurrentRuntimeContext(context)
        // This non-empty file at the legacy path must no longer exist after the migration.
        val legacy = context.getDatabasePath("LibEsmartVirtualCardDAO.db").apply { parentFile!!.mkdirs(); writeText("old") }
        val db = FrameworkSQLiteOpenHelperFactory().create(
            SupportSQLiteOpenHelper.Configuration.builder(context).name("room.db")
                .callback(object : SupportSQLiteOpenHelper.Callback(16) {
                    override fun onCreate(db: SupportSQLiteDatabase) = db.execSQL("CREATE TABLE t (id INTEGER)")
                    // Opening at version 16 only creates the empty table t that the migration
                    // writes to.
                    override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
                }).build()
        ).writableDatabase

        assertThrows(SQLiteException::class.java) { Migration16To17().migrate(db) }

        // Reading after the throw shows what earlier scripts committed; rolling back all of them
        // together would leave no rows.
        val ids = db.query("SELECT id FROM t ORDER BY id").use { c -> List(c.count) { c.moveToNext(); c.getInt(0) } }
        assertEquals(listOf(1, 2), ids)
        assertFalse(legacy.exists())
    }
}
