// Stand-in for Canarinho (br.com.concretesolutions.canarinho.validator): the Validador interface with its CPF and TELFONE instances; not the real library.
package br.com.concretesolutions.canarinho.validator

interface Validador {
    fun ehValido(valor: String): Boolean

    companion object {
        @JvmField
        val CPF: Validador = ValidadorCPF.CPF

        @JvmField
        val TELFONE: Validador = ValidadorTelefone.TELFONE
    }
}
