// Stand-in for Realm (io.realm): in-memory store for running under Robolectric; not the real library.
package io.realm

/** Only here so RealmMigration.migrate has its parameter type; it offers nothing. */
class DynamicRealm
