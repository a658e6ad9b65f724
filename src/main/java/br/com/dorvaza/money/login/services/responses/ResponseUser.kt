/*
 * Mutable user record that Gson fills from upper-case JSON keys, shared by the login and
 * registration replies. Numeric ids start at 0 and text fields at an empty string, and these
 * values remain when a key is absent.
 */
package br.com.dorvaza.money.login.services.responses

import com.google.gson.annotations.SerializedName

class ResponseUser {
    @SerializedName("ID")
    var id: Long = 0

    @SerializedName("ID_CIDADE_UNIDADE")
    var idCityUnit: Long = 0

    @SerializedName("ID_CONTRATO")
    var idContract: Long = 0

    @SerializedName("ID_CURSO")
    var idCourse: Long = 0

    @SerializedName("ID_INSTITUICAO")
    var idInstitution: Long = 0

    @SerializedName("ID_UNIDADE")
    var idUnit: Long = 0

    @SerializedName("NOME")
    var name: String = ""

    @SerializedName("EMAIL")
    var email: String = ""

    @SerializedName("FONE_RESIDENCIAL")
    var phone: String = ""

    @SerializedName("FONE_CELULAR")
    var cellphone: String = ""

    @SerializedName("ATIVO")
    var active: String = ""
}
