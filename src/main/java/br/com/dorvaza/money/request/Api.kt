/*
 * Wraps the Retrofit interface ApiDef obtained through BaseRetrofit. Every method puts the same
 * token first and then maps its own Kotlin arguments onto ApiDef's parameter order. Along the way
 * it sometimes reorders them, spreads an Account or Register into fields, or turns a period into
 * text. No state besides the token is kept, so the methods can be called in any order.
 */
package br.com.dorvaza.money.request

import br.com.dorvaza.money.bases.BaseRetrofit
import br.com.dorvaza.money.model.Account
import br.com.dorvaza.money.model.Register

import org.joda.time.DateTime

/**
 * Client for ApiDef. Each call returns ApiDef's Observable as it is; callers choose the schedulers.
 */
class Api : BaseRetrofit<ApiDef>(ApiDef::class.java) {

    // Same token value that ILoginService sends by default.
    private val token = "API_TOKEN_PLACEHOLDER"

    fun consultarDadosCandidato(cpf: String) = api.consultarDadosCandidato(token, cpf)

    fun updateUser(id: Long, email: String, cellphone: String, password: String) =
            api.updateUser(token, id, email, cellphone, password)

    /**
     * The Account is spread into separate values here: bank code, agency, account, both check
     * digits, variation and type.
     */
    fun registerDataBank(cpf: String, bank: Account, pis: String, personType: String) =
            api.registerDataBank(token, cpf, bank.codeBank, bank.agency, bank.account,
                    bank.digitAgency, bank.digitAccount, bank.variation, bank.type, pis, personType)

    fun cadastrarResgate(cpf: String, nota: String) = api.cadastrarResgate(token, cpf, nota)

    /**
     * ApiDef takes modality before idCity, the reverse of this method's order.
     */
    fun listCourse(desc: String, idCity: Long, modality: String, typeCourse: String) =
            api.listCourse(token, desc, modality, idCity, typeCourse)

    /**
     * Only nameCity is passed by name; any other parameter of ApiDef.listCity keeps its default.
     */
    fun listCity(nameCity: String) = api.listCity(token, nameCity = nameCity)

    /**
     * Sent with modalidade "G" and without idCursoPadrao.
     */
    fun listarOferta(idUnit: Long, idCityUnit: Long) = api.listCourses(token, "G", null, idUnit, idCityUnit)

    fun listContracted(cpf: String, from: DateTime, to: DateTime) = api.listContracted(token, cpf, from, to)

    fun listExtract(cpf: String, start: DateTime, end: DateTime) = api.listExtract(token, cpf, start, end)

    fun listFaq() = api.listFaq(token)

    fun listInstitution(modality: String, idCity: Long, typeCourse: String) =
            api.listInstitution(token, modality, idCity, typeCourse)

    /**
     * Arguments are reordered: ApiDef expects modalidade first, then idCidade, tipoCurso,
     * tipoBusca and nomeBusca.
     */
    fun listarOfertaPorInstituicaoOuCurso(idCidade: Long, tipoCurso: String, modalidade: String,
                                          tipoBusca: String, nomeBusca: String) =
            api.listarOfertaPorInstituicaoOuCurso(token, modalidade, idCidade, tipoCurso, tipoBusca, nomeBusca)

    fun listBank() = api.listBank(token)

    fun validateRecovery(cpf: String, email: String, celular: String) =
            api.validaterecovery(token, cpf, email, celular)

    fun changePassword(cpf: String, password: String) = api.changePassword(token, cpf, password)

    fun sendPassword(cpf: String) = api.sendPassword(token, cpf)

    /**
     * modalidade is taken from the register's course of interest.
     */
    fun inscribe(register: Register) = api.inscribe(token, register.list.first().modality, register)

    /**
     * first() throws NoSuchElementException when register.list is empty, so a register must carry
     * at least one course before either inscribe call.
     */
    fun inscribeApprove(cpf: String, register: Register) =
            api.inscribeApprove(token, cpf, register.list.first().modality, register)

    fun balance(cpf: String) = api.balance(token, cpf)

    fun dataGeral(cpf: String) = api.dataGeral(token, cpf)

    fun findInscribe(idUnit: Long, cpf: String) = api.find_inscribe(token, cpf, idUnit)

    fun findInscribeContact(idContact: Long, idUnit: Long) = api.find_inscribe_contact(token, idContact, idUnit)

    /**
     * period goes to ApiDef as text, so 7L is sent as "7"; idList may be null.
     */
    fun approve(period: Long, cpf: String, percent: Double, idCandidate: Long, idCourse: Long, idList: Long?) =
            api.approve(token, period.toString(), cpf, percent, idCandidate, idCourse, idList)

    /**
     * Unlike approve, ApiDef's no_interest takes idCandidate before the period string.
     */
    fun noInterest(period: Long, idCandidate: Long, idList: Long?) =
            api.no_interest(token, idCandidate, period.toString(), idList)

    fun backCandidate(idCandidate: Long, idList: Long?) = api.backCandidate(token, idCandidate, idList)

    fun cleanTreatment(idList: Long) = api.cleanTreatment(token, idList)
}
