/*
 * Screen where the user enters a CPF, which is formatted by a text-change mask as it is typed.
 * Layout inflation happens in onCreate and listeners are attached in onPostCreate, so the views
 * exist before they are wired. Button clicks go to the presenter, which calls back into
 * inputCpfError or one of the two navigation methods.
 */
package br.com.dorvaza.money.login.activities

import android.os.Bundle
import android.view.View

import br.com.dorvaza.money.R
import br.com.dorvaza.money.bases.BaseMvp
import br.com.dorvaza.money.login.contracts.ScholarshipContract
import br.com.dorvaza.money.login.presenters.ScholarshipPresenter
import br.com.dorvaza.money.login.services.responses.ResponseCandidate
import br.com.dorvaza.money.util.Mask

import kotlinx.android.synthetic.main.activity_scholarship.*

class ScholarshipActivity : BaseMvp<ScholarshipContract.View, ScholarshipContract.Presenter>(), ScholarshipContract.View, View.OnClickListener {

    override var mPresenter: ScholarshipContract.Presenter = ScholarshipPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scholarship)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        setupListener()
    }

    private fun setupListener() {
        editText_cpf.addTextChangedListener(Mask.cpf())

        button_continue.setOnClickListener(this)
        button_access_first.setOnClickListener(this)
    }

    // The argument is a string resource id, resolved here and shown as the CPF field's inline
    // error.
    override fun inputCpfError(error: Int) {
        editText_cpf.error = getString(error)
    }

    override fun navigationAccess() {
        // Sends the field's current text as "put_cpf", including any characters the mask left in
        // it.
        runActivity(AccessActivity::class, false) {
            it.putExtra("put_cpf", editText_cpf.text.toString())
        }
    }

    override fun navigationFirstAccess(user: ResponseCandidate) {
        // These extras come from the candidate the presenter supplies, not from the input field.
        runActivity(FirstAccessActivity::class, false) {
            it.putExtra("put_cpf", user.cpf)
            it.putExtra("put_email", user.email)
            it.putExtra("put_cellphone", user.cellphone)
            it.putExtra("put_phone", user.phone)
        }
    }

    // Clicks whose view is null or has another id do nothing. The CPF is read before dispatch so
    // both buttons pass the same text.
    override fun onClick(v: View?) {
        val cpf: String = editText_cpf.text.toString()

        when (v?.id) {
            R.id.button_continue -> mPresenter.navigationAccess(cpf)
            R.id.button_access_first -> mPresenter.navigationFirstAccess(cpf)
        }
    }

}
