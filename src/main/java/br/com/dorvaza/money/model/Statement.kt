/*
 * Holds one statement entry read by Gson from upper-case JSON keys; every field has a default, so
 * a missing key leaves an empty string, zero or a DEFAULT enum.
 */
package br.com.dorvaza.money.model

import com.google.gson.annotations.SerializedName

data class Statement(
        @SerializedName("NOME_CANDIDATO")
        val name: String? = null,
        @SerializedName("TIPO")
        val type: StatementState = StatementState.DEFAULT,
        @SerializedName("DATA_FATURA")
        val date: String = "",
        @SerializedName("VALOR_TITULO")
        val value: String = "",
        @SerializedName("ID_RESGATE")
        val id_rescue: Long = 0,
        @SerializedName("RESGATE")
        val rescue: StatementRescue = StatementRescue.DEFAULT
)
