/*
 * MVP contract for the entry screen. The presenter starts from the saved instance state and
 * directs the view home, to the yes path or to the no path.
 */
package br.com.dorvaza.money.login.contracts

import android.os.Bundle

import br.com.dorvaza.money.bases.BasePresenter
import br.com.dorvaza.money.bases.BaseView

object LoginContract {

    interface View : BaseView {
        fun navigationHome()
        fun navigationYes()
        fun navigationNo()
    }

    interface Presenter : BasePresenter<LoginContract.View> {
        fun init(savedInstanceState: Bundle?)
    }
}
