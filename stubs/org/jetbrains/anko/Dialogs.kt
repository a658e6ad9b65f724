// Stand-in for Anko Commons (org.jetbrains.anko): alert builder and indeterminate progress dialog on a Context, built on android.app dialogs; not the real library.
package org.jetbrains.anko

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface

class AlertBuilder(private val ctx: Context, private val message: CharSequence, private val title: CharSequence?) {
    private var positive: Pair<CharSequence, (DialogInterface) -> Unit>? = null
    private var negative: Pair<CharSequence, (DialogInterface) -> Unit>? = null

    fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        positive = buttonText to onClicked
    }

    fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        positive = ctx.getText(buttonTextResource) to onClicked
    }

    /**
     * Only a String label is accepted for the negative button in this stub, unlike Anko's
     * AlertBuilder, which also has a string-resource Int overload as positiveButton does here.
     */
    fun negativeButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        negative = buttonText to onClicked
    }

    fun show(): AlertDialog {
        val builder = AlertDialog.Builder(ctx).setMessage(message)
        if (title != null) builder.setTitle(title)
        positive?.let { (text, onClicked) -> builder.setPositiveButton(text) { d, _ -> onClicked(d) } }
        negative?.let { (text, onClicked) -> builder.setNegativeButton(text) { d, _ -> onClicked(d) } }
        return builder.show()
    }
}

fun Context.alert(message: CharSequence, title: CharSequence? = null, init: (AlertBuilder.() -> Unit)? = null): AlertBuilder {
    val builder = AlertBuilder(this, message, title)
    init?.invoke(builder)
    return builder
}

fun Context.indeterminateProgressDialog(message: CharSequence? = null, title: CharSequence? = null): ProgressDialog {
    val dialog = ProgressDialog(this)
    dialog.isIndeterminate = true
    if (message != null) dialog.setMessage(message)
    if (title != null) dialog.setTitle(title)
    dialog.show()
    return dialog
}
