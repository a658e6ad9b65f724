/*
 * Wraps Realm queries, transactions and deletions for the RealmObject type given by klass. Each
 * query starts from a new RealmQuery, adds equalTo conditions taken from maps or lists, and
 * returns live RealmResults. where() keeps conditions in whereField until get() or delete() uses
 * and clears them, so calls chain as where(...).where(...).get(). create() and findOrCreate() need
 * a transaction that the caller opens with begin() and closes with commit() or rollback(). save(),
 * delete() and drop() open their own transactions, and delete() and drop() post their completions
 * to the UI thread through activity.
 */
package br.com.dorvaza.money.bases

import br.com.dorvaza.money.helpers.castToInt
import br.com.dorvaza.money.helpers.getRealmInstance

import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.RealmQuery
import io.realm.RealmResults

import kotlin.reflect.KClass

import org.json.JSONObject

open class BaseRepository<T : RealmObject>(private val klass: KClass<T>) {
    /**
     * Used only to post the completions of delete() and drop() to the UI thread; while it is null
     * those completions don't run, except when drop() finds nothing to delete.
     */
    var activity: BaseActivity? = null
    // Conditions collected by where() and consumed by get() and delete()
    private val whereField = HashMap<String, Any>()

    /**
     * Each access calls getRealmInstance() again, and a null result throws a NullPointerException
     * here.
     */
    private val realm: Realm get() = getRealmInstance()!!
    private val realmModel: RealmQuery<T>
        get() {
            return realm.where(klass.java)
        }

    val isInTransaction: Boolean
        get() {
            return realm.isInTransaction
        }

    /**
     * Opens a transaction only if none is open but always commits, so a transaction the caller
     * began with begin() is committed here too. Any exception cancels the open transaction and
     * returns null; on success the managed copy is returned, not item.
     */
    open fun save(item: T): T? {
        try {
            if (!isInTransaction) {
                begin()
            }
            val newItem = realm.copyToRealmOrUpdate(item)
            commit()
            return newItem
        } catch (e: Exception) {
            rollback()
        }

        return null
    }

    fun begin() {
        realm.beginTransaction()
    }

    fun rollback() {
        if (isInTransaction) {
            realm.cancelTransaction()
        }
    }

    /**
     * Needs an open transaction. With a map, its entries become a JSONObject that Realm fills the
     * new object from; if createObjectFromJson gives null, an empty object is created instead.
     */
    fun create(map: Map<String, Any?>? = null): T {
        if (map != null) {
            val json = JSONObject(map)
            var obj: T? = realm.createObjectFromJson(klass.java, json)
            if (obj == null) {
                obj = realm.createObject(klass.java)
            }

            return obj
        } else {
            return realm.createObject(klass.java)
        }
    }

    /**
     * A converted id of 0 skips the lookup and creates a new object from map. Otherwise field is
     * matched against the Int id, and an object is created only when nothing matches, so callers
     * need an open transaction.
     */
    fun findOrCreate(field: String, value: Any?, map: Map<String, Any?>? = null): T {
        val id = castToInt(value)
        if (id == 0) {
            return this.create(map)
        }

        val existing = this.find(field, id)
        existing?.let {
            return it
        }

        return this.create(map)
    }

    fun commit() {
        realm.commitTransaction()
    }

    fun all(): RealmResults<T> {
        // The named argument selects the Map overload of filter, since both overloads accept null.
        return filter(map = null)
    }

    fun where(field: String, value: Any): BaseRepository<T> {
        whereField.put(field, value)
        return this
    }

    /**
     * Clearing after the query stops earlier where() conditions from carrying into the next get()
     * or delete().
     */
    fun get(): RealmResults<T> {
        val list = filter(whereField)
        whereField.clear()
        return list
    }

    /**
     * Deletes everything that matches the stored where() conditions, or every object when none
     * were set, inside executeTransaction; completion is posted to the UI thread from within the
     * transaction.
     */
    fun delete(completion: (() -> Unit)? = null) {
        val elements = filter(whereField)
        whereField.clear()
        realm.executeTransaction(object : Realm.Transaction {
            override fun execute(realm: Realm) {
                elements.deleteAllFromRealm()
                completion?.let {
                    activity?.runOnUiThread(it)
                }
            }
        })
    }

    fun find(field: String, value: Any?): T? {
        // Without this guard, filter would skip the null entry and return the first object of the
        // whole table.
        if (value == null) {
            return null
        }

        return find(mapOf(field to value))
    }

    fun find(map: Map<String, Any?>): T? {
        return filter(map).firstOrNull()
    }

    fun first(): T? {
        return realmModel.findFirst()
    }

    /**
     * Conditions are combined with AND; values that are not String, Int, Long, Float or Boolean add
     * no condition for their key.
     */
    fun filter(map: Map<String, Any?>? = null): RealmResults<T> {

        // realmModel builds a new query on every access, so it is read once here and each equalTo
        // narrows this same query.
        val model = realmModel
        map?.let {
            for ((key, value) in map) {
                if (value is String) {
                    model.equalTo(key, value)
                } else if (value is Int) {
                    model.equalTo(key, value)
                } else if (value is Long) {
                    model.equalTo(key, value)
                } else if (value is Float) {
                    model.equalTo(key, value)
                } else if (value is Boolean) {
                    model.equalTo(key, value)
                }
            }
        }

        return model.findAll()
    }

    fun filterOr(field: String, vararg values: Any): RealmResults<T> {
        val list = ArrayList<Map<String, Any>>()
        // Makes one single-key map per value: values 1, 2, 3 give [{field:1}, {field:2},
        // {field:3}], which filter joins as field == 1 OR field == 2 OR field == 3.
        values.indices.mapTo(list) { mapOf(field to values[it]) }
        return filter(list, true)
    }

    fun filterIn(field: String, items: Collection<Int>): RealmResults<T> {
        val model = realmModel
        // Matches objects whose field equals any of the given ints.
        model.`in`(field, items.toTypedArray())
        return model.findAll()
    }

    /**
     * Each entry that is a Map adds its String-keyed conditions, while other entries, non-String
     * keys and unsupported value types are skipped. Without isOr all the conditions are ANDed.
     */
    fun filter(list: List<*>? = null, isOr: Boolean = false): RealmResults<T> {
        val model = realmModel
        if (list != null) {
            for (item in list) {
                if (item !is Map<*, *>) {
                    continue
                }

                for ((rawKey, value) in item) {
                    val key = rawKey as? String
                    if (key == null) {
                        continue
                    }

                    if (value is String) {
                        model.equalTo(key, value)
                    } else if (value is Int) {
                        model.equalTo(key, value)
                    } else if (value is Long) {
                        model.equalTo(key, value)
                    } else if (value is Float) {
                        model.equalTo(key, value)
                    } else if (value is Boolean) {
                        model.equalTo(key, value)
                    }

                    // With isOr, or() follows every condition except those of the last map, so the
                    // conditions form one OR chain with nothing trailing it.
                    if (isOr && item !== list.last()) {
                        model.or()
                    }
                }
            }
        }

        return model.findAll()
    }

    private fun resultToList(items: RealmResults<T>): RealmList<T> {
        val list = RealmList<T>()
        list.addAll(items.subList(0, items.size))
        return list
    }

    /**
     * filterItem selects the rows: a RealmList is deleted as given, a List goes through the list
     * filter (ANDed), a Map through the map filter, and anything else, including null, deletes
     * every object.
     */
    fun drop(filterItem: Any? = null, completion: (() -> Unit)? = null) {
        val results: List<T> = if (filterItem is RealmList<*>) {
            filterItem as RealmList<T>
        } else if (filterItem is List<*>) {
            filter(filterItem)
        } else if (filterItem is Map<*, *>) {
            filter(filterItem as Map<String, Any?>)
        } else {
            all()
        }

        // With nothing to delete, completion runs at once on the calling thread with no
        // transaction; otherwise it is posted to the UI thread and runs only if activity is set.
        if (results.size == 0) {
            completion?.let {
                it()
            }
        } else {
            realm.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    results.forEach { it.deleteFromRealm() }
                    activity?.runOnUiThread {
                        completion?.let {
                            it()
                        }
                    }
                }
            })
        }
    }
}
