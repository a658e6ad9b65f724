/*
 * Declares the Retrofit endpoints for login, candidate registration and candidate lookup. Each is
 * a POST whose arguments all travel as URL query parameters rather than a body, and each returns
 * an RxJava Observable of a response class parsed from the reply. Every method gives its token
 * parameter a default, so callers can omit it.
 */
package br.com.dorvaza.money.login.services.api

import br.com.dorvaza.money.login.services.responses.ResponseCheckCandidate
import br.com.dorvaza.money.login.services.responses.ResponseLogin
import br.com.dorvaza.money.login.services.responses.ResponseRegisterPassword
import io.reactivex.Observable
import retrofit2.http.POST
import retrofit2.http.Query

interface ILoginService {

    /**
     * tokenFirebase is nullable, and Retrofit leaves a query parameter out of the URL when its
     * value is null, so the chave key is not sent in that case.
     */
    @POST("autenticarUsuario")
    fun authentication(
        @Query("token")
        token: String = "API_TOKEN_PLACEHOLDER",
        @Query("cpf")
        cpf: String,
        @Query("senha")
        password: String,
        @Query("chave")
        tokenFirebase: String?,
        @Query("aparelho")
        device: String
    ): Observable<ResponseLogin>

    @POST("cadastrarcandidatonoprograma")
    fun registerPasswordCandidade(
        @Query("token")
        token: String = "API_TOKEN_PLACEHOLDER",
        @Query("cpf")
        cpf: String,
        @Query("email")
        email: String,
        @Query("celular")
        cellphone: String,
        @Query("fone")
        phone: String,
        @Query("senha")
        password: String,
        @Query("chave")
        tokenFirebase: String?,
        @Query("aparelho")
        device: String
    ): Observable<ResponseRegisterPassword>

    @POST("consultarCandidato")
    fun checkCPF(
        @Query("token")
        token: String = "API_TOKEN_PLACEHOLDER",
        @Query("cpf")
        cpf: String
    ): Observable<ResponseCheckCandidate>
}
