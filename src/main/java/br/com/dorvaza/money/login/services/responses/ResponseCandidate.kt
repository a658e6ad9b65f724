/*
 * Holds a candidate record that Gson fills from the upper-case JSON keys named in SerializedName;
 * every field defaults to an empty string when its key is absent.
 */
package br.com.dorvaza.money.login.services.responses

import com.google.gson.annotations.SerializedName

data class ResponseCandidate(
    @SerializedName("CPF")
    val cpf: String = "",
    @SerializedName("CANDIDATO")
    val name: String = "",
    @SerializedName("EMAIL_PRINCIPAL")
    val email: String = "",
    @SerializedName("FONE_RESIDENCIAL")
    val phone: String = "",
    @SerializedName("FONE_CELULAR")
    val cellphone: String = "",
    @SerializedName("UNIDADE")
    val unitName: String = ""
)
