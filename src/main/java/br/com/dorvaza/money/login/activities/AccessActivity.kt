/*
 * Screen where a returning user types a password for a CPF received from the launching intent. Its
 * lifecycle hooks report timings to the Firebase Performance start trace. After creation it reads
 * that extra and wires the click handlers. The continue button hands the CPF and the typed
 * password to the presenter, and the contract callbacks show a field error, prompt an update
 * through the Play Store or jump to home.
 */
package br.com.dorvaza.money.login.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.view.View
import android.widget.Button
import android.widget.TextView

import br.com.dorvaza.money.R
import br.com.dorvaza.money.bases.BaseMvp
import br.com.dorvaza.money.feature.HomeActivity
import br.com.dorvaza.money.feature.recover_password.RecoverPasswordActivity
import br.com.dorvaza.money.login.contracts.AccessContract
import br.com.dorvaza.money.login.presenters.AccessPresenter

import com.google.firebase.perf.metrics.AppStartTrace

import me.drakeet.materialdialog.MaterialDialog

class AccessActivity : BaseMvp<AccessContract.View, AccessContract.Presenter>(), AccessContract.View, View.OnClickListener {

    /**
     * Assigned only in getExtras; it is lateinit, so reading it before then throws.
     */
    lateinit var mCPF: String
    override var mPresenter: AccessContract.Presenter =
        AccessPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        AppStartTrace.setLauncherActivityOnCreateTime("br.com.dorvaza.money.login.activities.AccessActivity")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_access)
    }

    /**
     * Runs after setContentView in onCreate, so findViewById finds the layout's views, and before
     * any click can read mCPF.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        getExtras()
        setupListener()
    }

    override fun getExtras() {
        // Expects the launching intent to carry a "put_cpf" string extra.
        mCPF = intent.getStringExtra("put_cpf")
    }

    private fun setupListener() {
        findViewById<Button>(R.id.button_continue).setOnClickListener(this)
        findViewById<TextView>(R.id.textView_forgot_password).setOnClickListener(this)
    }

    override fun inputPasswordError(error: Int) {
        findViewById<TextInputEditText>(R.id.editText_password).error = getString(error)
    }

    override fun updateApp() {
        // Touching outside the dialog does not dismiss it.
        MaterialDialog(this).setTitle("Nova versão do APP")
            .setMessage("Está disponível a nova versão do E+B Money, clique no botão abaixo para realizar a atualização")
            .setCanceledOnTouchOutside(false)
            .setPositiveButton("Atualizar") {
                // Opens the store listing for this app, built from the packageName at runtime.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=${packageName}")))
            }
            .show()
    }

    override fun navigationHome() {
        runActivity(HomeActivity::class) {
            // Clearing the task removes this screen and everything beneath it, so Back from home
            // does not return here.
            it.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.button_continue -> {
                mPresenter.enter(mCPF, findViewById<TextInputEditText>(R.id.editText_password).text.toString())
            }
            R.id.textView_forgot_password -> {
                runActivity(RecoverPasswordActivity::class)
            }
        }
    }

    override fun onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("br.com.dorvaza.money.login.activities.AccessActivity")
        super.onResume()
    }

    override fun onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("br.com.dorvaza.money.login.activities.AccessActivity")
        super.onStart()
    }
}
