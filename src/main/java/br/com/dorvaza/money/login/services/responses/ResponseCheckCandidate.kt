/*
 * Gson target for the candidate lookup reply: the candidate record plus error and exception text.
 */
package br.com.dorvaza.money.login.services.responses

import com.google.gson.annotations.SerializedName

class ResponseCheckCandidate {
    @SerializedName("candidato")
    val candidate = ResponseCandidate()

    @SerializedName("erro")
    val error = ""

    @SerializedName("Exception")
    val exception = ""
}
