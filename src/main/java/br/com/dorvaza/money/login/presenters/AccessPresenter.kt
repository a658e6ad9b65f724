/*
 * Logs a candidate in. enter checks the input, then sends the cpf, password, Firebase token and
 * device maker to LoginService.authenticate. onSucessLoad picks one outcome from the response. On
 * success, saveUser stores a logged-in CandidateUser built from the response plus the typed cpf
 * and password, and then the view goes home.
 */
package br.com.dorvaza.money.login.presenters

import android.os.Build

import br.com.dorvaza.money.R
import br.com.dorvaza.money.bases.BasePresenterImpl
import br.com.dorvaza.money.login.contracts.AccessContract
import br.com.dorvaza.money.login.services.LoginService
import br.com.dorvaza.money.login.services.responses.ResponseLogin
import br.com.dorvaza.money.login.services.responses.ResponseUser
import br.com.dorvaza.money.model.CandidateUser
import br.com.dorvaza.money.user.repositories.UserRepository

import com.google.firebase.iid.FirebaseInstanceId

class AccessPresenter(): BasePresenterImpl<AccessContract.View>(), AccessContract.Presenter {

    private val mUserRepository by lazy { UserRepository() }
    private val mLoginService by lazy { LoginService() }

    override fun enter(cpf: String?, password: String) {
        val token = FirebaseInstanceId.getInstance().token
        val device = Build.MANUFACTURER

        // A null cpf returns with no call and no error shown. An empty password stops before the
        // network call and flags the password field.
        cpf?.let { mCPF ->
            if (password.isEmpty()) {
                mView?.inputPasswordError(R.string.text_error_input)
            } else {
                mLoginService.authenticate(mCPF, password, token, device)
                        .subscribe({ onSucessLoad(it, mCPF, password) }, { onErrorLoad(it) })
            }
        }
    }

    internal fun onSucessLoad(t: ResponseLogin, cpf: String, password: String) {
        // Branches are checked in order, so error text wins over exception text, and either one
        // skips the version check. A version of 35 asks for an update, while 34 falls through to
        // saving the user.
        when {
            t.error.isNotEmpty() -> mView?.showError(t.error)
            t.exception.isNotEmpty() -> mView?.showError(t.exception)
            t.version > 34 -> mView?.updateApp()
            else -> {
                saveUser(t.user, cpf, password)
                mView?.navigationHome()
            }
        }
    }

    private fun onErrorLoad(error: Throwable?) {
        mView?.showError(error?.message)
    }

    private fun saveUser(userResponse: ResponseUser, cpf: String, password: String) {
        // The photo comes from the first stored user, so it is kept across a new login. With no
        // stored user it is null.
        val savedUser = mUserRepository.first()
        var user = CandidateUser()
        user.id = userResponse.id
        user.name = userResponse.name
        user.email = userResponse.email
        user.cellphone = userResponse.cellphone
        user.id_institution = userResponse.idInstitution
        user.id_unit = userResponse.idUnit
        user.id_contract = userResponse.idContract
        user.id_city_unit = userResponse.idCityUnit
        user.active = userResponse.active
        user.cpf = cpf
        user.password = password
        user.logged = true
        user.photo = savedUser?.photo

        mUserRepository.save(user)

    }
}
