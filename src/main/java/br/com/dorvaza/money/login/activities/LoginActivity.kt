/*
 * Entry screen that asks a yes-or-no question through two buttons, which open ScholarshipActivity
 * or ScholarshipNoActivity. After creation it wires both buttons and then hands the saved state to
 * the presenter's init. navigationHome is a separate contract callback that opens home. The
 * lifecycle hooks report timings to the Firebase Performance start trace.
 */
package br.com.dorvaza.money.login.activities

import android.os.Bundle
import android.view.View
import android.widget.Button

import br.com.dorvaza.money.R
import br.com.dorvaza.money.bases.BaseMvp
import br.com.dorvaza.money.feature.HomeActivity
import br.com.dorvaza.money.login.contracts.LoginContract
import br.com.dorvaza.money.login.presenters.LoginPresenter

import com.google.firebase.perf.metrics.AppStartTrace

class LoginActivity : BaseMvp<LoginContract.View, LoginContract.Presenter>(), LoginContract.View, View.OnClickListener {

    override var mPresenter: LoginContract.Presenter = LoginPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        AppStartTrace.setLauncherActivityOnCreateTime("br.com.dorvaza.money.login.activities.LoginActivity")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        setupListener()
        // Listeners are set first, so the buttons already respond when init runs;
        // savedInstanceState is null on a fresh launch.
        mPresenter.init(savedInstanceState)
    }

    private fun setupListener() {
        findViewById<Button>(R.id.button_yes).setOnClickListener(this)
        findViewById<Button>(R.id.button_no).setOnClickListener(this)
    }

    override fun navigationHome() {
        // Unlike the two scholarship screens, home is opened with true as the second argument.
        runActivity(HomeActivity::class, true)
    }

    override fun navigationNo() {
        runActivity(ScholarshipNoActivity::class, false)
    }

    override fun navigationYes() {
        runActivity(ScholarshipActivity::class, false)
    }

    override fun onClick(v: View?) {
        // A null view or an unknown id matches no branch and does nothing.
        when(v?.id) {
            R.id.button_yes -> {
                navigationYes()
            }
            R.id.button_no -> {
                navigationNo()
            }
        }
    }

    override fun onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("br.com.dorvaza.money.login.activities.LoginActivity")
        super.onResume()
    }

    override fun onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("br.com.dorvaza.money.login.activities.LoginActivity")
        super.onStart()
    }
}
