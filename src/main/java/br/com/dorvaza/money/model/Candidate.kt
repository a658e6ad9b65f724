/*
 * Holds one candidate record that Gson fills from upper-case JSON keys, with Serializable letting
 * the whole object travel through Java serialization; only the two phone fields may be null.
 */
package br.com.dorvaza.money.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Candidate (
        @SerializedName("CPF")
        val cpf: String,

        @SerializedName("EMAIL_PRINCIPAL")
        val email: String,

        @SerializedName("CANDIDATO")
        val name: String,

        @SerializedName("FONE_CELULAR")
        val cellphone: String?,

        @SerializedName("FONE_RESIDENCIAL")
        val phone: String?,

        @SerializedName("UNIDADE")
        val school: String

): Serializable
