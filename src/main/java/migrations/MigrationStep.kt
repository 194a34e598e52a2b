/*
 * Holds the Database a migration step runs against.
 */
package migrations

import local.Database

class MigrationStep(val database: Database)
