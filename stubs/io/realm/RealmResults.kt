// Stand-in for Realm (io.realm): in-memory store for running under Robolectric; not the real library.
package io.realm

/** A snapshot list of stored objects (the stored instances themselves, not copies). */
class RealmResults<E : RealmObject> internal constructor(
    private val clazz: Class<E>,
    private val rows: MutableList<E>
) : AbstractList<E>() {

    override val size: Int
        get() = rows.size

    override fun get(index: Int): E = rows[index]

    /** Nulls first when ascending; equal values keep their order. */
    fun sort(fieldName: String, sortOrder: Sort): RealmResults<E> {
        val field = RealmStore.field(clazz, fieldName)
        val ascending = Comparator<E> { a, b -> RealmStore.compare(field.get(a), field.get(b)) }
        val order = if (sortOrder == Sort.ASCENDING) ascending else ascending.reversed()
        return RealmResults(clazz, rows.sortedWith(order).toMutableList())
    }

    /** Removes these objects from the store and empties this list. */
    fun deleteAllFromRealm(): Boolean {
        val any = rows.isNotEmpty()
        rows.forEach { RealmStore.remove(it) }
        rows.clear()
        return any
    }
}
