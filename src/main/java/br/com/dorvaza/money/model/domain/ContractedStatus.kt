/*
 * Lists three one-letter contract states; with no SerializedName, Gson matches each by its
 * constant name.
 */
package br.com.dorvaza.money.model.domain

enum class ContractedStatus {
    R,
    M,
    P
}
