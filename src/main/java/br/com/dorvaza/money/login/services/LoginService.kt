/*
 * Implements LoginServiceContract by forwarding each call to the matching method of the
 * ILoginService api supplied through BaseRetrofit, then passing the resulting Observable to
 * addThreads and returning that. The token query parameter is never passed here, so the interface
 * default is used. authenticate and checkCandidade reduce the CPF with onlyNumbers before sending
 * it.
 */
package br.com.dorvaza.money.login.services

import br.com.dorvaza.money.bases.BaseRetrofit
import br.com.dorvaza.money.extensions.addThreads
import br.com.dorvaza.money.helpers.onlyNumbers
import br.com.dorvaza.money.login.services.api.ILoginService
import br.com.dorvaza.money.login.services.contracts.LoginServiceContract

class LoginService :
    BaseRetrofit<ILoginService>(ILoginService::class.java),
    LoginServiceContract {

    override fun authenticate(
        cpf: String,
        password: String,
        tokenFirebase: String?,
        device: String
    ) = addThreads(
        api.authentication(
            cpf = cpf.onlyNumbers(),
            password = password,
            tokenFirebase = tokenFirebase,
            device = device
        )
    )

    /**
     * Here the CPF is sent exactly as given, without onlyNumbers, so any formatting in it reaches
     * the server.
     */
    override fun registerPasswordCandidade(
        cpf: String,
        email: String,
        cellphone: String,
        phone: String,
        password: String,
        tokenFirebase: String?,
        device: String
    ) = addThreads(
        api.registerPasswordCandidade(
            cpf = cpf,
            email = email,
            cellphone = cellphone,
            phone = phone,
            password = password,
            tokenFirebase = tokenFirebase,
            device = device
        )
    )

    override fun checkCandidade(cpf: String) = addThreads(
        api.checkCPF(cpf = cpf.onlyNumbers())
    )
}
