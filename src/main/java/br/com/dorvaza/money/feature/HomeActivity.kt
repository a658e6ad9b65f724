/*
 * Acts as the launcher screen. It puts the dashboard fragment in its container, subscribes to the
 * push topic, and asks for contact permissions on newer Android. Its toolbar menu shows a badge
 * with the number of stored notifications, and its items open the notification, contact-us and
 * help screens. Startup timestamps are recorded in onCreate, onStart and onResume for the app
 * start trace.
 */
package br.com.dorvaza.money.feature

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View

import br.com.dorvaza.money.R
import br.com.dorvaza.money.feature.base.MoneyActivity
import br.com.dorvaza.money.feature.contact_us.ContactUsActivity
import br.com.dorvaza.money.feature.dashboard.DashboardFragment
import br.com.dorvaza.money.feature.help.HelpActivity
import br.com.dorvaza.money.notification.activity.NotificationActivity
import br.com.dorvaza.money.notification.model.Notification
import br.com.dorvaza.money.util.PermissionUtil
import br.com.dorvaza.money.view.BadgeDrawable

import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.perf.metrics.AppStartTrace

import io.realm.Realm

class HomeActivity : MoneyActivity() {
    val WELCOME = "welcome"


    override fun onCreate(savedInstanceState: Bundle?) {
        // The timestamp is taken before super so the trace covers the whole creation of the
        // launcher activity.
        AppStartTrace.setLauncherActivityOnCreateTime("br.com.dorvaza.money.feature.HomeActivity")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // Every install joins the "ALL" topic, so messages sent to that topic reach this device.
        FirebaseMessaging.getInstance().subscribeToTopic("ALL")
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)

        // Replacing rather than adding keeps a single dashboard fragment in the container.
        supportFragmentManager.beginTransaction()
                .replace(R.id.container, DashboardFragment())
                .commit()

        permissionsContact()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == PermissionUtil.REQUEST_CODE_PERMS) {
            if (!grantResults.isEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            } else {

            }
        }
    }

    /**
     * Verifica a permissões de acessar os contatos
     */
    private fun permissionsContact() {
        // Contact permissions are asked for at runtime only from Android M on; older versions
        // grant them at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionUtil.hasPermissions(this,
                            Manifest.permission.READ_CONTACTS,
                            Manifest.permission.WRITE_CONTACTS)) {
                PermissionUtil.request(this, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
            }
        }
    }

    /**
     * Cria o menu
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_dashboard, menu)

        // The badge counts every stored notification, and the Realm opened for the count is closed
        // right after.
        val realm = Realm.getDefaultInstance()
        val notificationCount = realm.where(Notification::class.java)
                .findAll().size
        realm.close()

        val item = menu?.findItem(R.id.action_notification)
        // The notification item's icon must be a LayerDrawable that holds an ic_badge layer.
        val icon = item?.icon as LayerDrawable
        // The count goes in as text, so three notifications show "3".
        setBadgeCount(this, icon, notificationCount.toString())

        return true
    }

    /**
     * Cria Menu ao clocar no botão
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Refills only a menu that a screen cleared; the list screens look up search in it.
        if (menu.size() == 0)
            menuInflater.inflate(R.menu.menu_dashboard, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Trata eventos do menu superior
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Each item handled here opens its screen and returns true; any other item goes to the
        // default handling.
        when (item?.itemId) {
            R.id.action_notification -> {
                startActivity(Intent(this, NotificationActivity::class.java))
                return true
            }

            R.id.action_contact -> {
                startActivity(Intent(this, ContactUsActivity::class.java))
                return true
            }

            R.id.action_help -> {
                startActivity(Intent(this, HelpActivity::class.java))
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Atualiza ao quantidade de notificações
     */
    private fun setBadgeCount(context: Context, icon: LayerDrawable, count: String) {
        val badge: BadgeDrawable

        // Reuse drawable if possible
        val reuse = icon.findDrawableByLayerId(R.id.ic_badge)
        // An existing badge layer is reused only when it is already a BadgeDrawable; otherwise a
        // new one is made.
        if (reuse != null && reuse is BadgeDrawable) {
            badge = reuse
        } else {
            badge = BadgeDrawable(context)
        }
        badge.setCount(count)
        // Mutating first keeps the badge change from spreading to other uses of the same icon
        // state.
        icon.mutate()
        icon.setDrawableByLayerId(R.id.ic_badge, badge)
    }

    override fun onResume() {
        // Records the resume moment for the launcher app start trace before the normal resume
        // work.
        AppStartTrace.setLauncherActivityOnResumeTime("br.com.dorvaza.money.feature.HomeActivity")
        super.onResume()
    }

    override fun onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("br.com.dorvaza.money.feature.HomeActivity")
        super.onStart()
    }
}
