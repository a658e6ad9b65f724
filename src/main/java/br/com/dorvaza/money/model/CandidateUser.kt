/*
 * Stores an app user in Realm, filled by Gson from upper-case JSON keys; the class is open and
 * every field has a default because Realm builds subclasses through a no-argument constructor.
 */
package br.com.dorvaza.money.model

import com.google.gson.annotations.SerializedName

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class CandidateUser : RealmObject() {

    @SerializedName("ID")
    var id: Long = 0

    @SerializedName("ID_CONTRATO")
    var id_contract: Long = 0

    @SerializedName("ID_CIDADE_UNIDADE")
    var id_city_unit: Long = 0

    @SerializedName("ID_INSTITUICAO")
    var id_institution: Long = 0

    @SerializedName("ID_UNIDADE")
    var id_unit: Long = 0

    @SerializedName("NOME")
    var name: String = ""

    @SerializedName("EMAIL")
    var email = ""

    @SerializedName("FONE_CELULAR")
    var cellphone = ""

    @SerializedName("ATIVO")
    var active = ""

    var photo: String? = ""

    /**
     * Realm allows one row per cpf; with no serialized name, Gson matches it by its field name.
     */
    @PrimaryKey
    var cpf = ""

    /**
     * password and logged also lack serialized names, so Gson reads them only under these field
     * names.
     */
    var password = ""
    var logged: Boolean = false
}
