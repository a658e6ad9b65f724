/*
 * Second step of password recovery, for the CPF passed in the fragment arguments. One button
 * checks the new password and sends it through the Api change call. The other asks the Api to send
 * a recovery e-mail. Both requests share one pattern: a progress dialog the user cannot cancel,
 * network work on the IO scheduler and handling on the main thread. The reply is read from its
 * ERROR or RESULT key, a success alert leads to LoginActivity, and the dialog is dismissed on
 * every path.
 */
package br.com.dorvaza.money.feature.recover_password

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import br.com.dorvaza.money.R
import br.com.dorvaza.money.login.activities.LoginActivity
import br.com.dorvaza.money.request.Api
import br.com.dorvaza.money.util.ERROR
import br.com.dorvaza.money.util.RESULT
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.alert
import org.jetbrains.anko.indeterminateProgressDialog

class RecoverySecondFragment : Fragment() {
    /**
     * Validation flag for the save button; it is set only when the password is empty, and only the
     * save path reads it.
     */
    var error = false
    var cpf = ""

    override fun onCreateView(
            inflater: LayoutInflater?,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The "cpf" argument is required; the double-bang throws if the fragment is created
        // without it.
        cpf = arguments!!.getString("cpf")!!
        return inflater?.inflate(R.layout.fragment_recovery_second, container, false)
    }

    override fun onViewCreated(
            view: View?,
            savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        getView()!!.findViewById<Button>(R.id.button_salvar).setOnClickListener {

            // Reset on every click, so an earlier empty-password attempt does not block a later
            // filled-in one.
            error = false
            val password = getView()!!.findViewById<EditText>(R.id.editText_password).text.toString()

            // Emptiness is the only check, so a password of "  " (two spaces) still reaches save.
            if (password.isEmpty()) {
                error = true
                getView()!!.findViewById<EditText>(R.id.editText_password).error = getString(R.string.text_error_password_empty)
            }
            if (!error){
             save(cpf, password)
            }
        }
        // The e-mail request needs only the CPF; the password field is not read.
        getView()!!.findViewById<Button>(R.id.button_enviar).setOnClickListener {
            send(cpf)
        }
    }

    private fun save(cpf: String, password : String) {
        val progressWarning = getString(R.string.progress_warning)
        val progressLoading = getString(R.string.progress_loading)
        // Made non-cancelable so it stays up until the error or success handler below dismisses
        // it.
        val progress = activity!!.indeterminateProgressDialog(progressLoading, progressWarning)
        progress.setCancelable(false)
        Api().changePassword(cpf, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError({
                    // doOnError runs before the empty error consumer passed to subscribe, so all
                    // failure feedback and dialog cleanup happen here.
                    activity!!.alert(getString(R.string.text_error_conection), null).show()
                    if (progress.isShowing) {
                        progress.dismiss()
                    }
                })
                .subscribe({ jsonObject ->
                    if (jsonObject.has(ERROR)) {
                        // An ERROR key wins over RESULT; a reply with neither key shows no alert,
                        // but the dialog is still dismissed below.
                        activity!!.alert(jsonObject.get(ERROR).asString, progressWarning).show()
                    } else if (jsonObject.has(RESULT)) {
                        // Only the exact lowercase string "success" counts as a changed password;
                        // any other RESULT value takes the failure alert.
                        if (jsonObject.get(RESULT).asString=="success") {

                            val builder = activity!!.alert("Senha alterada com sucesso",progressWarning)
                            builder.positiveButton("Ok") {

                                // LoginActivity is started from the alert's Ok button; the current
                                // activity is not finished here.
                                startActivity(Intent(activity, LoginActivity::class.java))
                            }

                            builder.show()

                            } else {
                            activity!!.alert("Erro ao salvar senha", progressWarning).show()
                        }
                    }
                    // Reached after any success-path alert, so the progress dialog closes whatever
                    // the reply contained.
                    if (progress.isShowing) {
                        progress.dismiss()
                    }
                }, { })

    }

    /**
     * Follows the same flow as save, but calls sendPassword with only the CPF.
     */
    fun send(cpf : String) {
        val progressWarning = getString(R.string.progress_warning)
        val progressLoading = getString(R.string.progress_loading)
        val progress = activity!!.indeterminateProgressDialog(progressLoading, progressWarning)
        progress.setCancelable(false)
        Api().sendPassword(cpf)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError {
                    activity!!.alert(getString(R.string.text_error_conection), null).show()
                    if (progress.isShowing) {
                        progress.dismiss()
                    }
                }
                .subscribe({ jsonObject ->
                    if (jsonObject.has(ERROR)) {
                        activity!!.alert(jsonObject.get(ERROR).asString, progressWarning).show()
                    } else if (jsonObject.has(RESULT)) {
                        // Here the success value is compared as "Success" with a capital S.
                        if (jsonObject.get(RESULT).asString=="Success") {

                            val builder = activity!!.alert("E-mail enviado com sucesso",progressWarning)
                            builder.positiveButton("Ok") {

                                startActivity(Intent(activity, LoginActivity::class.java))
                            }

                            builder.show()

                        } else {
                            activity!!.alert("Falha ao enviar e-mail", progressWarning).show()
                        }
                    }
                    if (progress.isShowing) {
                        progress.dismiss()
                    }
                }, { })

    }
}
