// Stand-in for Canarinho (br.com.concretesolutions.canarinho.watcher): TextWatcher that lays typed digits into a '#' mask; not the real library.
package br.com.concretesolutions.canarinho.watcher

import android.text.Editable
import android.text.TextWatcher
import br.com.concretesolutions.canarinho.formatador.aplicaMascara
import br.com.concretesolutions.canarinho.validator.Validador

open class MascaraNumericaTextWatcher internal constructor(private val mascara: (String) -> String) : TextWatcher {
    private var mudandoTexto = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (s == null || mudandoTexto) return
        val formatado = mascara(s.filter { it.isDigit() }.toString())
        if (formatado == s.toString()) return
        mudandoTexto = true
        s.replace(0, s.length, formatado)
        mudandoTexto = false
    }

    class Builder {
        private var mascara = ""

        fun paraMascara(mascara: String): Builder {
            this.mascara = mascara
            return this
        }

        /** Accepted for the call shape; with no error callback given, nothing reports the result. */
        fun comValidador(validador: Validador): Builder = this

        fun build(): MascaraNumericaTextWatcher {
            val mascara = this.mascara
            return MascaraNumericaTextWatcher { aplicaMascara(mascara, it) }
        }
    }
}
