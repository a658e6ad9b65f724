/*
 * Maps the S and N answer codes in JSON to YES and NO; an empty code gives DEFAULT.
 */
package br.com.dorvaza.money.model.domain

import com.google.gson.annotations.SerializedName

/**
 *         <option value="S">Sim</option>
 *         <option value="N">Não</option>
 *         <option value=""></option>
 */
enum class YesOrNo {

    @SerializedName("S")
    YES,

    @SerializedName("N")
    NO,

    @SerializedName("")
    DEFAULT

}
