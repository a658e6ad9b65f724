// Stand-in for Realm (io.realm): in-memory store for running under Robolectric; not the real library.
package io.realm

/** Kept by RealmConfiguration; the stand-in never calls it (there is no on-disk schema to migrate). */
interface RealmMigration {
    fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long)
}
