/*
 * Empty strings fail outright, and any other string must fully match Android's EMAIL_ADDRESS
 * pattern.
 */
package br.com.dorvaza.money.util

import android.util.Patterns

object Validator {
    fun isValidEmail(email: String): Boolean = if (email.isEmpty()) {
        false
    } else {
        Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }
}
