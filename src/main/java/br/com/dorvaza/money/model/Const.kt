/*
 * Lists ten named constants with no fields or behaviour attached.
 */
package br.com.dorvaza.money.model

enum class Const {

    CIA,

    CTA,

    CTL,

    CSR,

    CNI,

    CLI,

    CBD,

    CBI,

    CIN,

    CEL

}
