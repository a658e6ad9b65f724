/*
 * Holds an email and a message read from lowercase JSON keys; both default to empty strings, and
 * instances are Java-Serializable.
 */
package br.com.dorvaza.money.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ValidateRecovery(
    @SerializedName("email")
    val email: String = "",
    @SerializedName("msg")
    val msg: String = ""): Serializable
