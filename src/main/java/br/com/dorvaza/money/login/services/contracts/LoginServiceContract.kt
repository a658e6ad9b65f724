/*
 * Abstracts the three login-related server calls so callers depend on this interface rather than
 * on Retrofit. Each call returns an Observable of its matching response class, and the two calls
 * that take tokenFirebase accept null for it.
 */
package br.com.dorvaza.money.login.services.contracts

import br.com.dorvaza.money.login.services.responses.ResponseCheckCandidate
import br.com.dorvaza.money.login.services.responses.ResponseLogin
import br.com.dorvaza.money.login.services.responses.ResponseRegisterPassword
import io.reactivex.Observable

interface LoginServiceContract {

    fun authenticate(
        cpf: String,
        password: String,
        tokenFirebase: String?,
        device: String
    ): Observable<ResponseLogin>

    fun registerPasswordCandidade(
        cpf: String,
        email: String,
        cellphone: String,
        phone: String,
        password: String,
        tokenFirebase: String?,
        device: String
    ): Observable<ResponseRegisterPassword>

    fun checkCandidade(cpf: String): Observable<ResponseCheckCandidate>
}
