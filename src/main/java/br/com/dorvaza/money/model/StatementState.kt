/*
 * Maps JSON type codes C and D to credit and debit; an empty code gives DEFAULT.
 */
package br.com.dorvaza.money.model

import com.google.gson.annotations.SerializedName

enum class StatementState {

    @SerializedName("C")
    CREDIT,

    @SerializedName("D")
    DEBIT,

    @SerializedName("")
    DEFAULT
}
