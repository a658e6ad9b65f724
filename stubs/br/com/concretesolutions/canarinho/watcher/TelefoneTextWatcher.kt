// Stand-in for Canarinho (br.com.concretesolutions.canarinho.watcher): TextWatcher that formats a phone as typed, (11) 2345-6789 or (11) 92345-6789; not the real library.
package br.com.concretesolutions.canarinho.watcher

import br.com.concretesolutions.canarinho.formatador.Formatador

/** The code passes null for the validation callback; none is used here. */
class TelefoneTextWatcher(callbackErros: Any?) : MascaraNumericaTextWatcher({ Formatador.TELEFONE.formata(it) })
