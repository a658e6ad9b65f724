/*
 * Collects a candidate's identity number, name, email, landline and cellphone in a form, checks
 * them, and opens a course list. The institution button checks the form through checkObject and
 * opens CoursesFragment with the record it builds. The other-city button first sends the digits of
 * the editText_password field to Api().consultarDadosCandidato. Only when the reply's SUCCESS flag
 * is false does it check the form and open FilterFragment. Requests run on the io scheduler and
 * report on the main thread behind a progress dialog the user cannot cancel; they are held in a
 * CompositeDisposable that onDestroyView clears.
 */
package br.com.dorvaza.uber.feature.notification

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup

import br.com.concretesolutions.canarinho.validator.Validador
import br.com.concretesolutions.canarinho.watcher.TelefoneTextWatcher
import br.com.dorvaza.money.R
import br.com.dorvaza.money.feature.base.MoneyFragment
import br.com.dorvaza.money.feature.courses_available.CoursesFragment
import br.com.dorvaza.money.feature.inscribe.InscribeFragment
import br.com.dorvaza.money.feature.nova_inscricao.FilterFragment
import br.com.dorvaza.money.model.CBE_CANDIDATO_BOLSA_CURSO
import br.com.dorvaza.money.model.CIC_CURSO_INTERESSE_CANDIDATO
import br.com.dorvaza.money.model.Course
import br.com.dorvaza.money.model.Register
import br.com.dorvaza.money.request.Api
import br.com.dorvaza.money.util.CANDIDATO
import br.com.dorvaza.money.util.ERROR
import br.com.dorvaza.money.util.EXCEPTION
import br.com.dorvaza.money.util.Mask
import br.com.dorvaza.money.util.SUCCESS
import br.com.dorvaza.money.util.Validator
import br.com.dorvaza.money.util.numbers
import br.com.dorvaza.money.util.required

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_new_inscription.view.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.indeterminateProgressDialog

class NewIncriptionFragment : MoneyFragment() {
     /**
      * Public and nullable; nothing in this class assigns it.
      */
     var course: Course? = null

    // The server requests, disposed with the view their callbacks use.
    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Passes false for attachToRoot because the fragment manager adds the returned view to the
        // container itself.
        return inflater?.inflate(R.layout.fragment_new_inscription, container, false)
    }

    override fun onResume() {
        super.onResume()
        (activity as AppCompatActivity).supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
        }
    }

    override fun onDestroyView() {
        // Cancels pending requests before the view goes away, because their callbacks use view!!
        // and activity!!. Using clear rather than dispose keeps the container usable for requests
        // added after the view is created again.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this flag the fragment manager never calls onCreateOptionsMenu for this
        // fragment.
        setHasOptionsMenu(true)
       // The watcher formats the number as it is typed, with a space after the area code.
       // checkObject depends on that space when it splits the text into area code and number.
       getView()!!.editText_phone.addTextChangedListener(TelefoneTextWatcher(null))
       getView()!!.editText_cellphone.addTextChangedListener(TelefoneTextWatcher(null))
        // The field named password gets the CPF mask, so its text carries separators; the query
        // below strips them with numbers() before sending.
        getView()!!.editText_password.addTextChangedListener(Mask.cpf())
        getView()!!.button_cursos_instituicao.setOnClickListener {
            clickCoursesSame()
        }
        getView()!!.button_other_city.setOnClickListener {
            // The form is not checked here; checkObject runs only after the server replies with a
            // false SUCCESS.
            consultaCandidato(getView()!!.editText_password.text.toString().numbers())
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // Removes any items already in the menu, so this screen shows an empty options menu.
        menu?.clear()
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * When checkObject returns null, the errors it set on the fields are the only feedback. The
     * back-stack entry lets Back return to this filled-in form.
     */
    private fun clickCoursesSame() {
        val curso = checkObject()
        if (curso != null) {
            activity!!.supportFragmentManager.beginTransaction().addToBackStack(CoursesFragment.TAG)
                    .replace(R.id.container, CoursesFragment(curso)).commit()
        }
    }

    /**
     * Reached only from consultaCandidato, once the server reports the candidate as not yet
     * inscribed.
     */
    private fun clickCoursesOther() {
        val curso = checkObject()
        if (curso != null) {
            activity!!.supportFragmentManager.beginTransaction().addToBackStack(FilterFragment.TAG)
                    .replace(R.id.container, FilterFragment(curso)).commit()
        }
    }

    /**
     * Runs every check instead of stopping at the first failure, so each bad field shows its error
     * at once. erro remembers whether any check failed, and any failure makes the method return
     * null.
     */
    private fun checkObject(): CBE_CANDIDATO_BOLSA_CURSO? {
            var erro = false
            val num_cpf = view!!.editText_password.text.toString()
            // The masked text is checked, while the record receives num_cpf.numbers().
            if (TextUtils.isEmpty(view!!.editText_password.text)
                    || !Validador.CPF.ehValido(num_cpf)
            ) {
                view!!.editText_password.error = "Preencha o cpf corretamente."
                erro = true
            }
            val nome = view!!.editText_name.text.toString()
            if (TextUtils.isEmpty(nome)) {
                view!!.editText_name.error = "Preenchar o nome."
                erro = true
            }
            val email = view!!.editText_email.text.toString()
            if (!Validator.isValidEmail(email)) {
                view!!.editText_email.error = "Preenchar o email corretamente."
                erro = true
            }
            val telefone = view!!.editText_phone.text.toString()
            // Empty text, a number the validator rejects or text of 13 characters or fewer fails.
            // For example, "(11) 2345-6789" has 14 characters and passes.
            if (TextUtils.isEmpty(telefone) || !Validador.TELFONE.ehValido(telefone) || telefone.length <= 13
            ) {
                if (telefone.length <= 13) {
                    view!!.editText_phone.error = "O numero do telefone deve conter 8 dígitos."
                } else {
                    view!!.editText_phone.error = "Preencha corretamente o telefone."
                }
                erro = true
            }
            val celular = view!!.editText_cellphone.text.toString()
            // This uses the same checks as the landline. "(11) 92345-6789" has 15
            // characters and passes, while an eight-digit number such as "(11) 2345-6789" has 14
            // and fails.
            if (TextUtils.isEmpty(celular) || !Validador.TELFONE.ehValido(celular) || celular.length <= 14
            ) {
                if (celular.length <= 14) {
                    view!!.editText_cellphone.error = "O numero do celular deve conter 9 dígitos."
                } else {
                    view!!.editText_cellphone.error = "Preencha corretamente o celular."
                }
                erro = true
            }

            // Each phone text is split on spaces: "(11) 92345-6789" gives "(11)" and "92345-6789",
            // and numbers() is applied to each part to fill the area-code and number arguments.
            // The landline is split the same way.
            return if (erro) null else CBE_CANDIDATO_BOLSA_CURSO(
                0,
                num_cpf.numbers(),
                null,
                candidateUser?.cpf ?: "",
                nome,
                null,
                null,
                email,
            celular.split(" ")[0].numbers(),
            celular.split(" ")[1].numbers(),
            telefone.split(" ")[0].numbers(),
            telefone.split(" ")[1].numbers()
            )

    }
    private fun start(){
        val progress = activity!!.indeterminateProgressDialog(
                message = getString(R.string.progress_loading),
                title = getString(R.string.progress_warning)
        )
        progress.setCancelable(false)
        val success = required(
                view!!.editText_password,
                view!!.editText_name,
                view!!.editText_email,
                view!!.editText_phone,
                view!!.editText_cellphone
        )
        if (!success) {
            if (progress.isShowing) {
                progress.dismiss()
            }
            return
        }
        val num_cpf = view!!.editText_password.text.toString().numbers()
        val nome = view!!.editText_name.text.toString()

        val email = view!!.editText_email.text.toString()

        val telefone = view!!.editText_phone.text.toString()

        val celular = view!!.editText_cellphone.text.toString()

        val curso = CBE_CANDIDATO_BOLSA_CURSO(
            0,
            num_cpf,
            null,
            null,
            nome,
            null,
            null,
            email,
            celular.split(" ")[0].numbers(),  // Celular_DDD
            celular.split(" ")[1].numbers(), // Celular_numero
            telefone.split(" ")[0].numbers(), //  Telefone_DDD
            telefone.split(" ")[1].numbers() //   Telefone_numero
        )
        val register = Register(
                curso,
                arrayListOf(
                        CIC_CURSO_INTERESSE_CANDIDATO(
                                modality = course?.modality!!,
                                id_course = course?.id_course!!
                        )
                )
        )
        disposables.add(Api().inscribe(register)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnError {
            activity!!.alert(message = getString(R.string.text_error_conection)).show()
            if (progress.isShowing) {
                progress.dismiss()
            }
        }
            .subscribe({
                when {
                    it.has(ERROR) -> {
                        activity!!.alert(
                            message = it[ERROR].asString,
                            title = getString(R.string.progress_warning)
                        ).show()
                    }
                    it.has(EXCEPTION) -> {
                        activity!!.alert(message = it[EXCEPTION].asString).show()
                        fragmentManager!!.popBackStack()
                    }
                    it.has(CANDIDATO) -> {
                        val candidate = it.getAsJsonObject(CANDIDATO)
                        if (candidate.has("CBE_ID_CANDIDATO_BOLSA_ESTUDO")){
                            val id= candidate.get("CBE_ID_CANDIDATO_BOLSA_ESTUDO").asLong
                            val bundle = Bundle()
                            bundle.putBoolean("screen_new_inscription", true)
                            bundle.putLong("id", id)
                            val fragment = InscribeFragment()
                            fragment.arguments = bundle
                            activity!!.supportFragmentManager.beginTransaction()
                                    .replace(R.id.container, fragment).commit()
                        }
                    }

                }
                if (progress.isShowing) {
                    progress.dismiss()
                }
            }, {
                // errors are already reported in doOnError
            }))
    }

    /**
     * Asks the server whether the given digits belong to a candidate who is already inscribed, and
     * routes on the reply.
     */
    private fun consultaCandidato(num_cpf:String){
        val progress = activity!!.indeterminateProgressDialog(
                message = getString(R.string.progress_loading),
                title = getString(R.string.progress_warning)
        )
        // Both the reply handler and doOnError dismiss the dialog, so it stays up until the
        // request finishes one way or the other.
        progress.setCancelable(false)
        disposables.add(Api().consultarDadosCandidato(num_cpf)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError {
                    activity!!.alert(message = getString(R.string.text_error_conection)).show()
                    if (progress.isShowing) {
                        progress.dismiss()
                    }
                }
                .subscribe({
                    // Keys are tested in this order, so a reply holding both ERROR and SUCCESS
                    // shows only the error alert. A reply with none of the three keys just closes
                    // the dialog.
                    when {
                        it.has(ERROR) -> {
                            activity!!.alert(
                                    message = it[ERROR].asString,
                                    title = getString(R.string.progress_warning)
                            ).show()
                        }
                        it.has(EXCEPTION) -> {
                            activity!!.alert(message = it[EXCEPTION].asString).show()
                            // After showing the exception text, the handler leaves this form by
                            // popping the back stack.
                            fragmentManager!!.popBackStack()
                        }
                        it.has(SUCCESS) -> {
                            // True marks the identity field and also shows an alert. False calls
                            // clickCoursesOther, which can still stop on field errors without
                            // navigating.
                            if (it.get(SUCCESS).asBoolean) {
                                view!!.editText_password.error = "Este candidato já está inscrito."
                                activity!!.alert(
                                        message = "Este candidato já está inscrito."
                                ).show()

                            } else clickCoursesOther()
                        }
                    }
                    // Runs after every branch, including the one that has just committed the
                    // FilterFragment transaction.
                    if (progress.isShowing) {
                        progress.dismiss()
                    }
                }, {
                    // errors are already reported in doOnError
                }))
    }


    companion object {
        /**
         * Used as the fragment's name, the same way CoursesFragment.TAG and FilterFragment.TAG
         * name the back-stack entries pushed here.
         */
        val TAG = "new-incription-fragment"
        val REQUEST_CODE = 99
    }
}
