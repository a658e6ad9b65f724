package br.com.dorvaza.money.model

import io.realm.DynamicRealm
import io.realm.RealmMigration

/**
 * Handed to the Realm configuration by ApplicationController (schema version 6).
 */
class Migration : RealmMigration {

    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        // The schema changes made by versions before 6 are not known, so no step is applied here.
    }
}
