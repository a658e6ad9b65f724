/*
 * Declares the Retrofit contract for the app's remote service, with each method mapped to one POST
 * endpoint. Retrofit builds the implementation at runtime, and each call returns an RxJava
 * Observable that performs the request when subscribed. Every call carries a token as its first
 * argument, and most also identify the user by a cpf, cpfUsuario or idCandidato value. Responses
 * come back either as raw Gson trees (JsonObject or JsonArray), which callers must pick apart, or
 * as typed models decoded by the configured converter. Apart from cadastrarResgate and the two
 * inscribe calls, all data travels in the URL query string even though the verb is POST.
 */
package br.com.dorvaza.money.request

import br.com.dorvaza.money.model.Bank
import br.com.dorvaza.money.model.Register
import br.com.dorvaza.money.model.ResultCoursesAvailable
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.Observable
import org.joda.time.DateTime
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The methods are abstract and Retrofit's proxy supplies the bodies, so the annotation names
 * define what the server receives, not the Kotlin parameter names; for example, cellphone is sent
 * as celular.
 */
interface ApiDef {

    @POST("existeCandidato")
    fun consultarDadosCandidato(
        @Query("token") token: String,
        @Query("cpf") cpf: String
    ): Observable<JsonObject>

    /**
     * All eight arguments are non-null Strings, so a caller without a value must still supply some
     * String for each one.
     */
    @POST("cadastrarcandidatonoprograma")
    fun changeRegister(
        @Query("token") token: String,
        @Query("cpf") cpf: String,
        @Query("email") email: String,
        @Query("celular") cellphone: String,
        @Query("fone") phone: String,
        @Query("senha") password: String,
        @Query("chave") chave: String,
        @Query("aparelho") aparelho: String
    ): Observable<JsonObject>


    /**
     * Identifies the user by the numeric idCandidato, unlike the cpf-keyed registration call
     * above.
     */
    @POST("alterarDadosPessoais")
    fun updateUser(
        @Query("token") token: String,
        @Query("idCandidato") id_candidate: Long,
        @Query("email") email: String,
        @Query("celular") cellphone: String,
        @Query("senha") password: String
    ): Observable<JsonObject>


    /**
     * The Kotlin parameter codCompensacao is sent under the query key codCompesacao, and the
     * server sees only the annotation's spelling.
     */
    @POST("cadastrarDadosBancario")
    fun registerDataBank(
        @Query("token") token: String,
        @Query("cpf") cpf: String,
        @Query("codCompesacao") codCompensacao: String,
        @Query("agencia") agency: String,
        @Query("conta") account: String,
        @Query("digitoAgencia") digitAgency: String,
        @Query("digitoConta") digitAccount: String,
        @Query("variacao") variation: String,
        @Query("tipo") type: String,
        @Query("pis") pis: String,
        @Query("tipoPessoa") personType: String
    ): Observable<JsonObject>

    @FormUrlEncoded
    @POST("cadastrarResgate")
    fun cadastrarResgate(
        @Field("token") token: String,
        @Field("cpf") cpf: String,
        @Field("nota") nota: String
    ): Observable<JsonObject>


    /**
     * Returns a bare JsonArray, unlike listCourses below, which decodes into
     * ResultCoursesAvailable.
     */
    @POST("listarCurso")
    fun listCourse(
        @Query("token") token: String,
        @Query("descricaoCurso") descCourse: String,
        @Query("modalidade") modality: String,
        @Query("idcidade") idCity: Long,
        @Query("tipoCurso") typeCourse: String
    ): Observable<JsonArray>

    /**
     * Because of the Kotlin default, callers that omit modality send G; since the defaulted
     * parameter sits before nameCity, nameCity must then be passed by name.
     */
    @POST("listarCidade")
    fun listCity(
        @Query("token") token: String,
        @Query("modalidade") modality: String = "G",
        @Query("nomeCidade") nameCity: String
    ): Observable<JsonObject>


    /**
     * id_course is nullable, and when it is null Retrofit leaves idCursoPadrao out of the URL
     * entirely rather than sending an empty value.
     */
    @POST("listarOferta")
    fun listCourses(
        @Query("token") token: String,
        @Query("modalidade") modalidade: String,
        @Query("idCursoPadrao") id_course: Long?,
        @Query("idUnidade") id_unit: Long,
        @Query("idCidade") id_city: Long
    ): Observable<ResultCoursesAvailable>


    /**
     * Both DateTime bounds go through Retrofit's string conversion, which falls back to toString()
     * (an ISO-8601 timestamp for Joda) unless a converter for DateTime is registered.
     */
    @POST("listarContratados")
    fun listContracted(
        @Query("token") token: String,
        @Query("cpf") cpf: String,
        @Query("dataInicial") date_init: DateTime,
        @Query("dataFinal") date_final: DateTime
    ): Observable<JsonObject>


    /**
     * Takes the same parameters and uses the same date conversion as listContracted, against a
     * different endpoint.
     */
    @POST("listarExtrato")
    fun listExtract(
        @Query("token") token: String,
        @Query("cpf") cpf: String,
        @Query("dataInicial") dataInicial: DateTime,
        @Query("dataFinal") dataFinal: DateTime
    ): Observable<JsonObject>

    @POST("listarFaq")
    fun listFaq(@Query("token") token: String): Observable<JsonArray>

    @POST("listarUrlVideos")
    fun listarUrlVideos(@Query("token") token: String): Observable<JsonObject>

    @POST("listarInstituicao")
    fun listInstitution(
        @Query("token") token: String,
        @Query("modalidade") modality: String,
        @Query("idCidade") idCity: Long,
        @Query("tipoCurso") typeCourse: String
    ): Observable<JsonArray>

    @POST("listarOfertaPorInstituicaoOuCurso")
    fun listarOfertaPorInstituicaoOuCurso(
        @Query("token") token: String,
        @Query("modalidade") modality: String,
        @Query("idCidade") idCity: Long,
        @Query("tipoCurso") typeCourse: String,
        @Query("tipoBusca") typeSearch: String,
        @Query("nomeBusca") nameSearch: String
    ): Observable<JsonObject>

    /**
     * List<Bank> keeps its generic type through Retrofit, so the converter can decode the response
     * array straight into Bank objects.
     */
    @POST("listarBancos")
    fun listBank(@Query("token") token: String): Observable<List<Bank>>


    @POST("validarAlterarSenha")
    fun validaterecovery(
        @Query("token") token: String,
        @Query("cpf") cpf: String,
        @Query("email") email: String,
        @Query("celular") cellphone: String
    ): Observable<JsonObject>


    @POST("alterarSenha")
    fun changePassword(
        @Query("token") token: String,
        @Query("cpf") cpf: String,
        @Query("senha") password: String
    ): Observable<JsonObject>

    @POST("enviarEmailSenhaMoney")
    fun sendPassword(
        @Query("token") token: String,
        @Query("cpf") cpf: String
    ): Observable<JsonObject>


    /**
     * Register is serialized into the request body by the configured converter, while token and
     * modalidade stay in the query string.
     */
    @POST("inscreverCandidatoSuperior")
    fun inscribe(
        @Query("token") token: String,
        @Query("modalidade") modalidade: String,
        @Body register: Register
    ): Observable<JsonObject>

    /**
     * Takes the same body as inscribe but also sends cpfUsuario.
     */
    @POST("inscreverAprovarCandidatoSuperior")
    fun inscribeApprove(
        @Query("token") token: String,
        @Query("cpfUsuario") cpfUser: String,
        @Query("modalidade") modalidade: String,
        @Body register: Register
    ): Observable<JsonObject>

    @POST("consultarSaldo")
    fun balance(
        @Query("token") token: String,
        @Query("cpfUsuario") cpf: String
    ): Observable<JsonObject>

    @POST("consultarDadosGeraisResgate")
    fun dataGeral(
        @Query("token") token: String,
        @Query("cpfUsuario") cpf: String
    ): Observable<JsonObject>


    @POST("consultarCandidato")
    fun findCpf(
        @Query("token") token: String,
        @Query("cpf") cpf: String
    ): Observable<JsonObject>

    @POST("consultarUrlBoasVindas")
    fun consultarUrlBoasVindas(@Query("token") token: String): Observable<JsonObject>

    @POST("consultarCandidatoListaAtendimento")
    fun find_inscribe(
        @Query("token") token: String,
        @Query("cpfUsuario") cpf: String,
        @Query("idCampus") id_campus: Long
    ): Observable<JsonObject>

    @POST("consultarCandidatoAtendimento")
    fun find_inscribe_contact(
        @Query("token") token: String,
        @Query("idCandidato") id_candidate: Long,
        @Query("idCampus") id_campus: Long
    ): Observable<JsonObject>

    /**
     * percent is written into the URL through its toString(), so 50 becomes 50.0. id_list is
     * optional and is omitted when null.
     */
    @POST("aprovarCandidatoAtendimento")
    fun approve(
        @Query("token") token: String,
        @Query("periodo") period: String,
        @Query("cpfUsuario") cpf: String,
        @Query("percentual") percent: Double,
        @Query("idCandidato") id_candidate: Long,
        @Query("idCurso") id_course: Long,
        @Query("idLista") id_list: Long?
    ): Observable<JsonObject>

    /**
     * id_candidate and id_list are nullable, and each one is dropped from the URL when it is null.
     */
    @POST("cadastrarCandidatoSemInteresse")
    fun no_interest(
        @Query("token") token: String,
        @Query("idCandidato") id_candidate: Long?,
        @Query("periodo") period: String,
        @Query("idLista") id_list: Long?
    ): Observable<JsonObject>

    /**
     * As in no_interest, null ids are left out of the query string.
     */
    @POST("encerrarCandidatoAtendimento")
    fun backCandidate(
        @Query("token") token: String,
        @Query("idCandidato") id_candidate: Long?,
        @Query("idLista") id_list: Long?
    ): Observable<JsonObject>

    @POST("consultarUrlTutorial")
    fun consultarUrlTutorial(@Query("token") token: String): Observable<JsonObject>

    /**
     * Unlike the calls above, idLista is a non-null Long here, so it is always sent.
     */
    @POST("limparAtendimento")
    fun cleanTreatment(@Query("token") token: String,@Query("idLista") idLista:Long) : Observable<JsonObject>
}
