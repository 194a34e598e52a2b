/*
 * Keeps a list of event listeners and a process-wide cache that maps each FirebaseFirestore
 * instance to its app.
 */
package firestoreplugin

import com.google.firebase.firestore.FirebaseFirestore

class FirestorePlugin {
    val eventListeners = ArrayList<Any>()

    fun removeEventListeners() = eventListeners.clear()

    companion object {
        val firestoreInstanceCache = HashMap<FirebaseFirestore, FirestoreCacheEntry>()

        // One instance per app, kept in the cache until it is terminated.
        fun getFirestore(app: PigeonFirebaseApp): FirebaseFirestore = synchronized(firestoreInstanceCache) {
            // The lookup scans the entries by value, so it is linear in the cache size;
            // PigeonFirebaseApp is a data class, so apps with the same appName match.
            firestoreInstanceCache.entries.firstOrNull { it.value.app == app }?.key
                ?: FirebaseFirestore().also { firestoreInstanceCache[it] = FirestoreCacheEntry(app) }
        }
    }
}
