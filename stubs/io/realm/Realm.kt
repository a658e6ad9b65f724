// Stand-in for Realm (io.realm): in-memory store for running under Robolectric; not the real library.
package io.realm

import android.content.Context

import org.json.JSONObject

/** An instance over the shared in-memory store (see RealmStore). */
class Realm private constructor() {
    private var closed = false

    fun interface Transaction {
        fun execute(realm: Realm)
    }

    val isInTransaction: Boolean
        get() = RealmStore.inTransaction

    fun <E : RealmObject> where(clazz: Class<E>): RealmQuery<E> = RealmQuery(clazz)

    fun beginTransaction() = RealmStore.begin()

    fun commitTransaction() = RealmStore.commit()

    fun cancelTransaction() = RealmStore.cancel()

    /** Runs the block in a transaction; on an exception cancels it and rethrows. */
    fun executeTransaction(transaction: Transaction) {
        beginTransaction()
        try {
            transaction.execute(this)
            commitTransaction()
        } catch (e: Throwable) {
            if (isInTransaction) cancelTransaction()
            throw e
        }
    }

    /** Stores a copy; obj stays unmanaged. Throws RealmPrimaryKeyConstraintException on a duplicate key. */
    fun <E : RealmObject> copyToRealm(obj: E): E = RealmStore.add(obj, update = false, copy = true)

    fun <E : RealmObject> copyToRealmOrUpdate(obj: E): E = RealmStore.add(obj, update = true, copy = true)

    fun insert(obj: RealmObject) {
        RealmStore.add(obj, update = false, copy = true)
    }

    /** A null object stores nothing. */
    fun insertOrUpdate(obj: RealmObject?) {
        if (obj != null) RealmStore.add(obj, update = true, copy = true)
    }

    fun insertOrUpdate(objects: Collection<RealmObject>) {
        objects.forEach { insertOrUpdate(it) }
    }

    fun <E : RealmObject> createObject(clazz: Class<E>): E =
        RealmStore.add(RealmStore.newInstance(clazz), update = false, copy = false)

    /** Fills the fields named by the JSON keys (unknown keys are skipped) and stores the object. */
    fun <E : RealmObject> createObjectFromJson(clazz: Class<E>, json: JSONObject): E {
        val obj = RealmStore.newInstance(clazz)
        val fields = RealmStore.fields(clazz)
        for (key in json.keys()) {
            val field = fields.firstOrNull { it.name == key } ?: continue
            val value = json.get(key).takeIf { it != JSONObject.NULL }
            val number = value as? Number
            field.set(obj, when (field.type) {
                Long::class.javaPrimitiveType, Long::class.javaObjectType -> number?.toLong() ?: value
                Int::class.javaPrimitiveType, Int::class.javaObjectType -> number?.toInt() ?: value
                Double::class.javaPrimitiveType, Double::class.javaObjectType -> number?.toDouble() ?: value
                Float::class.javaPrimitiveType, Float::class.javaObjectType -> number?.toFloat() ?: value
                else -> value
            })
        }
        return RealmStore.add(obj, update = false, copy = false)
    }

    fun delete(clazz: Class<out RealmObject>) {
        RealmStore.clear(clazz)
    }

    /** Detached shallow copies. */
    fun <E : RealmObject> copyFromRealm(objects: Iterable<E>): List<E> = objects.map { RealmStore.copyOf(it) }

    /** Marks only this instance closed; the store stays open. */
    fun close() {
        closed = true
    }

    companion object {
        private var defaultConfiguration: RealmConfiguration? = null

        /** Starts an empty store. */
        fun init(context: Context) {
            RealmStore.reset()
        }

        fun setDefaultConfiguration(configuration: RealmConfiguration) {
            defaultConfiguration = configuration
        }

        fun getDefaultInstance(): Realm = Realm()
    }
}
