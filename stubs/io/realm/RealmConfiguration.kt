// Stand-in for Realm (io.realm): in-memory store for running under Robolectric; not the real library.
package io.realm

class RealmConfiguration private constructor(
    private val schemaVersion: Long,
    private val migration: RealmMigration?
) {

    class Builder {
        private var schemaVersion = 0L
        private var migration: RealmMigration? = null

        fun schemaVersion(schemaVersion: Long): Builder {
            this.schemaVersion = schemaVersion
            return this
        }

        fun migration(migration: RealmMigration): Builder {
            this.migration = migration
            return this
        }

        fun build(): RealmConfiguration = RealmConfiguration(schemaVersion, migration)
    }
}
