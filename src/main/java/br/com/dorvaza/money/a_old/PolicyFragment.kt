/*
 * Shows a policy text screen by inflating a fixed layout and filling its description TextView with
 * text that customTextHtml builds from the R.string.policy_desc resource, once the view has been
 * created.
 */
package br.com.dorvaza.money.a_old

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import br.com.dorvaza.money.R
import br.com.dorvaza.money.feature.base.MoneyFragment
import br.com.dorvaza.money.util.customTextHtml

class PolicyFragment: MoneyFragment() {

    companion object {
        val TAG = "policy-fragment"
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With no inflater this returns null and the fragment has no view; attachToRoot is false
        // because the fragment manager adds the view to the container itself.
        return inflater?.inflate(R.layout.policy_fragment, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val text = customTextHtml(resources, R.string.policy_desc)
        // The root returned by onCreateView is already set by the time onViewCreated runs, so
        // this.view resolves here.
        this.view.findViewById<TextView>(R.id.polcicy_descri).text = text
    }
}
