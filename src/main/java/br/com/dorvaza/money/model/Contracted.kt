/*
 * Holds one contracted row that Gson fills by reflection, keeping date as text.
 */
package br.com.dorvaza.money.model

import com.google.gson.annotations.SerializedName

open class Contracted {

    @SerializedName("ID_RECEBIVEL")
    var id_recebivel: Long = 0
        /**
         * Other code can read id_recebivel but cannot change it.
         */
        private set

    @SerializedName("NOME_CANDIDATO")
    val name: String = ""

    @SerializedName("SITUACAO_CANDIDATO")
    val flag: String = ""

    @SerializedName("DATA_FATURA")
    val date: String = ""
}
