// Stand-in for Realm (io.realm): in-memory store for running under Robolectric; not the real library.
package io.realm.annotations

/** Marks the field that keys a model's stored objects. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class PrimaryKey
