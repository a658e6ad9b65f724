/*
 * Builds Canarinho numeric text watchers that format typed digits into fixed patterns. Each call
 * returns a new watcher.
 */
package br.com.dorvaza.money.util

import br.com.concretesolutions.canarinho.validator.Validador
import br.com.concretesolutions.canarinho.watcher.MascaraNumericaTextWatcher

object Mask {

    /**
     * Adds CPF validation to the mask, so eleven digits show as 123.456.789-01.
     */
    fun cpf() : MascaraNumericaTextWatcher? {
        return MascaraNumericaTextWatcher.Builder()
                .paraMascara("###.###.###-##")
                .comValidador(Validador.CPF)
                .build()
    }

    /**
     * Four digits, a dash, then one digit, such as 1234-5.
     */
    fun agencia() : MascaraNumericaTextWatcher? {
        return MascaraNumericaTextWatcher.Builder()
                .paraMascara("####-#")
                .build()
    }

    fun conta() : MascaraNumericaTextWatcher? {
        return MascaraNumericaTextWatcher.Builder()
                .paraMascara("#####-#")
                .build()
    }

    /**
     * Uses the same five-digit, dash, one-digit pattern as conta.
     */
    fun remove() : MascaraNumericaTextWatcher? {
        return MascaraNumericaTextWatcher.Builder()
                .paraMascara("#####-#")
                .build()
    }

}
