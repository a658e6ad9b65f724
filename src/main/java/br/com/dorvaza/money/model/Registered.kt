/*
 * Gson fills this open, serializable record from uppercase JSON keys, and every field is a mutable
 * var that starts at zero or an empty string. id_candidate carries Realm's @PrimaryKey annotation.
 */
package br.com.dorvaza.money.model

import com.google.gson.annotations.SerializedName
import io.realm.annotations.PrimaryKey
import java.io.Serializable

open class Registered : Serializable {

     /**
      * The id is a Long and stays 0 until the CBE_ID_CANDIDATO_BOLSA_ESTUDO key is read.
      */
     @SerializedName("CBE_ID_CANDIDATO_BOLSA_ESTUDO") @PrimaryKey var id_candidate: Long = 0
     @SerializedName("CCV_NUM_VAGAS_DISPONIVEIS") var vagasDisponiveis: Int = 0
     @SerializedName("APROVACAO") var aprovation : Double = 0.0
     @SerializedName("CCA_ID_CURSO_CAMPUS") var id_course : Long = 0
     @SerializedName("VLBOLSA") var valuePaymentPercent: Double = 0.0
     var date_comunication: Long = 0
     @SerializedName("VL_ECONOMIA") var valueEconomy: Double = 0.0
     @SerializedName("CCA_QTE_MESES_CURSO") var duration : Long = 0
     @SerializedName("PERIODO") var period : Long = 0
     @SerializedName("CCA_DES_CURSO") var name_course: String = ""
     @SerializedName("CMA_NOM_CAMPUS") var name_campus: String = ""
     @SerializedName("VMC_VAL_MENSALIDADE_CALOUROS") var valuePayment: Double = 0.0
     @SerializedName("CCA_FLG_TURNO_CURSO") var shift: String = ""
     @SerializedName("CMA_ID_CAMPUS_MANTENEDORA") var id_campus_mantenedora: Long = 0
     @SerializedName("VMC_PER_BOLSA_CURSO") var percent: Double = 0.0
     @SerializedName("VLMENSALIDADE_DESCONTO") var valuePre_enroll: Double = 0.0
     @SerializedName("NOME") var name_candidate: String = ""
     /**
      * cellphone and phone are nullable, so a JSON null replaces the empty default and callers
      * must handle null.
      */
     @SerializedName("NUM_CELULAR") var cellphone: String? = ""
     @SerializedName("NUM_RESIDENCIAL") var phone: String? = ""
     @SerializedName("CBE_FLG_SITUACAO_BOLSA_ESTUDO") var situation: String = ""
     @SerializedName("CMA_NOM_CIDADE") var city: String = ""
     @SerializedName("CMA_COD_UF_CIDADE") var uf: String = ""
}
