/*
 * Describes one course offer that Gson decodes from upper-case JSON keys and that can move through
 * Java serialization. Every constructor parameter has a default, so Kotlin also generates a
 * no-argument constructor. Gson uses it, so a key missing from the JSON keeps its default here,
 * such as an empty string or zero.
 */
package br.com.dorvaza.money.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Course(
        @SerializedName("ID_CURSO")
        val id_course: Long = 0,

        @SerializedName("DESCRICAO_CURSO")
        val description: String? = "",

        @SerializedName("NOME_INSTITUICAO")
        val school: String = "",

        @SerializedName("FLG_MODALIDADE")
        val modality: String = "",

        @SerializedName("FLG_TURNO")
        val shift: String = "",

        @SerializedName("DURACAO")
        val duration: Double = 0.0,

        @SerializedName("PERCENTUAL_BOLSA")
        val percent: Double = 0.0,

        @SerializedName("VALOR_MENSALIDADE")
        val payment: Double = 0.0,

        @SerializedName("VALOR_BOLSA")
        val valuePayment: Double = 0.0,

        @SerializedName("URL_CURSO")
        val url_curso: String? = "",

        @SerializedName("NUMERO_PARCELAS")
        val parcels: Int = 0

) : Serializable
