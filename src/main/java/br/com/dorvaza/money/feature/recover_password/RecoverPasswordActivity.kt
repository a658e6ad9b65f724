/*
 * Hosts the password-recovery flow. It sets its layout, installs the toolbar as the action bar
 * with an up arrow, and places the first recovery step in R.id.container. Later steps replace that
 * container from the fragments themselves. The onCreate, onStart and onResume hooks report their
 * times to Firebase Performance's AppStartTrace before calling super.
 */
package br.com.dorvaza.money.feature.recover_password

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v7.widget.Toolbar

import br.com.dorvaza.money.R
import br.com.dorvaza.money.feature.base.MoneyActivity

import com.google.firebase.perf.metrics.AppStartTrace

class RecoverPasswordActivity : MoneyActivity() {

    private var progress: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Recorded before super so the timestamp marks entry into onCreate rather than its end.
        AppStartTrace.setLauncherActivityOnCreateTime("br.com.dorvaza.money.feature.recover_password.RecoverPasswordActivity")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recover_password)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // This runs after the toolbar is set. On recreation the restored step stays in place.
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction().replace(R.id.container, RecoveryFirstFragment()).commit()
    }

    /**
     * Treats the up arrow as a back press and returns true to mark the navigation as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("br.com.dorvaza.money.feature.recover_password.RecoverPasswordActivity")
        super.onResume()
    }

    override fun onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("br.com.dorvaza.money.feature.recover_password.RecoverPasswordActivity")
        super.onStart()
    }


}
