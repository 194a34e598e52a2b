/*
 * Holds the Database that a store's operations run against.
 */
package local

class Store(val persistence: Database)
