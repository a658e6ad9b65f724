package br.com.dorvaza.money.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Model de banco lido do Json e salvo no Realm
 */
open class Bank : RealmObject() {
    /**
     * The compensation code is the Realm primary key, so each bank's code must be unique.
     */
    @PrimaryKey
    @SerializedName("COD_COMPESACAO")
    var cod_compesacao: String = ""

    @SerializedName("NOME")
    var nome: String = ""

    @SerializedName("PRINCIPAL")
    var principal: String = ""

    @SerializedName("TED")
    var ted: String = ""
}
