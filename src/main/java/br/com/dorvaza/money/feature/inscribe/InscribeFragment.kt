/*
 * Shows one scholarship candidate's enrollment and lets the user act on it, in one of two modes
 * picked by the "screen_contact" argument. Contact mode loads the record by contact id and offers
 * approve, no-interest and remove actions. The default mode loads the signed-in user's own
 * enrollment and keeps the returned list id. Both loaders fetch JSON on an io thread, handle it on
 * the main thread, branch on the ERROR, EXCEPTION and CANDIDATO_CURSO keys, parse the candidate
 * into cbe_inscribe and inflate one of several layouts into a ViewStub. Later actions read
 * cbe_inscribe and idList, so they act on the empty default record until a load succeeds.
 */
package br.com.dorvaza.money.feature.inscribe

import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.app.ActionBar
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
import android.widget.TextView

import br.com.concretesolutions.canarinho.formatador.FormatadorValor
import br.com.dorvaza.money.R
import br.com.dorvaza.money.feature.base.MoneyFragment
import br.com.dorvaza.money.feature.courses_available.CoursesFragment
import br.com.dorvaza.money.model.Contact
import br.com.dorvaza.money.model.Registered
import br.com.dorvaza.money.request.Api
import br.com.dorvaza.money.util.CANDIDATO_CURSO
import br.com.dorvaza.money.util.DataBase
import br.com.dorvaza.money.util.ERROR
import br.com.dorvaza.money.util.EXCEPTION
import br.com.dorvaza.money.util.ID_RECEBIVEL
import br.com.dorvaza.money.util.Preference
import br.com.dorvaza.money.util.RESULT
import br.com.dorvaza.money.util.SUCCESS
import br.com.dorvaza.money.util.formattingPhone
import br.com.dorvaza.uber.feature.notification.NewIncriptionFragment

import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.net.URLEncoder

import kotlinx.android.synthetic.main.fragment_inscribe_detail.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.indeterminateProgressDialog
import org.joda.time.DateTime

class InscribeFragment : MoneyFragment(), View.OnClickListener {
    /**
     * Starts as an empty record so clicks made before a response arrives read default values
     * instead of null. Each successful load replaces it, and every action and the WhatsApp message
     * read it at the time they run.
     */
    private var cbe_inscribe: Registered = Registered()
    /**
     * Set only by request(), from the response's "idLista". It stays null in contact mode, and
     * requestApprove() uses that to tell the modes apart. A non-null value also makes the home
     * button ask the server to clean the treatment.
     */
    private var idList: Long? = null

    companion object {
        val TAG = "inscribe-fragment"
        val REQUEST_CODE = 99
    }

    /**
     * The layout holds the shared views and the layout_stub ViewStub that the loaders fill with a
     * layout chosen from the response.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_inscribe_detail, container, false)
    }

    /**
     * Enables the up arrow on every resume, so pressing it reaches onOptionsItemSelected as
     * android.R.id.home.
     */
    override fun onResume() {
        super.onResume()
        val supportActionBar: ActionBar? = (activity as AppCompatActivity).supportActionBar
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

    }

    /**
     * Picks the mode and starts exactly one load. Both loaders need candidateUser to be set,
     * because they force its fields with !!.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        // A missing flag means default mode, and a missing id gives 0, which is sent to the server
        // as is.
        val contact = arguments.getBoolean("screen_contact", false)
        val idContact = arguments.getLong("id", 0)

        val whatsappIcon = ContextCompat.getDrawable(activity, R.drawable.ic_whatsapp)
        button_whatsapp.setCompoundDrawablesWithIntrinsicBounds(whatsappIcon, null, null, null)
        // In contact mode the negotiation row becomes a remove action, and the WhatsApp button
        // only reopens the chat: onClick adds no message text in this mode.
        if (contact) {
            textView_negociation.text = "Remover da lista"
            textView_negociation.setOnClickListener {
                deleteCantidateContact(idContact)
            }
            textView_no_interest.setOnClickListener {
               noInterest()

            }
            button_whatsapp.text = "Continuar conversa pelo WhatsApp"
            textView_approve.setOnClickListener {
                // Approval asks for confirmation first; only "Sim" sends the request, and "Não"
                // just closes the dialog.
                activity.alert("O candidato autorizou a aprovação?", "Bolsa Futura Conecta") {
                    positiveButton("Sim") {
                        requestApprove()
                    }
                    negativeButton("Não") {
                        it.dismiss()
                    }
                }.show()
            }
            this.requestInscribeContact(idContact)
        } else {
            // Default mode hides the action row, so remove, no interest and approve are not
            // reachable here.
            constraintLayout2.visibility = View.GONE
            request()
        }

        this@InscribeFragment.setupListener()
    }

    /**
     * Only the WhatsApp button goes through onClick; every other view gets its own lambda.
     */
    private fun setupListener() {
        button_whatsapp.setOnClickListener(this)
    }

    /**
     * The menu is cleared first so items left by the host or an earlier fragment do not pile up
     * with menu_clean.
     */
    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        menu?.clear()
        inflater?.inflate(R.menu.menu_clean, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * The up arrow both leaves the screen and, if a list id was loaded, tells the server to clean
     * it. The request outlives the pop, which is why requestCleanTreatment keeps its own activity
     * reference.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            android.R.id.home -> {
                if (idList != null) {
                    this@InscribeFragment.requestCleanTreatment(idList!!)
                }
                this@InscribeFragment.activity.supportFragmentManager.popBackStack()
                super.onOptionsItemSelected(item)
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Loads the signed-in user's enrollment by unit and CPF. The progress dialog cannot be
     * cancelled, so it is dismissed by hand on every outcome.
     */
    private fun request() {
        val title = getString(R.string.progress_warning)
        val message = getString(R.string.progress_loading)

        val progress: ProgressDialog = activity.indeterminateProgressDialog(message, title)
        progress.setCancelable(false)

        // Errors are shown in doOnError. The empty error consumer passed to subscribe keeps RxJava
        // from treating the error as unhandled, and it does nothing else.
        Api().findInscribe(this.candidateUser?.id_unit!!, this.candidateUser?.cpf!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread() )
                .doOnError{ _: Throwable ->
                    activity.alert(getString(R.string.text_error_conection)).show()

                    if (progress.isShowing) {
                        progress.dismiss()
                    }
                }
                .subscribe({ response ->
                    if (response.has(ERROR)) {
                        // ERROR keeps the user on the screen; EXCEPTION, handled next, also leaves
                        // it.
                        activity.alert(response.get(ERROR).asString, getString(R.string.progress_warning)).show()
                    } else if (response.has(EXCEPTION)) {
                        activity.alert(response.get(EXCEPTION).asString).show()
                        fragmentManager.popBackStack()

                    } else if (response.has(CANDIDATO_CURSO)) {
                        // Records when the enrollment was last loaded, in epoch milliseconds.
                        Preference.saveDateInscribe(activity, DateTime.now().millis)
                        idList = response.get("idLista").asLong

                        // The first lookup sets which layout the stub will inflate, and the second
                        // inflates it. After inflation the stub is gone from the view tree, so a
                        // later response finds null and both lets are skipped.
                        view.findViewById<ViewStub>(R.id.layout_stub)?.let {
                            it.layoutResource = R.layout.inscrito
                        }

                        view.findViewById<ViewStub>(R.id.layout_stub)?.let {
                            it.inflate()
                        }

                        // The dialog gets cbe_inscribe at click time, so it sees the record parsed
                        // a few lines below, not the empty default.
                        view.findViewById<Button>(R.id.button_values_insc).setOnClickListener {
                            ValuesDialog
                                    .newInstance(cbe_inscribe).show(activity.supportFragmentManager, ValuesDialog.TAG)
                        }

                        val json = response.get(CANDIDATO_CURSO)
                        // Parsed after the stub is inflated but before any view is filled; every
                        // text below reads this new record.
                        cbe_inscribe = Gson().fromJson(json, Registered::class.java)

                        view.findViewById<TextView>(R.id.textView_name_insc).text = cbe_inscribe.name_candidate
                        view.findViewById<TextView>(R.id.textView_cellphone_insc).text = cbe_inscribe.cellphone.formattingPhone()

                        view.findViewById<TextView>(R.id.textView_name_couse_insc).text = cbe_inscribe.name_course
                        view.findViewById<TextView>(R.id.textView_name_campus_insc).text = cbe_inscribe.name_campus
                        view.findViewById<TextView>(R.id.textView_city_insc).text = "${cbe_inscribe.city} - ${cbe_inscribe.uf}"
                        // The percentage is rounded half up for display, for example 49.5 becomes
                        // "Bolsa de 50%".
                        view.findViewById<TextView>(R.id.textView_percent_insc).text = "Bolsa de ${Math.round(cbe_inscribe.percent)}%"
                        view.findViewById<TextView>(R.id.textView_duration_insc).text = "Duração de ${cbe_inscribe.duration} meses"
                        view.findViewById<TextView>(R.id.textView_shift_insc).text = "Turno ${cbe_inscribe.shift}"

                        // The period is read as digits with the year first: 20191 becomes
                        // "2019.1". It needs at least four digits, or substring throws.
                        val period = cbe_inscribe.period.toString()
                        val per = "${period.substring(0, 4)}.${period.substring(4, period.length)}"

                        view.findViewById<TextView>(R.id.textView_period_insc).text = "Período $per"
                    }

                    // Reached on every non-error response, including ones that match none of the
                    // keys above, so the dialog never stays open.
                    if (progress.isShowing) {
                        progress.dismiss()
                    }
                }, { })
    }

    /**
     * Fire-and-forget call made from the up-arrow handler once a list id exists. SUCCESS needs no
     * action, and connection errors are swallowed on purpose because the screen is already gone.
     */
    private fun requestCleanTreatment(idList: Long){
        // The screen is popped before the answer arrives, so the answer is shown on the activity.
        val activity = this.activity
        Api().cleanTreatment(idList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread() )
                .doOnError{ _: Throwable ->

                }
                .subscribe({ response ->
                    when {
                        response.has(ERROR) -> activity.alert(response.get(ERROR).asString, activity.getString(R.string.progress_warning)).show()
                        response.has(EXCEPTION) -> {
                            activity.alert(response.get(EXCEPTION).asString).show()
                            // Safe-called because the fragment may already be detached from its
                            // manager when the answer arrives.
                            fragmentManager?.popBackStack()
                        }
                        response.has(SUCCESS) -> {
                        }
                    }
                }, { })
    }

    /**
     * Contact-mode loader. After the shared ERROR and EXCEPTION handling it picks one of three
     * layouts for the stub: unavailable, already hired or enrolled.
     */
    private fun requestInscribeContact(idContact: Long) {
        val title = getString(R.string.progress_warning)
        val message = getString(R.string.progress_loading)

        val progress: ProgressDialog = activity.indeterminateProgressDialog(message, title)
        progress.setCancelable(false)

        Api().findInscribeContact(idContact, this.candidateUser?.id_unit!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread() )
                .doOnError{ _: Throwable ->
                    activity.alert(getString(R.string.text_error_conection)).show()

                    if (progress.isShowing) {
                        progress.dismiss()
                    }
                }
                .subscribe({ response ->
                    if (response.has(ERROR)) {
                        activity.alert(response.get(ERROR).asString, getString(R.string.progress_warning)).show()
                    } else if (response.has(EXCEPTION)) {
                        activity.alert(response.get(EXCEPTION).asString).show()
                        fragmentManager.popBackStack()

                    } else if (response.has(CANDIDATO_CURSO)) {
                        val json = response.get(CANDIDATO_CURSO)
                        cbe_inscribe = Gson().fromJson(json, Registered::class.java)
                        // Either no vacancies are left (for example vagasDisponiveis = 0) or the
                        // approval value is above 1 (for example 2). Both show the unavailable
                        // layout and hide the approve action and its dividers.
                        if(cbe_inscribe.vagasDisponiveis < 1 || cbe_inscribe.aprovation > 1){
                            view.findViewById<TextView>(R.id.textView_approve)?.let {
                                it.visibility = View.GONE
                            }

                            view.findViewById<View>(R.id.View21).visibility = View.GONE
                            view.findViewById<View>(R.id.View22).visibility = View.GONE

                            view.findViewById<ViewStub>(R.id.layout_stub)?.let {
                                it.layoutResource = R.layout.bolsa_indisponivel
                            }

                            view.findViewById<ViewStub>(R.id.layout_stub)?.let {
                                it.inflate()
                            }

                            // Tapping the phone number opens the dialer with the raw, unformatted
                            // number, and leaves the call to the user.
                            view.findViewById<TextView>(R.id.textView_cellphone_in).setOnClickListener {
                                val intent = Intent(Intent.ACTION_DIAL)
                                intent.data = Uri.parse("tel:${cbe_inscribe.cellphone}")
                                startActivity(intent)
                            }

                            // The course picker reports back to this fragment under the
                            // notification screen's request code and is pushed on the back stack
                            // under that screen's tag.
                            view.findViewById<TextView>(R.id.escolher_in).setOnClickListener{
                                val fragment = CoursesFragment()
                                fragment.setTargetFragment(this, NewIncriptionFragment.REQUEST_CODE)
                                activity.supportFragmentManager
                                        .beginTransaction()
                                        .addToBackStack(NewIncriptionFragment.TAG)
                                        .replace(R.id.container, fragment)
                                        .commit()
                            }

                            // The option is wired but left invisible, so it takes no taps unless
                            // something else shows it.
                            view.findViewById<TextView>(R.id.escolher_in).visibility = View.INVISIBLE

                            view.findViewById<TextView>(R.id.textView_name_in).text = cbe_inscribe.name_candidate
                            view.findViewById<TextView>(R.id.textView_cellphone_in).text = cbe_inscribe.cellphone.formattingPhone()
                            view.findViewById<TextView>(R.id.textView_name_couse_in).text = cbe_inscribe.name_course
                            view.findViewById<TextView>(R.id.textView_name_campus_in).text = cbe_inscribe.name_campus


                        }else{
                            // A situation of exactly "M" shows the already-hired layout. Any other
                            // value, including an empty one, falls through to the enrolled layout.
                            if (cbe_inscribe.situation == "M") {
                                view.findViewById<ViewStub>(R.id.layout_stub)?.let {
                                    it.layoutResource = R.layout.ja_contratado
                                }

                                view.findViewById<ViewStub>(R.id.layout_stub)?.let {
                                    it.inflate()
                                }

                                // Hidden here and again a few lines below together with the
                                // WhatsApp button, so a hired candidate has no actions left on
                                // screen.
                                view.findViewById<ConstraintLayout>(R.id.constraintLayout2)?.let {
                                    it.visibility = View.GONE
                                }

                                view.findViewById<TextView>(R.id.textView_name_co).text = cbe_inscribe.name_candidate
                                view.findViewById<TextView>(R.id.textView_cellphone_co).text = cbe_inscribe.cellphone.formattingPhone()

                                view.findViewById<TextView>(R.id.textView_name_couse_co).text = cbe_inscribe.name_course
                                view.findViewById<TextView>(R.id.textView_name_campus_co).text = cbe_inscribe.name_campus
                                view.findViewById<Button>(R.id.button_whatsapp).visibility = View.GONE
                                view.findViewById<ConstraintLayout>(R.id.constraintLayout2).visibility = View.GONE

                            }else {
                                // Same stub handling as in request(): set the layout, then
                                // inflate. The stub is gone after the first inflation.
                                view.findViewById<ViewStub>(R.id.layout_stub)?.let {
                                    it.layoutResource = R.layout.inscrito
                                }

                                view.findViewById<ViewStub>(R.id.layout_stub)?.let {
                                    it.inflate()
                                }

                                // Reads cbe_inscribe when clicked, so it picks up the record
                                // parsed on the next line.
                                view.findViewById<Button>(R.id.button_values_insc).setOnClickListener {
                                    ValuesDialog
                                            .newInstance(cbe_inscribe).show(activity.supportFragmentManager, ValuesDialog.TAG)
                                }

                                // Parses the same JSON a second time. The result equals the record
                                // from the start of this branch.
                                cbe_inscribe = Gson().fromJson(response.get(CANDIDATO_CURSO), Registered::class.java)

                                view.findViewById<TextView>(R.id.textView_name_insc).text = cbe_inscribe.name_candidate
                                view.findViewById<TextView>(R.id.textView_cellphone_insc).text = cbe_inscribe.cellphone.formattingPhone()

                                view.findViewById<TextView>(R.id.textView_name_couse_insc).text = cbe_inscribe.name_course
                                view.findViewById<TextView>(R.id.textView_name_campus_insc).text = cbe_inscribe.name_campus
                                view.findViewById<TextView>(R.id.textView_city_insc).text = "${cbe_inscribe.city} - ${cbe_inscribe.uf}"
                                view.findViewById<TextView>(R.id.textView_percent_insc).text = "Bolsa de ${Math.round(cbe_inscribe.percent)}%"
                                view.findViewById<TextView>(R.id.textView_duration_insc).text = "Duração de ${cbe_inscribe.duration} meses"
                                view.findViewById<TextView>(R.id.textView_shift_insc).text = "Turno ${cbe_inscribe.shift}"

                                val period = cbe_inscribe.period.toString()
                                val per = "${period.substring(0, 4)}.${period.substring(4, period.length)}"

                                view.findViewById<TextView>(R.id.textView_period_insc).text = "Período $per"
                            }
                        }
                    }

                    // Dismissed for every non-error response, whichever branch ran.
                    if (progress.isShowing) {
                        progress.dismiss()
                    }
                }, { })
    }

    /**
     * Sends the approval with the loaded record's period, percent, candidate and course ids plus
     * the user's CPF. It needs candidateUser.cpf to be set, or the !! throws.
     */
    fun requestApprove() {
        val title = getString(R.string.progress_warning)
        val message = getString(R.string.progress_loading)

        val progress: ProgressDialog = activity.indeterminateProgressDialog(message, title)
        progress.setCancelable(false)

        val period = cbe_inscribe.period
        val percent = cbe_inscribe.percent
        val idCandidate = cbe_inscribe.id_candidate
        val idCourse = cbe_inscribe.id_course
        val cpf = this.candidateUser?.cpf

        // idList is passed as is, so in contact mode the server gets null for it.
        Api().approve(period, cpf!!, percent, idCandidate, idCourse, idList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread() )
                .doOnError{ _: Throwable ->
                    activity.alert(getString(R.string.text_error_conection)).show()
                    if (progress.isShowing) {
                        progress.dismiss()
                    }
                }
                .subscribe({ response ->
                    if (response.has(ID_RECEBIVEL)) {
                        // Only a positive receivable id in contact mode (idList null) removes the
                        // local contact and reloads the activity. In default mode the dialog
                        // simply closes.
                        if (response.get(ID_RECEBIVEL).asLong > 0 && idList == null) {
                            deleteCantidateContact(idCandidate)
                        }
                    } else if (response.has(ERROR)) {
                        activity.alert(response.get(ERROR).asString, getString(R.string.progress_warning)).show()
                    }

                    // Also covers responses with neither key, which end silently.
                    if (progress.isShowing)
                        progress.dismiss()
                }, { })
    }

    /**
     * Tells the server the candidate is back in negotiation. The result is ignored; only
     * connection errors are shown.
     */
    private fun requestBackCandidate(){
        val idCandidate = cbe_inscribe.id_candidate
        // negociation() pops the screen right after this call, so errors are shown on the activity.
        val activity = this.activity

        // Called from negociation() just before the screen is popped, so nothing here touches the
        // fragment's own views.
        Api().backCandidate(idCandidate, idList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread() )
                .doOnError{ _: Throwable ->
                    activity.alert(activity.getString(R.string.text_error_conection)).show()
                }
                .subscribe({
                }, { })
    }

    /**
     * Runs only from the default-mode WhatsApp click. It notifies the server, saves the candidate
     * as a local contact, then leaves the screen before the chat opens.
     */
    private fun negociation(){
        requestBackCandidate()

        if(cbe_inscribe != null) {
            // Copies the fields a contact keeps. The date is the current time, which marks when
            // the conversation started.
            val contact = Contact()
            contact.id = cbe_inscribe.id_candidate
            contact.name = cbe_inscribe.name_candidate
            contact.cellphone = cbe_inscribe.cellphone
            contact.id_campus_mantenedora = cbe_inscribe.id_campus_mantenedora
            contact.date = DateTime.now().millis

            // insertOrUpdate inside one transaction replaces any contact with the same id instead
            // of adding a duplicate. getRealm() may return null, and then all three steps are
            // skipped together.
            getRealm()?.beginTransaction()
            getRealm()?.insertOrUpdate(contact)
            getRealm()?.commitTransaction()

            // Popped right away, without waiting for the backCandidate request started above.
            fragmentManager.popBackStack()
        }
    }

    /**
     * Marks the candidate as not interested for the loaded period. The contact is removed only
     * after the user confirms the result dialog.
     */
    private fun noInterest(){
        val title = getString(R.string.progress_warning)
        val message = getString(R.string.progress_loading)

        val progress: ProgressDialog = activity.indeterminateProgressDialog(message, title)
        progress.setCancelable(false)

        val period = cbe_inscribe.period
        val idCandidate = cbe_inscribe.id_candidate
        Api().noInterest(period, idCandidate, idList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread() )
                .doOnError{ _: Throwable ->
                    activity.alert(getString(R.string.text_error_conection)).show()
                    if (progress.isShowing) {
                        progress.dismiss()
                    }
                }
                .subscribe({response ->
                    if(response.has(RESULT)){
                        // The RESULT key only needs to be present; its value is not read.
                        activity.alert("Candidato sem interesse.", getString(R.string.progress_warning)){
                            positiveButton("Ok"){
                                it.dismiss()
                                // Removing the contact ends the screen and restarts the activity,
                                // so this dialog is the last thing shown here.
                                deleteCantidateContact(idCandidate)
                            }
                        }.show()
                    }else if(response.has(ERROR)) {
                        activity.alert(response.get(ERROR).asString, getString(R.string.progress_warning)).show()
                    }

                    if (progress.isShowing) {
                        progress.dismiss()
                    }
                }, { })
    }

    /**
     * Deletes the local contact with this id, leaves the screen, then restarts the host activity
     * with its own intent so lists reload without the deleted contact. The order matters: after
     * finish() this fragment should not be used again.
     */
    fun deleteCantidateContact(idCandidate: Long){
        DataBase.deleteObject(idCandidate, Contact())
        fragmentManager.popBackStack()
        activity.finish()
        activity.startActivity(activity.intent)
    }

    /**
     * Only the WhatsApp button is routed here. It builds a wa.me-style send link for the
     * candidate's number, adding a prefilled message only in default mode.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.button_whatsapp -> {
                // The first word of the name, for example "Ana Maria" gives "Ana". A name without
                // spaces is used whole.
                val nome = cbe_inscribe.name_candidate.split(" ")[0]
                // Falls back to an empty string when there is no signed-in user or no name.
                val usuario = candidateUser?.name?.split(" ")?.get(0) ?: ""
                // Prefixes Brazil's country code 55 to the stored number, which is used without
                // formatting.
                val phone = "+55${cbe_inscribe.cellphone}"
                // Encoded as UTF-8 form data, so spaces become "+" and line breaks become "%0A",
                // which the link passes through as message text.
                val msg = URLEncoder.encode("Olá $nome!\uD83D\uDE03\n" +
                        "Sou $usuario, faço parte da equipe de estudantes bolsistas do Instituto Bolsa Futura. " +
                        "Estamos fazendo um trabalho de incentivo aos inscritos e verifiquei que tem uma bolsa de estudo disponível para você \uD83D\uDE4C\uD83C\uDFFC.\n" +
                        "A gente sabe que só estudando podemos aumentar nossas oportunidades no mercado de trabalho. \n" +
                        "Veja sua Inscrição Aprovada\n" +
                        "FACULDADE: ${cbe_inscribe.name_campus}\n" +
                        "Curso: ${cbe_inscribe.name_course}\n" +
                        "BOLSA: ${cbe_inscribe.percent} %\n" +
                        "Valor mensalidade: ${valueFormatting(cbe_inscribe.valuePayment)} \n" +
                        "Valor mensalidade com Bolsa: ${valueFormatting(cbe_inscribe.valuePaymentPercent)}\n" +
                        "ECONOMIA: ${valueFormatting(cbe_inscribe.valueEconomy)}\n" +
                        "Me avise, que após sua aprovação você receberá um link via SMS, que te direciona ao site do Instituto Bolsa Futura, lá vc garante sua bolsa. Ah, as vagas são limitadas! \uD83D\uDE2C", "utf-8"
                )

                // Ends with "&text=", so in contact mode the link opens the chat with an empty
                // text parameter.
                var urlWhats = "https://api.whatsapp.com/send?pt_BR&phone=$phone" + "&text="

                // Read again at click time instead of being stored, with the same default of false
                // as in onViewCreated.
                val contact = arguments.getBoolean("screen_contact", false)
                if(!contact){
                    negociation()
                    urlWhats += msg
                }

                // Opened from the activity because in default mode negociation() has already
                // popped this fragment.
                activity.startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse(urlWhats)))
            }
        }
    }

    /**
     * Formats the amount as currency with its symbol, starting from the Double's default string
     * form (for example 1500.0 is passed as "1500.0").
     */
    private fun valueFormatting(value: Double): String {
        return FormatadorValor.VALOR_COM_SIMBOLO.formata(value.toString())
    }
}
