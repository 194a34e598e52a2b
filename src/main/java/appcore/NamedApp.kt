/*
 * A Kotlin alias, so NamedApp and AppInstance are one type.
 */
package appcore

typealias NamedApp = AppInstance
