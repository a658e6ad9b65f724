/*
 * Contact screen that fills two text views from HTML string resources. Tapping the first opens a
 * send chooser with a preset email recipient, and tapping the second opens the dialer with a
 * preset number. Each lifecycle callback reports its time to Firebase Performance's AppStartTrace
 * under this activity's class name before calling super. The action bar's home button finishes the
 * activity.
 */
package br.com.dorvaza.money.feature.contact_us

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import br.com.dorvaza.money.R
import br.com.dorvaza.money.feature.base.MoneyActivity
import br.com.dorvaza.money.util.customTextHtml

import com.google.firebase.perf.metrics.AppStartTrace

import kotlinx.android.synthetic.main.activity_contact_us.*

class ContactUsActivity : MoneyActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Recorded before super so the time marks the start of creation.
        AppStartTrace.setLauncherActivityOnCreateTime("br.com.dorvaza.money.feature.contact_us.ContactUsActivity")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_us)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // This is done in onPostCreate, after onCreate has set the layout that contains toolbar.
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        textView.text = customTextHtml(resources, R.string.text_contact_us)
        textView.setOnClickListener {

            val shareIntent = Intent(Intent.ACTION_SEND)

            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@contact.example"))

            // The chooser lets the user pick any app that handles a text/plain send.
            startActivity(Intent.createChooser(shareIntent, ""))

        }

        textView21.text = customTextHtml(resources, R.string.text_contact_us_2)
        textView21.setOnClickListener {

            // ACTION_DIAL only fills in the number; the user still has to place the call.
            val action = Intent(Intent.ACTION_DIAL)
            action.data = Uri.parse("tel:5550100")

            startActivity(action)

        }

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {

        menuInflater.inflate(R.menu.menu_clean, menu)
        return super.onCreateOptionsMenu(menu)

    }


    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        if (item?.itemId == android.R.id.home){
            // Closes this activity and returns to the screen that launched it.
            finish()
        }

        return super.onOptionsItemSelected(item)

    }

    override fun onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("br.com.dorvaza.money.feature.contact_us.ContactUsActivity")
        super.onResume()
    }

    override fun onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("br.com.dorvaza.money.feature.contact_us.ContactUsActivity")
        super.onStart()
    }

}
