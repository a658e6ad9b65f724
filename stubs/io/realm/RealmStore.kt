// Stand-in for Realm (io.realm): in-memory store for running under Robolectric; not the real library.
package io.realm

import io.realm.annotations.PrimaryKey

import java.lang.reflect.Field
import java.lang.reflect.Modifier

/** Thrown when copyToRealm/insert meets an object whose primary key is already stored. */
class RealmPrimaryKeyConstraintException(message: String) : IllegalArgumentException(message)

/**
 * The one process-wide store: per model class, its stored ("managed") objects in insertion order.
 * A transaction keeps a snapshot (each row with a copy of its field values) for cancel.
 */
internal object RealmStore {
    private val lock = Any()
    private val tables = LinkedHashMap<Class<*>, MutableList<RealmObject>>()
    private var snapshot: Map<Class<*>, List<Pair<RealmObject, RealmObject>>>? = null

    val inTransaction: Boolean
        get() = synchronized(lock) { snapshot != null }

    fun reset() {
        synchronized(lock) {
            tables.clear()
            snapshot = null
        }
    }

    fun begin() {
        synchronized(lock) {
            if (snapshot == null) {
                snapshot = tables.mapValues { (_, rows) -> rows.map { it to copyOf(it) } }
            }
        }
    }

    fun commit() {
        synchronized(lock) { snapshot = null }
    }

    fun cancel() {
        synchronized(lock) {
            val saved = snapshot ?: return
            tables.clear()
            for ((clazz, rows) in saved) {
                rows.forEach { (row, values) -> copyFields(values, row) }
                tables[clazz] = rows.mapTo(ArrayList()) { it.first }
            }
            snapshot = null
        }
    }

    fun rows(clazz: Class<*>): List<RealmObject> = synchronized(lock) { ArrayList(tables[clazz].orEmpty()) }

    /**
     * Stores obj (or, with copy, a copy of it, leaving obj unmanaged) and returns the stored object.
     * An object with the same primary key is refused, or with update gets obj's field values, so
     * whoever holds it sees the change.
     */
    fun <E : RealmObject> add(obj: E, update: Boolean, copy: Boolean): E {
        synchronized(lock) {
            val rows = tables.getOrPut(obj.javaClass) { ArrayList() }
            if (rows.any { it === obj }) return obj
            val key = fields(obj.javaClass).firstOrNull { it.isAnnotationPresent(PrimaryKey::class.java) }
            if (key != null) {
                val existing = rows.firstOrNull { sameValue(key.get(it), key.get(obj)) }
                if (existing != null) {
                    if (!update) {
                        throw RealmPrimaryKeyConstraintException(
                            "Primary key value already exists: ${key.get(obj)} (${obj.javaClass.simpleName})")
                    }
                    copyFields(obj, existing)
                    @Suppress("UNCHECKED_CAST")
                    return existing as E
                }
            }
            val row = if (copy) copyOf(obj) else obj
            rows.add(row)
            return row
        }
    }

    fun remove(obj: RealmObject) {
        synchronized(lock) { tables[obj.javaClass]?.removeAll { it === obj } }
    }

    fun clear(clazz: Class<*>) {
        synchronized(lock) { tables.remove(clazz) }
    }

    fun <E : Any> newInstance(clazz: Class<E>): E =
        clazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()

    /** A detached object of the same class with the same field values (shallow). */
    fun <E : Any> copyOf(obj: E): E = newInstance(obj.javaClass).also { copyFields(obj, it) }

    private fun copyFields(from: Any, to: Any) {
        for (f in fields(from.javaClass)) f.set(to, f.get(from))
    }

    /** Instance fields of the class and its superclasses, made accessible. */
    fun fields(clazz: Class<*>): List<Field> {
        val result = ArrayList<Field>()
        var c: Class<*>? = clazz
        while (c != null) {
            c.declaredFields.filterTo(result) { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }
            c = c.superclass
        }
        result.forEach { it.isAccessible = true }
        return result
    }

    fun field(clazz: Class<*>, name: String): Field =
        fields(clazz).firstOrNull { it.name == name }
            ?: throw IllegalArgumentException("Invalid field name: '$name' in ${clazz.simpleName}")

    fun sameValue(a: Any?, b: Any?): Boolean =
        if (a is Number && b is Number) compare(a, b) == 0 else a == b

    /** Nulls first; numbers by value, whatever their boxed types. */
    fun compare(a: Any?, b: Any?): Int = when {
        a == null || b == null -> if (a == null) (if (b == null) 0 else -1) else 1
        a is Number && b is Number ->
            if (isIntegral(a) && isIntegral(b)) a.toLong().compareTo(b.toLong())
            else a.toDouble().compareTo(b.toDouble())
        else -> {
            @Suppress("UNCHECKED_CAST")
            (a as Comparable<Any>).compareTo(b)
        }
    }

    private fun isIntegral(n: Number) = n is Long || n is Int || n is Short || n is Byte
}
