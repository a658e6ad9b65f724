/*
 * Persists a contact in Realm, keyed by a unique id; only cellphone may hold null.
 */
package br.com.dorvaza.money.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Contact : RealmObject() {

    @PrimaryKey
    var id: Long = 0

    var date: Long = 0

    var id_campus_mantenedora: Long = 0

    var name: String = ""

    var cellphone: String ? = ""

}
