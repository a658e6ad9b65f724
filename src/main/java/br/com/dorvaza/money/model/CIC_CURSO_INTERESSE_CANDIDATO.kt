/*
 * Gson-mapped entry pairing a modality with a campus-course id and an option number.
 */
package br.com.dorvaza.money.model

import com.google.gson.annotations.SerializedName

/**
 * Absent keys keep their defaults: id_course 0 and number_option 1.
 */
data class CIC_CURSO_INTERESSE_CANDIDATO(
    @SerializedName("CIC_FLG_MODALIDADE")
    val modality: String = "",
    @SerializedName("CIC_ID_CURSO_CAMPUS")
    val id_course: Long = 0L,
    @SerializedName("CIC_NUM_OPCAO_ESCOLHA")
    val number_option: Long = 1L
)
