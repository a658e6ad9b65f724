// Stand-in for Canarinho (br.com.concretesolutions.canarinho.formatador): money formatter, "1234.5" -> "1.234,50" (or "R$ 1.234,50"); not the real library.
package br.com.concretesolutions.canarinho.formatador

import java.math.BigDecimal
import java.math.RoundingMode

class FormatadorValor private constructor(private val comSimbolo: Boolean) : Formatador {

    /** Takes a plain decimal such as Double.toString() gives; a negative value keeps its "-". */
    override fun formata(value: String): String {
        val numero = BigDecimal(value.trim()).setScale(2, RoundingMode.HALF_UP)
        val texto = numero.abs().toPlainString()
        val inteiro = texto.substringBefore('.').reversed().chunked(3).joinToString(".").reversed()
        val valor = (if (numero.signum() < 0) "-" else "") + inteiro + "," + texto.substringAfter('.')
        return if (comSimbolo) "R$ $valor" else valor
    }

    companion object {
        @JvmField
        val VALOR = FormatadorValor(false)

        @JvmField
        val VALOR_COM_SIMBOLO = FormatadorValor(true)
    }
}
