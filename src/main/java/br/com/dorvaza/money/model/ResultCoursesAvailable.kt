/*
 * Gson reads listaOferta into list, which stays an empty list when the key is absent.
 */
package br.com.dorvaza.money.model

import com.google.gson.annotations.SerializedName

data class ResultCoursesAvailable(
    @SerializedName("listaOferta") val list: List<Course> = mutableListOf()
)
