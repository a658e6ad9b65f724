/*
 * Sets up the process at startup: it stores the application context in a static field and starts
 * vector compatibility, Crashlytics and Joda-Time. It then configures Realm with a versioned
 * schema and migration and opens a shared instance. MultiDex is installed when the base context is
 * attached, before onCreate runs.
 */
package br.com.dorvaza.money.feature

import android.content.Context
import android.support.multidex.MultiDex
import android.support.multidex.MultiDexApplication
import android.support.v7.app.AppCompatDelegate

import br.com.dorvaza.money.helpers.realmInstance
import br.com.dorvaza.money.model.Migration

import com.crashlytics.android.Crashlytics

import io.fabric.sdk.android.Fabric
import io.realm.Realm
import io.realm.RealmConfiguration

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

import net.danlew.android.joda.JodaTimeAndroid

class ApplicationController : MultiDexApplication() {
    /**
     * Raising this number makes Realm run Migration on databases stored under a lower version.
     */
    private val REALM_VERSION = 6L

    override fun onCreate() {
        super.onCreate()

        context = applicationContext
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        Fabric.with(this, Crashlytics())
        JodaTimeAndroid.init(this)

        configureRealm()
    }

    override fun attachBaseContext(context: Context) {
        super.attachBaseContext(context)
        MultiDex.install(this)
    }

    /**
     * Responsável por configurar o banco de dados
     */
    private fun configureRealm() {
        Realm.init(this)
        Realm.setDefaultConfiguration(RealmConfiguration.Builder()
                .schemaVersion(REALM_VERSION)
                .migration(Migration())
                .build())

        // This runs after setDefaultConfiguration, so the shared instance uses the versioned
        // schema.
        realmInstance = Realm.getDefaultInstance()
    }

    companion object {
        /**
         * The context is exposed to Java as a static field and method, and stays null until
         * onCreate has run.
         */
        @JvmField
        var context: Context? = null

        @JvmStatic
        fun getGlobalContext() = context
    }
}
