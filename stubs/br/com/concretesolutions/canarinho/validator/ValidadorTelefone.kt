// Stand-in for Canarinho (br.com.concretesolutions.canarinho.validator): phone check (10 or 11 digits, area code 11..99 not ending in 0); not the real library.
package br.com.concretesolutions.canarinho.validator

class ValidadorTelefone private constructor() : Validador {

    /** Non-digits (a mask) are ignored. */
    override fun ehValido(valor: String): Boolean {
        val d = valor.filter { it.isDigit() }
        if (d.length != 10 && d.length != 11) return false
        return d[0] != '0' && d[1] != '0'
    }

    companion object {
        @JvmField
        val TELFONE = ValidadorTelefone()
    }
}
