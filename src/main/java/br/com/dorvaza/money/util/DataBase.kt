package br.com.dorvaza.money.util

import io.realm.Realm
import io.realm.RealmObject

object DataBase {

    fun saveObject(obj : RealmObject) {

        // copyToRealm throws when the primary key already exists; saveOrUpdateObject overwrites
        // instead.
        Realm.getDefaultInstance().executeTransaction { realm ->
            realm.copyToRealm(obj)
        }
    }

    fun saveOrUpdateObject(obj : RealmObject) {

        Realm.getDefaultInstance().executeTransaction { realm ->
            realm.insertOrUpdate(obj)
        }
    }

    fun deleteObject(id : Long, obj : RealmObject) {

        Realm.getDefaultInstance().executeTransaction { realm ->
            val item = realm.where(obj.javaClass).equalTo("id", id).findFirst()
            if (item != null) item.deleteFromRealm()
        }
    }
}
