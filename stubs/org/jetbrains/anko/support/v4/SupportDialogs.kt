// Stand-in for Anko support-v4 commons (org.jetbrains.anko.support.v4): alert, progress dialog and toast called from a support Fragment; not the real library.
package org.jetbrains.anko.support.v4

import android.app.ProgressDialog
import android.support.v4.app.Fragment
import android.widget.Toast
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.alert as contextAlert
import org.jetbrains.anko.indeterminateProgressDialog as contextProgressDialog

fun Fragment.alert(message: CharSequence, title: CharSequence? = null, init: (AlertBuilder.() -> Unit)? = null): AlertBuilder =
        activity!!.contextAlert(message, title, init)

fun Fragment.indeterminateProgressDialog(message: CharSequence? = null, title: CharSequence? = null): ProgressDialog =
        activity!!.contextProgressDialog(message, title)

fun Fragment.toast(message: CharSequence) {
    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
}
