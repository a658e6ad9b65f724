/*
 * A serializable pair of URL and DESCRICAO strings that Gson reads, each defaulting to an empty
 * string.
 */
package br.com.dorvaza.money.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Instituicao(
    @SerializedName("URL") val url: String = "",
    @SerializedName("DESCRICAO") val descricao: String = ""
): Serializable
