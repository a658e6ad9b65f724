/*
 * Skips the login screen when a user is already available: init asks UserPresenter for its user
 * and, if it is non-null, navigates home.
 */
package br.com.dorvaza.money.login.presenters

import android.os.Bundle

import br.com.dorvaza.money.bases.BasePresenterImpl
import br.com.dorvaza.money.login.contracts.LoginContract
import br.com.dorvaza.money.user.UserPresenter

class LoginPresenter: BasePresenterImpl<LoginContract.View>(), LoginContract.Presenter {

    private val userPresenter by lazy { UserPresenter() }

    override fun init(savedInstanceState: Bundle?) {
        if (userPresenter.user != null)
            mView?.navigationHome()
    }
}
