/*
 * Gson target for the login reply, carrying a version number, the user record, and error and
 * exception text.
 */
package br.com.dorvaza.money.login.services.responses

import com.google.gson.annotations.SerializedName

class ResponseLogin {
    @SerializedName("versao")
    var version = 0
        private set

    @SerializedName("usuario")
    val user = ResponseUser()

    @SerializedName("erro")
    val error = ""

    @SerializedName("Exception")
    val exception = ""
}
