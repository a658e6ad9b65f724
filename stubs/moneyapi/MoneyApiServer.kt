// Stand-in for the MoneyApi server: in-memory HTTP server on 127.0.0.1 for the start and the tests; not the real service.
package moneyapi

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.Normalizer
import java.time.LocalDate
import java.util.Locale
import java.util.concurrent.Executors

// Seed records (stubs/moneyapi/seed.json). Every parameter has a default so Gson keeps the defaults.
class City(val id: Long = 0, val name: String = "", val uf: String = "")
class Institution(val id: Long = 0, val name: String = "", val url: String = "")
class Campus(val id: Long = 0, val name: String = "", val institution: Long = 0, val city: Long = 0)
class Course(val id: Long = 0, val name: String = "", val url: String = "")
class History(val user: String = "", val name: String = "", val situation: String = "", val date: String = "")

/** An offer (course at a campus); ead "S" = distance, "N" = on site; modality "G" or "P". */
class Offer(
    val id: Long = 0, val course: Long = 0, val campus: Long = 0, val modality: String = "", val ead: String = "",
    val shift: String = "", val months: Long = 0, val percent: Double = 0.0, val monthly: Double = 0.0,
    val parcels: Int = 0, var vacancies: Int = 0
) {
    fun discounted() = round2(monthly * (100 - percent) / 100)
    fun economy() = round2(parcels * monthly - ((parcels - 1) * discounted() + monthly))
}

/** A program user (ambassador); campus is the unit (ID_UNIDADE); password null until the first access. */
class User(
    val id: Long = 0, val cpf: String = "", val name: String = "", var email: String = "", var cellphone: String = "",
    var phone: String = "", val campus: Long = 0, val contract: Long = 0, val active: String = "", var password: String? = null
)

/**
 * An enrolled candidate. stage: "fila" (waiting at its offer's campus), "lista" (handed out under listId),
 * "negociacao", "sem_interesse", "aprovado". situation is CBE_FLG_SITUACAO_BOLSA_ESTUDO ("I", "M" once approved).
 */
class Candidate(
    val id: Long = 0, val cpf: String = "", val name: String = "", val email: String = "", val cellphone: String = "",
    val phone: String = "", val offer: Long = 0, var situation: String = "I", var stage: String = "fila",
    var listId: Long? = null, var holder: String? = null
)

class Seed(
    val commission: Double = 0.0, val cities: List<City> = listOf(), val institutions: List<Institution> = listOf(),
    val campuses: List<Campus> = listOf(), val courses: List<Course> = listOf(), val offers: List<Offer> = listOf(),
    val users: List<User> = listOf(), val history: List<History> = listOf(), val candidates: List<Candidate> = listOf(),
    val banks: JsonArray = JsonArray(), val faq: JsonArray = JsonArray()
)

// Records the server makes. user is the program user's CPF (digits).
class Receivable(val id: Long, val user: String, val name: String, val situation: String, val date: LocalDate)
class Entry(val user: String, val name: String?, val type: String, val date: LocalDate, val value: Double,
            val rescueId: Long = 0, val rescue: String = "")
class Rescue(val id: Long, val user: String, val invoice: String, val value: Double, val date: LocalDate)
class Mail(val to: String, val cpf: String)

/** The server's data. Tests may read it; the server changes it under synchronized(state). */
class MoneyApiState(seed: Seed) {
    val commission = seed.commission
    val cities = seed.cities
    val institutions = seed.institutions
    val campuses = seed.campuses
    val courses = seed.courses
    val offers = seed.offers
    val users = seed.users
    val banks = seed.banks
    val faq = seed.faq
    val candidates = seed.candidates.toMutableList()
    val receivables = mutableListOf<Receivable>()
    val entries = mutableListOf<Entry>()
    val rescues = mutableListOf<Rescue>()
    val mails = mutableListOf<Mail>()
    val bankData = mutableMapOf<String, JsonObject>()
    private var serial = 7000L

    init {
        seed.history.forEach {
            val date = LocalDate.parse(it.date)
            receivables.add(Receivable(newId(), it.user, it.name, it.situation, date))
            if (it.situation != "R") entries.add(Entry(it.user, it.name, "C", date, commission))
        }
    }

    fun newId() = ++serial
    fun user(cpf: String?) = users.firstOrNull { it.cpf == digits(cpf) }
    fun candidate(id: Long?) = candidates.firstOrNull { it.id == id }
    fun offer(id: Long?) = offers.firstOrNull { it.id == id }
    fun campus(id: Long) = campuses.first { it.id == id }
    fun city(id: Long) = cities.first { it.id == id }
    fun course(id: Long) = courses.first { it.id == id }
    fun institution(id: Long) = institutions.first { it.id == id }
    fun credit(cpf: String) = entries.filter { it.user == cpf && it.type == "C" }.sumOf { it.value }
    fun debit(cpf: String) = entries.filter { it.user == cpf && it.type == "D" }.sumOf { it.value }
}

class Req(private val params: Map<String, String>, val body: String) {
    operator fun get(key: String) = params[key]
    fun long(key: String) = params[key]?.toLongOrNull()
}

class MoneyApiServer private constructor(private val server: HttpServer, val state: MoneyApiState) {
    /** The app version the server announces (autenticarUsuario "versao"); the app asks to update above 34. */
    @Volatile var versao: Int = 34
    val baseUrl: String = "http://127.0.0.1:${server.address.port}$PATH"
    private val executor = Executors.newFixedThreadPool(2)
    private val gson = GsonBuilder().serializeNulls().create()

    private val routes: Map<String, (Req) -> JsonElement> = mapOf(
        "autenticarUsuario" to this::autenticarUsuario,
        "cadastrarcandidatonoprograma" to this::cadastrarcandidatonoprograma,
        "consultarCandidato" to this::consultarCandidato,
        "alterarDadosPessoais" to this::alterarDadosPessoais,
        "validarAlterarSenha" to this::validarAlterarSenha,
        "alterarSenha" to this::alterarSenha,
        "enviarEmailSenhaMoney" to this::enviarEmailSenhaMoney,
        "consultarSaldo" to this::consultarSaldo,
        "consultarDadosGeraisResgate" to this::consultarDadosGeraisResgate,
        "cadastrarDadosBancario" to this::cadastrarDadosBancario,
        "cadastrarResgate" to this::cadastrarResgate,
        "listarExtrato" to this::listarExtrato,
        "listarContratados" to this::listarContratados,
        "listarBancos" to { _ -> state.banks },
        "listarFaq" to { _ -> state.faq },
        "listarCidade" to this::listarCidade,
        "listarInstituicao" to this::listarInstituicao,
        "listarCurso" to this::listarCurso,
        "listarOferta" to this::listarOferta,
        "listarOfertaPorInstituicaoOuCurso" to this::listarOfertaPorInstituicaoOuCurso,
        "existeCandidato" to this::existeCandidato,
        "inscreverCandidatoSuperior" to { r -> enrol(r, null) },
        "inscreverAprovarCandidatoSuperior" to this::inscreverAprovarCandidatoSuperior,
        "consultarCandidatoListaAtendimento" to this::consultarCandidatoListaAtendimento,
        "consultarCandidatoAtendimento" to this::consultarCandidatoAtendimento,
        "limparAtendimento" to this::limparAtendimento,
        "encerrarCandidatoAtendimento" to this::encerrarCandidatoAtendimento,
        "cadastrarCandidatoSemInteresse" to this::cadastrarCandidatoSemInteresse,
        "aprovarCandidatoAtendimento" to this::aprovarCandidatoAtendimento
    )

    fun stop() {
        server.stop(0)
        executor.shutdownNow()
    }

    private fun handle(ex: HttpExchange) {
        try {
            val route = routes[ex.requestURI.path.removePrefix(PATH)]
            if (route == null) {
                ex.sendResponseHeaders(404, -1)
                return
            }
            val body = String(ex.requestBody.readBytes(), Charsets.UTF_8)
            val params = decode(ex.requestURI.rawQuery).toMutableMap()
            if (ex.requestHeaders.getFirst("Content-Type").orEmpty().startsWith("application/x-www-form-urlencoded")) {
                params.putAll(decode(body))
            }
            val req = Req(params, body)
            val answer = synchronized(state) {
                try {
                    if (req["token"].isNullOrEmpty()) erro("Token inválido") else route(req)
                } catch (e: Exception) {
                    obj("Exception" to (e.message ?: e.toString()))
                }
            }
            val bytes = gson.toJson(answer).toByteArray(Charsets.UTF_8)
            ex.responseHeaders.set("Content-Type", "application/json; charset=UTF-8")
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.write(bytes)
        } finally {
            ex.close()
        }
    }

    // Sign-in and profile

    private fun userJson(u: User): JsonObject {
        val campus = state.campus(u.campus)
        return obj(
            "ID" to u.id, "ID_CIDADE_UNIDADE" to campus.city, "ID_CONTRATO" to u.contract, "ID_CURSO" to 0,
            "ID_INSTITUICAO" to campus.institution, "ID_UNIDADE" to u.campus, "NOME" to u.name, "EMAIL" to u.email,
            "FONE_RESIDENCIAL" to u.phone, "FONE_CELULAR" to u.cellphone, "ATIVO" to u.active
        )
    }

    private fun autenticarUsuario(r: Req): JsonElement {
        val u = state.user(r["cpf"]) ?: return erro("CPF não cadastrado no programa.")
        return when (u.password) {
            null -> erro("Senha ainda não cadastrada: use o primeiro acesso.")
            r["senha"] -> obj("versao" to versao, "usuario" to userJson(u))
            else -> erro("Senha inválida.")
        }
    }

    private fun cadastrarcandidatonoprograma(r: Req): JsonElement {
        val u = state.user(r["cpf"]) ?: return erro("CPF não cadastrado no programa.")
        u.password = r["senha"].orEmpty()
        return obj("result" to userJson(u))
    }

    private fun consultarCandidato(r: Req): JsonElement {
        val u = state.user(r["cpf"]) ?: return erro("CPF não cadastrado no programa.")
        return obj("candidato" to obj(
            "CPF" to u.cpf, "CANDIDATO" to u.name, "EMAIL_PRINCIPAL" to u.email, "FONE_RESIDENCIAL" to u.phone,
            "FONE_CELULAR" to u.cellphone, "UNIDADE" to state.campus(u.campus).name
        ))
    }

    private fun alterarDadosPessoais(r: Req): JsonElement {
        val u = state.users.firstOrNull { it.id == r.long("idCandidato") } ?: return erro("Usuário não encontrado.")
        u.email = r["email"].orEmpty()
        u.cellphone = digits(r["celular"])
        u.password = r["senha"].orEmpty()
        return obj("result" to "Success")
    }

    private fun validarAlterarSenha(r: Req): JsonElement {
        val u = state.user(r["cpf"]) ?: return erro("CPF não cadastrado no programa.")
        val email = r["email"].orEmpty()
        val phone = digits(r["celular"])
        val match = (email.isNotEmpty() && email.equals(u.email, ignoreCase = true)) ||
            (phone.isNotEmpty() && (phone == u.cellphone || phone == u.phone))
        if (match) return obj("result" to "Success")
        val hint = u.email.replace(Regex("(?<=.{2})[^@](?=[^@]*@)"), "*")
        return obj("result" to obj("email" to hint, "msg" to "Os dados informados não conferem com o cadastro ($hint)."))
    }

    private fun alterarSenha(r: Req): JsonElement {
        val u = state.user(r["cpf"]) ?: return erro("CPF não cadastrado no programa.")
        u.password = r["senha"].orEmpty()
        return obj("result" to "success")
    }

    private fun enviarEmailSenhaMoney(r: Req): JsonElement {
        val u = state.user(r["cpf"]) ?: return erro("CPF não cadastrado no programa.")
        state.mails.add(Mail(u.email, u.cpf))
        return obj("result" to "Success")
    }

    // Balance, bank data, rescue, statement

    private fun balance(u: User) = obj("valorCredito" to state.credit(u.cpf), "valorDebito" to state.debit(u.cpf))

    private fun consultarSaldo(r: Req): JsonElement {
        val u = state.user(r["cpfUsuario"]) ?: return erro("Usuário não encontrado.")
        return obj("saldo" to balance(u))
    }

    private fun consultarDadosGeraisResgate(r: Req): JsonElement {
        val u = state.user(r["cpfUsuario"])
        val answer = if (u == null) erro("Usuário não encontrado.") else obj("saldo" to balance(u))
        answer.add("dadosBancario", u?.let { state.bankData[it.cpf] } ?: JsonNull.INSTANCE)
        return answer
    }

    private fun cadastrarDadosBancario(r: Req): JsonElement {
        val u = state.user(r["cpf"]) ?: return erro("Usuário não encontrado.")
        state.bankData[u.cpf] = obj(
            "COD_COMPENSACAO" to r["codCompesacao"], "AGENCIA" to r["agencia"], "CONTA" to r["conta"], "TIPO" to r["tipo"],
            "DIGITO_AGENCIA" to r["digitoAgencia"], "DIGITO_CONTA" to r["digitoConta"], "VARIACAO" to r["variacao"],
            "PIS" to r["pis"], "TIPO_PESSOA" to r["tipoPessoa"]
        )
        return obj("result" to "Success")
    }

    private fun cadastrarResgate(r: Req): JsonElement {
        val u = state.user(r["cpf"]) ?: return obj("result" to "erro", "erro" to "Usuário não encontrado.")
        val available = round2(state.credit(u.cpf) - state.debit(u.cpf))
        if (available <= 0) return obj("result" to "erro", "erro" to "Sem saldo para resgate.")
        val id = state.newId()
        val today = LocalDate.now()
        state.rescues.add(Rescue(id, u.cpf, r["nota"].orEmpty(), available, today))
        state.entries.add(Entry(u.cpf, "Resgate", "D", today, available, id, "S"))
        return obj("result" to "Success")
    }

    /** dataInicial/dataFinal come as Joda ISO text ("2017-01-01T16:17:24.900-02:00"): the date part counts. */
    private fun period(r: Req): (LocalDate) -> Boolean {
        val from = LocalDate.parse(r["dataInicial"]!!.take(10))
        val to = LocalDate.parse(r["dataFinal"]!!.take(10))
        return { !it.isBefore(from) && !it.isAfter(to) }
    }

    private fun listarExtrato(r: Req): JsonElement {
        val u = state.user(r["cpf"]) ?: return erro("Usuário não encontrado.")
        val range = period(r)
        return obj("listaExtrato" to arr(state.entries.filter { it.user == u.cpf && range(it.date) }.map {
            obj(
                "NOME_CANDIDATO" to it.name, "TIPO" to it.type, "DATA_FATURA" to it.date.toString(),
                "VALOR_TITULO" to String.format(Locale.US, "%.2f", it.value), "ID_RESGATE" to it.rescueId, "RESGATE" to it.rescue
            )
        }))
    }

    private fun listarContratados(r: Req): JsonElement {
        val u = state.user(r["cpf"]) ?: return erro("Usuário não encontrado.")
        val range = period(r)
        return obj("listaOferta" to arr(state.receivables.filter { it.user == u.cpf && range(it.date) }.map {
            obj("ID_RECEBIVEL" to it.id, "NOME_CANDIDATO" to it.name, "SITUACAO_CANDIDATO" to it.situation, "DATA_FATURA" to it.date.toString())
        }))
    }

    // Catalogue: only offers with vacancies count

    private fun available(modality: String?, city: Long?, ead: String?) = state.offers.filter {
        it.vacancies > 0 && (modality.isNullOrEmpty() || it.modality == modality) &&
            (ead.isNullOrEmpty() || it.ead == ead) && (city == null || state.campus(it.campus).city == city)
    }

    private fun offerJson(o: Offer): JsonObject {
        val course = state.course(o.course)
        return obj(
            "ID_CURSO" to o.id, "DESCRICAO_CURSO" to course.name,
            "NOME_INSTITUICAO" to state.institution(state.campus(o.campus).institution).name,
            "FLG_MODALIDADE" to o.modality, "FLG_TURNO" to o.shift, "DURACAO" to o.months, "PERCENTUAL_BOLSA" to o.percent,
            "VALOR_MENSALIDADE" to o.monthly, "VALOR_BOLSA" to o.discounted(), "URL_CURSO" to course.url,
            "NUMERO_PARCELAS" to o.parcels
        )
    }

    private fun listarCidade(r: Req): JsonElement {
        val typed = norm(r["nomeCidade"].orEmpty())
        val ids = available(r["modalidade"], null, null).map { state.campus(it.campus).city }.toSet()
        return obj("listCidades" to arr(state.cities.filter { it.id in ids && norm(it.name).contains(typed) }.map {
            obj("ID_CIDADE" to it.id, "CIDADE" to it.name)
        }))
    }

    private fun listarInstituicao(r: Req): JsonElement =
        arr(available(r["modalidade"], r.long("idCidade"), r["tipoCurso"])
            .map { state.institution(state.campus(it.campus).institution) }.distinct()
            .map { obj("URL" to it.url, "DESCRICAO" to it.name) })

    private fun listarCurso(r: Req): JsonElement {
        val typed = norm(r["descricaoCurso"].orEmpty())
        return arr(available(r["modalidade"], r.long("idcidade"), r["tipoCurso"])
            .map { state.course(it.course) }.distinct().filter { norm(it.name).contains(typed) }
            .map { obj("DESC_CURSO" to it.name, "URL_CURSO" to it.url) })
    }

    private fun listarOferta(r: Req): JsonElement {
        val unit = r.long("idUnidade")
        val course = r.long("idCursoPadrao")
        return obj("listaOferta" to arr(available(r["modalidade"], r.long("idCidade"), null)
            .filter { it.campus == unit && (course == null || it.course == course) }.map(::offerJson)))
    }

    /** tipoBusca "I": nomeBusca is the institution's URL (or part of its name); otherwise the course's. */
    private fun listarOfertaPorInstituicaoOuCurso(r: Req): JsonElement {
        val wanted = r["nomeBusca"].orEmpty()
        return obj("listCursos" to arr(available(r["modalidade"], r.long("idCidade"), r["tipoCurso"]).filter {
            val (url, name) = if (r["tipoBusca"] == "I") state.institution(state.campus(it.campus).institution).let { i -> i.url to i.name }
                              else state.course(it.course).let { c -> c.url to c.name }
            url == wanted || norm(name).contains(norm(wanted))
        }.map(::offerJson)))
    }

    // Enrolment and the contact queue

    private fun existeCandidato(r: Req): JsonElement =
        obj("Success" to state.candidates.any { it.cpf == digits(r["cpf"]) })

    /** Register body: {candidato: {CBE_*}, cursoInteresse: [{CIC_ID_CURSO_CAMPUS, ...}]}; approver set = enrol and approve. */
    private fun enrol(r: Req, approver: User?): JsonElement {
        val body = Gson().fromJson(r.body, JsonObject::class.java)
        val cbe = body.getAsJsonObject("candidato")
        val cpf = digits(cbe.str("CBE_NUM_CPF"))
        if (state.candidates.any { it.cpf == cpf }) return erro("Este candidato já está inscrito.")
        val offer = state.offer(body.getAsJsonArray("cursoInteresse")?.firstOrNull()?.asJsonObject?.get("CIC_ID_CURSO_CAMPUS")?.asLong)
            ?: return erro("Curso não encontrado.")
        if (approver != null && offer.vacancies < 1) return erro("Não há vagas disponíveis para este curso.")
        val candidate = Candidate(
            state.newId(), cpf, cbe.str("CBE_NOM_CANDIDATO"), cbe.str("CBE_NOM_EMAIL_PRINCIPAL"),
            cbe.str("CBE_DDD_FONE_CELULAR") + cbe.str("CBE_NUM_FONE_CELULAR"),
            cbe.str("CBE_DDD_FONE_RESIDENCIAL") + cbe.str("CBE_NUM_FONE_RESIDENCIAL"),
            offer.id, stage = "negociacao", holder = digits(cbe.str("CBE_COD_USUARIO"))
        )
        state.candidates.add(candidate)
        if (approver != null) return obj("idRecebivel" to approve(approver, candidate, offer))
        val answer = cbe.deepCopy()
        answer.addProperty("CBE_ID_CANDIDATO_BOLSA_ESTUDO", candidate.id)
        return obj("candidato" to answer)
    }

    private fun inscreverAprovarCandidatoSuperior(r: Req): JsonElement {
        val u = state.user(r["cpfUsuario"]) ?: return erro("Usuário não encontrado.")
        return enrol(r, u)
    }

    /** Takes a vacancy, marks the candidate contracted, and adds the contracted entry and the commission. */
    private fun approve(u: User, c: Candidate, o: Offer): Long {
        o.vacancies--
        c.situation = "M"
        c.stage = "aprovado"
        c.listId = null
        c.holder = u.cpf
        val id = state.newId()
        val today = LocalDate.now()
        state.receivables.add(Receivable(id, u.cpf, c.name, "P", today))
        state.entries.add(Entry(u.cpf, c.name, "C", today, state.commission))
        return id
    }

    private fun enrolmentJson(c: Candidate): JsonObject {
        val o = state.offer(c.offer)!!
        val campus = state.campus(o.campus)
        val city = state.city(campus.city)
        val today = LocalDate.now()
        return obj(
            "CBE_ID_CANDIDATO_BOLSA_ESTUDO" to c.id,
            // An approved candidate holds a vacancy of its own.
            "CCV_NUM_VAGAS_DISPONIVEIS" to o.vacancies + (if (c.situation == "M") 1 else 0),
            "APROVACAO" to (if (c.situation == "M") 1 else 0), "CCA_ID_CURSO_CAMPUS" to o.id, "VLBOLSA" to o.discounted(),
            "VL_ECONOMIA" to o.economy(), "CCA_QTE_MESES_CURSO" to o.months,
            "PERIODO" to today.year * 10L + (if (today.monthValue <= 6) 1 else 2),
            "CCA_DES_CURSO" to state.course(o.course).name, "CMA_NOM_CAMPUS" to campus.name,
            "VMC_VAL_MENSALIDADE_CALOUROS" to o.monthly, "CCA_FLG_TURNO_CURSO" to o.shift, "CMA_ID_CAMPUS_MANTENEDORA" to campus.id,
            "VMC_PER_BOLSA_CURSO" to o.percent, "VLMENSALIDADE_DESCONTO" to o.discounted(), "NOME" to c.name,
            "NUM_CELULAR" to c.cellphone.ifEmpty { null }, "NUM_RESIDENCIAL" to c.phone.ifEmpty { null },
            "CBE_FLG_SITUACAO_BOLSA_ESTUDO" to c.situation, "CMA_NOM_CIDADE" to city.name, "CMA_COD_UF_CIDADE" to city.uf
        )
    }

    private fun consultarCandidatoListaAtendimento(r: Req): JsonElement {
        val campus = r.long("idCampus")
        val c = state.candidates.firstOrNull { it.stage == "fila" && state.offer(it.offer)?.campus == campus }
            ?: return erro("Nenhum candidato aguardando atendimento na sua unidade.")
        c.stage = "lista"
        c.listId = state.newId()
        c.holder = digits(r["cpfUsuario"])
        return obj("candidatoCurso" to enrolmentJson(c), "idLista" to c.listId)
    }

    private fun consultarCandidatoAtendimento(r: Req): JsonElement {
        val c = state.candidate(r.long("idCandidato")) ?: return erro("Candidato não encontrado.")
        return obj("candidatoCurso" to enrolmentJson(c))
    }

    private fun limparAtendimento(r: Req): JsonElement {
        val c = state.candidates.firstOrNull { it.stage == "lista" && it.listId == r.long("idLista") }
            ?: return erro("Atendimento não encontrado.")
        c.stage = "fila"
        c.listId = null
        c.holder = null
        return obj("Success" to true)
    }

    private fun encerrarCandidatoAtendimento(r: Req): JsonElement {
        val c = state.candidate(r.long("idCandidato")) ?: return erro("Candidato não encontrado.")
        c.stage = "negociacao"
        c.listId = null
        return obj("Success" to true)
    }

    private fun cadastrarCandidatoSemInteresse(r: Req): JsonElement {
        val c = state.candidate(r.long("idCandidato")) ?: return erro("Candidato não encontrado.")
        c.stage = "sem_interesse"
        c.listId = null
        return obj("result" to "Success")
    }

    private fun aprovarCandidatoAtendimento(r: Req): JsonElement {
        val u = state.user(r["cpfUsuario"]) ?: return erro("Usuário não encontrado.")
        val c = state.candidate(r.long("idCandidato")) ?: return erro("Candidato não encontrado.")
        val o = state.offer(r.long("idCurso")) ?: return erro("Curso não encontrado.")
        if (o.vacancies < 1) return erro("Não há vagas disponíveis para este curso.")
        return obj("idRecebivel" to approve(u, c, o))
    }

    companion object {
        const val PATH = "/api/MoneyApi/"

        /** Starts the server on 127.0.0.1 (port 0 = any free port) with the seed from the class path. */
        @JvmStatic
        @JvmOverloads
        fun start(port: Int = 0): MoneyApiServer {
            val seed = MoneyApiServer::class.java.getResourceAsStream("/moneyapi/seed.json")!!
                .reader(Charsets.UTF_8).use { Gson().fromJson(it, Seed::class.java) }
            val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            val server = MoneyApiServer(http, MoneyApiState(seed))
            http.createContext(PATH) { server.handle(it) }
            http.executor = server.executor
            http.start()
            return server
        }
    }
}

private fun round2(value: Double) = Math.round(value * 100) / 100.0

private fun digits(text: String?) = text.orEmpty().filter { it.isDigit() }

/** Lower case without accents, for "contains" searches. */
private fun norm(text: String) =
    Normalizer.normalize(text, Normalizer.Form.NFD).replace(Regex("\\p{M}+"), "").lowercase(Locale.ROOT)

private fun decode(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
    val key = it.substringBefore('=')
    URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
}

private fun JsonObject.str(key: String) = get(key)?.takeIf { !it.isJsonNull }?.asString.orEmpty()

private fun erro(message: String) = obj("erro" to message)

private fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply {
    pairs.forEach { (key, value) ->
        add(key, when (value) {
            null -> JsonNull.INSTANCE
            is JsonElement -> value
            is Number -> JsonPrimitive(value)
            is Boolean -> JsonPrimitive(value)
            else -> JsonPrimitive(value.toString())
        })
    }
}

private fun arr(items: List<JsonElement>) = JsonArray().apply { items.forEach { add(it) } }
