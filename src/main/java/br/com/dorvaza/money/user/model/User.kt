/*
 * Realm-annotated user record keyed by cpf, with password, logged flag and optional photo.
 */
package br.com.dorvaza.money.user.model

import io.realm.annotations.PrimaryKey

class User {

    @PrimaryKey
    var cpf : String = ""
    var password : String  = ""
    var logged : Boolean = false
    var photo : String? = ""
}
