// Stand-in for Canarinho (br.com.concretesolutions.canarinho.formatador): CPF and phone formatters, digits laid into a mask; not the real library.
package br.com.concretesolutions.canarinho.formatador

interface Formatador {
    fun formata(value: String): String

    companion object {
        /** 11 digits as 000.000.000-00. */
        @JvmField
        val CPF: Formatador = Mascara("###.###.###-##")

        /** 10 digits as (11) 2345-6789, 11 digits as (11) 92345-6789. */
        @JvmField
        val TELEFONE: Formatador = object : Formatador {
            override fun formata(value: String): String {
                val digits = value.filter { it.isDigit() }
                return aplicaMascara(if (digits.length <= 10) "(##) ####-####" else "(##) #####-####", digits)
            }
        }
    }
}

private class Mascara(private val mascara: String) : Formatador {
    override fun formata(value: String): String = aplicaMascara(mascara, value.filter { it.isDigit() })
}

/**
 * Lays the digits into the mask's '#' slots, in order. Output stops after the last digit, so a
 * partial number gets no trailing separator; digits beyond the mask are dropped.
 */
internal fun aplicaMascara(mascara: String, digits: String): String {
    val out = StringBuilder()
    var i = 0
    for (c in mascara) {
        if (i >= digits.length) break
        if (c == '#') out.append(digits[i++]) else out.append(c)
    }
    return out.toString()
}
