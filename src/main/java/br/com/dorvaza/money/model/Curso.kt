/*
 * Holds a course description and URL, which Gson reads from the DESC_CURSO and URL_CURSO keys and
 * defaults to empty strings.
 */
package br.com.dorvaza.money.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Curso(
    @SerializedName("DESC_CURSO") val desc_curso: String = "",
    @SerializedName("URL_CURSO") val url_curso: String = ""
): Serializable
