/*
 * A data class, so apps with equal appName are equal and hash alike.
 */
package firestoreplugin

data class PigeonFirebaseApp(val appName: String)
