/*
 * Holds a city's id and name, which Gson reads from upper-case JSON keys.
 */
package br.com.dorvaza.money.city.model

import com.google.gson.annotations.SerializedName

data class City(

    @SerializedName("ID_CIDADE")
    val id: Long = 0,

    @SerializedName("CIDADE")
    val name: String = ""
)
