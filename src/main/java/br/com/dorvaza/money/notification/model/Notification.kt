/*
 * Defines a notification stored in Realm, keyed by id, with nullable title, message and time
 * fields.
 */
package br.com.dorvaza.money.notification.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Notification : RealmObject() {
    @PrimaryKey
    var id: Long = 0
    var title: String? = ""
    var message: String? = ""
    var time: Long? = 0

}
