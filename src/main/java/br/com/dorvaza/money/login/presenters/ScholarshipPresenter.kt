/*
 * Checks a cpf with LoginService before leaving the scholarship screen. Both navigation methods
 * share checkCandidate and differ only in the firstAccess flag, which the success handler uses to
 * pick the destination.
 */
package br.com.dorvaza.money.login.presenters

import br.com.dorvaza.money.R
import br.com.dorvaza.money.bases.BasePresenterImpl
import br.com.dorvaza.money.login.contracts.ScholarshipContract
import br.com.dorvaza.money.login.services.LoginService
import br.com.dorvaza.money.login.services.responses.ResponseCheckCandidate

class ScholarshipPresenter(): BasePresenterImpl<ScholarshipContract.View>(), ScholarshipContract.Presenter {

    private val mLoginService by lazy { LoginService() }

    override fun navigationFirstAccess(cpf: String){
        checkCandidate(true, cpf)
    }

    override fun navigationAccess(cpf: String){
        checkCandidate(false, cpf)
    }

    private fun checkCandidate(firstAccess: Boolean, cpf: String) {
        // An empty cpf flags the field and makes no call. A cpf of only spaces still passes this
        // check.
        if(cpf.isNotEmpty()) {
            mLoginService.checkCandidade(cpf).subscribe({ onSucessLoad(firstAccess, it) },{ onErrorLoad(it) })
        } else {
            mView?.inputCpfError(R.string.text_error_input)
        }
    }

    private fun onSucessLoad(firstAccess: Boolean, t: ResponseCheckCandidate) {
        // Error text, then exception text, take priority. Only a clean response navigates, and it
        // passes the returned candidate on the first-access path.
        when {
            t.error.isNotEmpty() -> mView?.showError(t.error)
            t.exception.isNotEmpty() -> mView?.showError(t.exception)
            firstAccess -> mView?.navigationFirstAccess(t.candidate)
            else -> mView?.navigationAccess()
        }
    }

    private fun onErrorLoad(error: Throwable?) {
        mView?.showError(error?.message)
    }
}
