/*
 * Realm-stored timestamp whose date defaults to the creation instant in epoch milliseconds.
 */
package br.com.dorvaza.money.model

import io.realm.RealmObject
import org.joda.time.DateTime

open class BankDate : RealmObject() {

    var date: Long = DateTime.now().millis

}
