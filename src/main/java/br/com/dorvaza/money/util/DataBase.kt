/*
 * Runs single Realm writes on the default instance. Each method opens the instance, runs one
 * transaction and then closes it.
 */
package br.com.dorvaza.money.util

import io.realm.Realm
import io.realm.RealmObject

object DataBase {

    fun saveObject(obj : RealmObject) {

        val instance = Realm.getDefaultInstance()
        instance.executeTransaction { realm ->
            realm.copyToRealm(obj)
        }
        instance.close()
    }

    /**
     * insertOrUpdate replaces an object that has the same primary key, whereas copyToRealm fails
     * on a duplicate key.
     */
    fun saveOrUpdateObject(obj : RealmObject) {

        val instance = Realm.getDefaultInstance()
        instance.executeTransaction { realm ->
            realm.insertOrUpdate(obj)
        }
        instance.close()
    }

    /**
     * Only the class of obj is used. The row whose "id" field equals id is deleted, and a missing
     * row is ignored.
     */
    fun deleteObject(id : Long, obj : RealmObject) {

        val instance = Realm.getDefaultInstance()
        instance.executeTransaction { realm ->
            val item = realm.where(obj.javaClass).equalTo("id", id).findFirst()
            if (item != null) item.deleteFromRealm()
        }
        instance.close()
    }
}
