/*
 * Keeps the local document store in one SQLite connection. Construction opens the connection and
 * creates the six tables if they are missing, and every helper reads or writes through that same
 * connection. Reads go through Query cursors, writes go through execute with bound arguments, and
 * runTransaction groups calls so they commit together or roll back. Per-account helpers are built
 * on demand from an Account.
 */
package local

import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import auth.Account
import java.util.concurrent.Callable
import store.QueueWorker

// The local document store in SQLite; path null keeps it in memory.
class Database(path: String? = null) {
    private val db = if (path == null) SQLiteDatabase.create(null) else SQLiteDatabase.openOrCreateDatabase(path, null)

    init {
        for (sql in arrayOf(
                "data_migrations (migration_name TEXT PRIMARY KEY)",
                "mutation_queues (uid TEXT PRIMARY KEY)",
                "mutations (uid TEXT, batch_id INTEGER, doc_key TEXT, value TEXT)",
                "remote_documents (doc_key TEXT PRIMARY KEY, contents TEXT)",
                "document_overlays (uid TEXT, doc_key TEXT, largest_batch_id INTEGER, overlay TEXT, PRIMARY KEY (uid, doc_key))",
                "index_entries (doc_key TEXT PRIMARY KEY)")) {
            // IF NOT EXISTS lets an existing file keep its tables and rows when it is reopened.
            db.execSQL("CREATE TABLE IF NOT EXISTS $sql")
        }
    }

    val documentCache = DocumentCache()

    /**
     * Nothing runs until openCursor or forEachRow is called, and each of those calls runs the
     * query afresh.
     */
    fun query(sql: String, vararg args: String?) = Query(sql, args)

    // Returns the number of rows changed.
    fun execute(sql: String, vararg args: Any?): Int = db.compileStatement(sql).use { statement ->
        args.forEachIndexed { i, arg -> DatabaseUtils.bindObjectToProgram(statement, i + 1, arg) }
        // Arguments bind to 1-based placeholders in order, so args[0] fills the first ?. A DELETE
        // that matches nothing returns 0.
        statement.executeUpdateDelete()
    }

    @Suppress("UNUSED_PARAMETER")
    fun <T> runTransaction(name: String, op: Callable<T>): T {
        db.beginTransaction()
        try {
            // Success is marked only after op returns. If op throws, endTransaction rolls back and
            // the exception propagates.
            return op.call().also { db.setTransactionSuccessful() }
        } finally {
            db.endTransaction()
        }
    }

    fun runTransaction(name: String, op: Runnable) = runTransaction(name, Callable { op.run() })

    @Suppress("UNUSED_PARAMETER")
    fun batchQueue(account: Account, indexStore: IndexStore) = QueueWorker(this, account)

    fun indexStore(account: Account) = IndexStore(account)

    fun overlayCache(account: Account) = OverlayCache(account)

    inner class Query(private val sql: String, private val args: Array<out String?>) {
        // Each call opens a new cursor, which the caller owns and closes.
        fun openCursor(): Cursor = db.rawQuery(sql, args)

        fun forEachRow(callback: RowCallback) = openCursor().use { while (it.moveToNext()) callback.accept(it) }
    }

    class IndexStore(val account: Account)

    inner class OverlayCache(private val account: Account) {
        /**
         * The (uid, doc_key) primary key keeps one overlay per account and document, so saving
         * again replaces the earlier row.
         */
        fun save(key: String, largestBatchId: Int, overlay: String?) = execute(
                "INSERT OR REPLACE INTO document_overlays (uid, doc_key, largest_batch_id, overlay) VALUES (?, ?, ?, ?)",
                account.uid, key, largestBatchId, overlay)
    }

    inner class DocumentCache {
        // The contents of each key's remote document, null when there is none.
        fun getAll(keys: Collection<*>): Map<String, String?> = keys.associate { key ->
            key as String
            // Runs one lookup per key. A missing row gives null, a key that is not a String throws
            // ClassCastException, and repeated keys collapse to one entry.
            key to query("SELECT contents FROM remote_documents WHERE doc_key = ?", key).openCursor()
                    .use { if (it.moveToFirst()) it.getString(0) else null }
        }
    }
}
