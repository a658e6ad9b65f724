/*
 * Maps three-letter candidate status codes in JSON to constants of the same name; an empty code
 * gives DEFAULT.
 */
package br.com.dorvaza.money.model.domain

import com.google.gson.annotations.SerializedName

enum class CandidateStatus {

    @SerializedName("CLI")
    CLI,

    @SerializedName("CTL")
    CTL,

    @SerializedName("CNI")
    CNI,

    @SerializedName("")
    DEFAULT

}
