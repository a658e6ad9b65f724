// Stand-in for Realm (io.realm): in-memory store for running under Robolectric; not the real library.
package io.realm

class RealmList<E> : ArrayList<E>()
