/*
 * Collects a CPF plus either an email or a phone number, checks them locally and, when both pass,
 * asks the API to validate the recovery request. onViewCreated wires a click handler that sets the
 * error, email and celular fields. requestValidate then shows a non-cancelable progress dialog,
 * runs the call on the io scheduler and handles the JSON reply on the main thread. A "Success"
 * result replaces this fragment with RecoverySecondFragment, carrying the CPF; other replies are
 * shown in alerts.
 */
package br.com.dorvaza.money.feature.recover_password

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import br.com.concretesolutions.canarinho.validator.ValidadorCPF
import br.com.concretesolutions.canarinho.validator.ValidadorTelefone
import br.com.dorvaza.money.R
import br.com.dorvaza.money.model.ValidateRecovery
import br.com.dorvaza.money.request.Api
import br.com.dorvaza.money.util.ERROR
import br.com.dorvaza.money.util.Mask
import br.com.dorvaza.money.util.RESULT
import br.com.dorvaza.money.util.Validator
import br.com.dorvaza.money.util.numbers

import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.alert
import org.jetbrains.anko.indeterminateProgressDialog

class RecoveryFirstFragment : Fragment() {

    /**
     * Reset at the start of each click and set by any failed check; a request goes out only when
     * it stays false.
     */
    var error = false
    var email = ""
    var celular = ""

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_recovery_first, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Despite its id, editText_password is the CPF input, and its text is what ValidadorCPF
        // checks on click.
        getView().findViewById<EditText>(R.id.editText_password).addTextChangedListener(Mask.cpf())
        getView().findViewById<Button>(R.id.button_salvar).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val cpf = getView().findViewById<EditText>(R.id.editText_password).text.toString()
                val emailOrCelular = getView().findViewById<EditText>(R.id.editText_celular_email).text.toString()
                error = false
                if (!ValidadorCPF.CPF.ehValido(cpf)) {
                    getView().findViewById<EditText>(R.id.editText_password).error = this@RecoveryFirstFragment.getString(R.string.text_error_invalid_cpf)
                    error = true
                }
                // Email is tried first: input that is a valid email is sent as email with celular
                // blank, and otherwise it must be a valid phone number. So exactly one of the two
                // is non-empty when a request is sent.
                if (Validator.isValidEmail(emailOrCelular)) {
                    email = getView().findViewById<EditText>(R.id.editText_celular_email).text.toString()
                    celular = ""
                } else if (ValidadorTelefone.TELFONE.ehValido(emailOrCelular)) {
                    celular = getView().findViewById<EditText>(R.id.editText_celular_email).text.toString()
                    email = ""
                } else {
                    error = true
                    getView().findViewById<EditText>(R.id.editText_celular_email).error = this@RecoveryFirstFragment.getString(R.string.text_error_invalid_emailornumero)
                }
                if (!error)
                    requestValidate(cpf, email, celular)
            }
        })
    }

    fun requestValidate(cpf: String, email: String, celular: String) {

        val progressWarning = getString(R.string.progress_warning)
        val progressLoading = getString(R.string.progress_loading)
        
        val progress = activity.indeterminateProgressDialog(progressLoading, progressWarning)
        // Non-cancelable so the user can't dismiss it while the request is running; each outcome
        // path below dismisses it.
        progress.setCancelable(false)

        // The numbers() form of the CPF is what the API receives and what is handed to the next
        // step.
        val cpf_numbers = cpf.numbers()

        Api().validateRecovery(cpf_numbers, email, celular)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError {
                    activity.alert(getString(R.string.text_error_conection)).show()
                    if (progress.isShowing)
                        progress.dismiss()
                }.subscribe({
            // An ERROR key takes priority; its text is shown with progressWarning as the alert
            // title.
            if (it.has(ERROR))
                activity.alert(it.get(ERROR).asString, progressWarning).show()
            else if (it.has(RESULT)) {

                // A primitive result signals success; an object carries a message to show
                if (it.get(RESULT).isJsonPrimitive) {
                    // Any other primitive value only leads to the dialog being dismissed below.
                    if (it.get(RESULT).asString == "Success") {
                        val recoverySecondFragment = RecoverySecondFragment()
                        val bundle = Bundle()
                        bundle.putString("cpf", cpf_numbers)
                        recoverySecondFragment.arguments = bundle
                        fragmentManager.beginTransaction().replace(R.id.container, recoverySecondFragment).commit()
                    }
                } else {
                    val gson = Gson()
                    val response = gson.fromJson(it.get(RESULT), ValidateRecovery::class.java)
                    activity.alert(response.msg, progressWarning).show()
                }
            }

            // Runs after every successful reply, including the one that swaps in the next
            // fragment, so the dialog never outlives the request.
            if (progress.isShowing)
                progress.dismiss()
        }, { })

    }


}
