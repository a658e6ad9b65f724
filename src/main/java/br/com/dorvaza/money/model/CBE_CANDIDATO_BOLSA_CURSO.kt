/*
 * Immutable record read from JSON by Gson, with each property bound to an uppercase JSON key
 * through SerializedName so the Kotlin names can differ from the payload.
 */
package br.com.dorvaza.money.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor, and any key absent
 * from the JSON keeps its default. Phones are split into separate DDD and number strings, and only
 * rg, cpfUser, city and uf are declared nullable.
 */
data class CBE_CANDIDATO_BOLSA_CURSO(

    @SerializedName("CBE_ID_CANDIDATO_BOLSA_ESTUDO")
    val id: Long = 0L,
    @SerializedName("CBE_NUM_CPF")
    val cpf: String = "",
    @SerializedName("CBE_NUM_RG")
    val rg: String? = "",
    @SerializedName("CBE_COD_USUARIO")
    val cpfUser: String? = "",
    @SerializedName("CBE_NOM_CANDIDATO")
    val name: String = "",
    @SerializedName("CBE_NOM_CIDADE")
    val city: String? = "",
    @SerializedName("CBE_COD_UF_CIDADE")
    val uf: String? = "",
    @SerializedName("CBE_NOM_EMAIL_PRINCIPAL")
    val email: String = "",
    @SerializedName("CBE_DDD_FONE_CELULAR")
    val cellphone_ddd: String = "",
    @SerializedName("CBE_NUM_FONE_CELULAR")
    val cellphone_number: String = "",
    @SerializedName("CBE_DDD_FONE_RESIDENCIAL")
    val phone_ddd: String = "",
    @SerializedName("CBE_NUM_FONE_RESIDENCIAL")
    val phone_number: String = "",
    @SerializedName("STATUSALUNO")
    val status: String = ""

)
