// Stand-in for Realm (io.realm): in-memory store for running under Robolectric; not the real library.
package io.realm

/**
 * Conditions are ANDed; or() starts a new group, so a row matches when all conditions of any
 * group hold (AND binds tighter than OR).
 */
class RealmQuery<E : RealmObject> internal constructor(private val clazz: Class<E>) {
    private val groups = mutableListOf(mutableListOf<(Any) -> Boolean>())

    private fun condition(fieldName: String, test: (Any?) -> Boolean): RealmQuery<E> {
        val field = RealmStore.field(clazz, fieldName)
        groups.last().add { test(field.get(it)) }
        return this
    }

    fun equalTo(fieldName: String, value: String?): RealmQuery<E> = condition(fieldName) { it == value }

    fun equalTo(fieldName: String, value: Int): RealmQuery<E> = condition(fieldName) { RealmStore.sameValue(it, value) }

    fun equalTo(fieldName: String, value: Long): RealmQuery<E> = condition(fieldName) { RealmStore.sameValue(it, value) }

    fun equalTo(fieldName: String, value: Float): RealmQuery<E> = condition(fieldName) { RealmStore.sameValue(it, value) }

    fun equalTo(fieldName: String, value: Boolean): RealmQuery<E> = condition(fieldName) { it == value }

    fun `in`(fieldName: String, values: Array<Int>): RealmQuery<E> =
        condition(fieldName) { v -> values.any { RealmStore.sameValue(v, it) } }

    fun or(): RealmQuery<E> {
        groups.add(mutableListOf())
        return this
    }

    private fun matches(): MutableList<E> {
        val used = groups.filter { it.isNotEmpty() }
        @Suppress("UNCHECKED_CAST")
        val rows = RealmStore.rows(clazz) as List<E>
        return rows.filterTo(ArrayList()) { row -> used.isEmpty() || used.any { g -> g.all { it(row) } } }
    }

    fun findAll(): RealmResults<E> = RealmResults(clazz, matches())

    fun findFirst(): E? = matches().firstOrNull()

    /** Largest value of a numeric field over the matching objects; null when there is none. */
    fun max(fieldName: String): Number? {
        val field = RealmStore.field(clazz, fieldName)
        return matches().mapNotNull { field.get(it) as Number? }.maxWithOrNull { a, b -> RealmStore.compare(a, b) }
    }
}
