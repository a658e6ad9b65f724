/*
 * Gson pairs an optional candidato object with a cursoInteresse list, and that list defaults to an
 * empty mutable list.
 */
package br.com.dorvaza.money.model

import com.google.gson.annotations.SerializedName

data class Register(
    @SerializedName("candidato") val cbe: CBE_CANDIDATO_BOLSA_CURSO? = null,
    @SerializedName("cursoInteresse") val list: List<CIC_CURSO_INTERESSE_CANDIDATO> = mutableListOf()
)
