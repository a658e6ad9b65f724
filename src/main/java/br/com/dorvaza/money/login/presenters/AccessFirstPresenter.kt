/*
 * Registers a first-access password. An empty password is rejected locally. Otherwise the CPF,
 * contacts, password, Firebase token and device manufacturer go to LoginService. A response with
 * no error or exception text stores the user locally as logged in and then navigates home. Every
 * view call uses mView?, so callbacks arriving without a view are dropped.
 */
package br.com.dorvaza.money.login.presenters

import android.os.Build

import br.com.dorvaza.money.R
import br.com.dorvaza.money.bases.BasePresenterImpl
import br.com.dorvaza.money.login.contracts.AccessFirstContract
import br.com.dorvaza.money.login.services.LoginService
import br.com.dorvaza.money.login.services.responses.ResponseRegisterPassword
import br.com.dorvaza.money.login.services.responses.ResponseUser
import br.com.dorvaza.money.model.CandidateUser
import br.com.dorvaza.money.user.repositories.UserRepository

import com.google.firebase.iid.FirebaseInstanceId

class AccessFirstPresenter : BasePresenterImpl<AccessFirstContract.View>(), AccessFirstContract.Presenter {

    /**
     * Both collaborators are created on first use, so a rejected empty password never builds the
     * service.
     */
    private val mUserRepository by lazy { UserRepository() }
    private val mLoginService by lazy { LoginService() }

    override fun enter(cpf: String, email: String, cellphone: String, phone: String, password: String) {
        // The token may be null and is passed on unchanged.
        val token: String? = FirebaseInstanceId.getInstance().token
        val device: String = Build.MANUFACTURER

        // Only a zero-length password is rejected, so whitespace-only input is sent to the
        // service.
        if (password.isEmpty()) {
            mView?.inputPasswordError(R.string.text_error_input)
        } else {
            mLoginService.registerPasswordCandidade(cpf, email, cellphone, phone, password, token, device)
                    .subscribe({ response -> onSucessLoad(response, cpf, password) }, { onErrorLoad(it) })
        }
    }

    private fun onSucessLoad(t: ResponseRegisterPassword, cpf: String, password: String) {
        // The error text is checked before the exception text, so when both are set only the error
        // is shown. The user is saved only when both are empty.
        when {
            t.error.isNotEmpty() -> {
                mView?.showError(t.error)
            }
            t.exception.isNotEmpty() -> {
                mView?.showError(t.exception)
            }
            else -> {
                saveUser(t.user, cpf, password)
                mView?.navigationHome()
            }
        }
    }

    /**
     * The message may be null and is passed through to the view as is.
     */
    private fun onErrorLoad(error: Throwable?) = mView?.showError(error?.message)

    private fun saveUser(userResponse: ResponseUser, cpf: String, password: String) {
        // The stored user is read only so its photo survives the new record.
        val user: CandidateUser? = mUserRepository.first()

        val newUser = CandidateUser().apply {
            id = userResponse.id
            name = userResponse.name
            email = userResponse.email
            cellphone = userResponse.cellphone
            id_institution = userResponse.idInstitution
            id_unit = userResponse.idUnit
            id_contract = userResponse.idContract
            id_city_unit = userResponse.idCityUnit
            active = userResponse.active
            // The CPF and password come from the caller's input, while the other fields come from
            // the response.
            this.cpf = cpf
            this.password = password
            logged = true

            photo = user?.photo
        }

        mUserRepository.save(newUser)
    }

}
