/*
 * MVP contract for CPF entry. Each presenter method takes the typed CPF. The view either flags the
 * CPF field by string resource or navigates, and first access carries the candidate record.
 */
package br.com.dorvaza.money.login.contracts

import android.support.annotation.StringRes

import br.com.dorvaza.money.bases.BasePresenter
import br.com.dorvaza.money.bases.BaseView
import br.com.dorvaza.money.login.services.responses.ResponseCandidate

object ScholarshipContract {

    interface View : BaseView {
        fun inputCpfError(@StringRes error: Int)
        fun navigationAccess()
        fun navigationFirstAccess(user: ResponseCandidate)
    }

    interface Presenter : BasePresenter<ScholarshipContract.View> {
        fun navigationAccess(cpf: String)
        fun navigationFirstAccess(cpf: String)
    }
}
