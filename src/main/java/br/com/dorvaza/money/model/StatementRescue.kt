/*
 * Maps the one-letter rescue status codes in JSON to constants for the rescue field of Statement.
 */
package br.com.dorvaza.money.model

import com.google.gson.annotations.SerializedName

/**
 *         <option value="I">Inválido</option>
 *         <option value="P">Em processamento</option>
 *         <option value="S">Solicitado</option>
 */
enum class StatementRescue {

    @SerializedName("I")
    INVALID,

    @SerializedName("P")
    PROCCESSED,

    @SerializedName("S")
    SOLICITED,

    /**
     * An empty code maps here; it is also Statement's default.
     */
    @SerializedName("")
    DEFAULT
}
