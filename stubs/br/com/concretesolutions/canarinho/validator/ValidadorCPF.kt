// Stand-in for Canarinho (br.com.concretesolutions.canarinho.validator): CPF check (11 digits, not all equal, both mod-11 check digits); not the real library.
package br.com.concretesolutions.canarinho.validator

class ValidadorCPF private constructor() : Validador {

    /** Non-digits (a mask) are ignored. */
    override fun ehValido(valor: String): Boolean {
        val d = valor.filter { it.isDigit() }.map { it - '0' }
        if (d.size != 11 || d.all { it == d[0] }) return false
        return digito(d, 9) == d[9] && digito(d, 10) == d[10]
    }

    // Check digit for position n: sum of the first n digits weighted n+1 down to 2, times 10, mod 11 (10 counts as 0).
    private fun digito(d: List<Int>, n: Int): Int {
        val soma = (0 until n).sumOf { d[it] * (n + 1 - it) }
        return (soma * 10 % 11) % 10
    }

    companion object {
        @JvmField
        val CPF = ValidadorCPF()
    }
}
