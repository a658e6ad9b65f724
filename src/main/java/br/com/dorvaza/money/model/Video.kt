/*
 * Holds one named parameter with its description and value from upper-case JSON keys; all three
 * are non-null strings with no defaults, and instances are Java-Serializable.
 */
package br.com.dorvaza.money.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Video(
    @SerializedName("DES_PARAMETRO")
    val des_parametro: String,
    @SerializedName("NOM_PARAMETRO")
    val nom_parametro: String,
    @SerializedName("VAL_PARAMETRO")
    val val_parametro:String
): Serializable
