package br.com.dorvaza.money.feature.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import br.com.dorvaza.money.R

class InactiveDialog : DialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.dialog_inactive, container, false);

    }

    /**
     * Dismissing this dialog in any way also finishes the hosting activity, so the dialog must
     * only be shown while an activity is attached.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        activity!!.finish()
    }
}
