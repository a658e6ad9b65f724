/*
 * MVP contract for the password login screen. The presenter receives a possibly null CPF with the
 * password and answers through password errors, home navigation or an update prompt.
 */
package br.com.dorvaza.money.login.contracts

import android.support.annotation.StringRes

import br.com.dorvaza.money.bases.BasePresenter
import br.com.dorvaza.money.bases.BaseView

object AccessContract {

    interface View : BaseView {
        fun getExtras()
        fun inputPasswordError(@StringRes error: Int)
        fun navigationHome()
        fun updateApp()
    }

    interface Presenter : BasePresenter<AccessContract.View> {
        fun enter(cpf: String?, password: String)
    }

}
