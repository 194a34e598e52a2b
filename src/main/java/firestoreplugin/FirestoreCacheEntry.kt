/*
 * Cache value that records which app a FirebaseFirestore instance belongs to.
 */
package firestoreplugin

class FirestoreCacheEntry(val app: PigeonFirebaseApp)
