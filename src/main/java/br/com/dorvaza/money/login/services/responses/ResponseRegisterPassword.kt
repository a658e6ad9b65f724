/*
 * Gson target for the registration reply; the user record arrives under the result key.
 */
package br.com.dorvaza.money.login.services.responses

import com.google.gson.annotations.SerializedName

class ResponseRegisterPassword {
    @SerializedName("result")
    val user = ResponseUser()

    @SerializedName("erro")
    val error = ""

    @SerializedName("Exception")
    val exception = ""
}
