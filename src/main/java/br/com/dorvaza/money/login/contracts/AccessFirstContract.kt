/*
 * MVP contract for first access. The presenter takes the CPF, contact data and a new password, and
 * the view shows a password error or goes home.
 */
package br.com.dorvaza.money.login.contracts

import android.support.annotation.StringRes

import br.com.dorvaza.money.bases.BasePresenter
import br.com.dorvaza.money.bases.BaseView

object AccessFirstContract {

    interface View : BaseView {
        fun getExtras()
        fun inputPasswordError(@StringRes error: Int)
        fun navigationHome()
    }

    interface Presenter : BasePresenter<AccessFirstContract.View> {
        fun enter(cpf: String, email: String, cellphone: String, phone: String, password: String)
    }

}
