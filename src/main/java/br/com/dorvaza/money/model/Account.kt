/*
 * Mutable bank-account details held as strings that default to empty, Serializable for Java
 * serialization.
 */
package br.com.dorvaza.money.model

import java.io.Serializable

open class Account : Serializable {
    var codeBank: String = ""
    var agency: String = ""
    var digitAgency: String = ""
    var account: String = ""
    var digitAccount: String = ""
    var variation: String = ""
    var type: String = ""
}
