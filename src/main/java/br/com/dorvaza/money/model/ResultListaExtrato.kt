/*
 * A serializable row that Gson reads; date and value arrive as raw strings, and type falls back to
 * StatementState.DEFAULT when it is not set.
 */
package br.com.dorvaza.money.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ResultListaExtrato(
    @SerializedName("NOME_CANDIDATO") val name: String? = null,
    @SerializedName("TIPO") val type: StatementState = StatementState.DEFAULT,
    @SerializedName("DATA_FATURA") val date: String = "",
    @SerializedName("VALOR_TITULO") val value: String = ""
): Serializable
