/*
 * Contract for a view: it supplies a Context and shows messages and errors as text or string
 * resource ids.
 */
package br.com.dorvaza.money.bases

import android.content.Context
import android.support.annotation.StringRes

interface BaseView {
    val context: Context

    fun showMessage(message: String)
    fun showMessage(@StringRes stringResId: Int)
    fun showError(error: String?)
    fun showError(@StringRes stringResId: Int)
}
