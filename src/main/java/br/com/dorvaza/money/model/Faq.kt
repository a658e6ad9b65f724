/*
 * Gson fills this serializable entry from the ORDEM, PERGUNTA and RESPOSTA keys, and ordem is kept
 * as a String rather than a number.
 */
package br.com.dorvaza.money.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Faq(
    @SerializedName("ORDEM") val ordem: String,
    @SerializedName("PERGUNTA") val pergunta: String,
    @SerializedName("RESPOSTA") val resposta: String
):Serializable
