/*
 * Screen for a first access, where the user types a password alongside the CPF, e-mail, cellphone
 * and phone passed in the launching intent. After creation it copies those extras into fields and
 * wires the continue button. That button sends all five values to the presenter. The contract
 * callbacks then show a field error or open home, and the lifecycle hooks report timings to the
 * Firebase Performance start trace.
 */
package br.com.dorvaza.money.login.activities

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.view.View
import android.widget.Button

import br.com.dorvaza.money.R
import br.com.dorvaza.money.bases.BaseMvp
import br.com.dorvaza.money.feature.HomeActivity
import br.com.dorvaza.money.login.contracts.AccessFirstContract
import br.com.dorvaza.money.login.presenters.AccessFirstPresenter

import com.google.firebase.perf.metrics.AppStartTrace

class FirstAccessActivity : BaseMvp<AccessFirstContract.View, AccessFirstContract.Presenter>(), AccessFirstContract.View, View.OnClickListener {

    /**
     * All four are lateinit and assigned only in getExtras, so they must be filled before the
     * continue button is clicked.
     */
    lateinit var mCPF: String
    lateinit var mEmail: String
    lateinit var mCellphone: String
    lateinit var mPhone: String

    override var mPresenter: AccessFirstContract.Presenter = AccessFirstPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        AppStartTrace.setLauncherActivityOnCreateTime("br.com.dorvaza.money.login.activities.FirstAccessActivity")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_access_first)
    }

    /**
     * getExtras runs here, after setContentView, so the fields are filled before the listener can
     * fire.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        getExtras()
        setupListener()
    }

    /**
     * Expects all four string extras on the launching intent.
     */
    override fun getExtras() {
        mCPF = intent.getStringExtra("put_cpf")
        mEmail = intent.getStringExtra("put_email")
        mCellphone = intent.getStringExtra("put_cellphone")
        mPhone = intent.getStringExtra("put_phone")
    }

    private fun setupListener() {
        findViewById<Button>(R.id.button_continue).setOnClickListener(this)
    }

    override fun inputPasswordError(error: Int) {
        findViewById<TextInputEditText>(R.id.editText_password).error = getString(error)
    }

    override fun navigationHome() {
        runActivity(HomeActivity::class) {
            // NEW_TASK with CLEAR_TASK drops this screen from the back stack once home opens.
            it.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.button_continue -> {
                mPresenter.enter(
                    mCPF,
                    mEmail,
                    mCellphone,
                    mPhone,
                    findViewById<TextInputEditText>(R.id.editText_password).text.toString()
                )
            }
        }
    }

    override fun onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("br.com.dorvaza.money.login.activities.FirstAccessActivity")
        super.onResume()
    }

    override fun onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("br.com.dorvaza.money.login.activities.FirstAccessActivity")
        super.onStart()
    }
}
