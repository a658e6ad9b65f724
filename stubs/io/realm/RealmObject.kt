// Stand-in for Realm (io.realm): in-memory store for running under Robolectric; not the real library.
package io.realm

/** Base of the stored model classes. */
open class RealmObject {

    fun deleteFromRealm() {
        RealmStore.remove(this)
    }
}
