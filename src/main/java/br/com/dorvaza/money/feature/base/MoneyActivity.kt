/*
 * Base activity that keeps one Realm instance open from onCreate until onDestroy. In onCreate it
 * also loads the CandidateUser whose logged field is true, so subclasses can read realm and
 * candidateUser after calling super.onCreate.
 */
package br.com.dorvaza.money.feature.base

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem

import br.com.dorvaza.money.R
import br.com.dorvaza.money.model.CandidateUser

import io.realm.Realm

open class MoneyActivity : AppCompatActivity() {

    protected var realm: Realm? = null
    protected var candidateUser: CandidateUser? = null

    companion object {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadDataBase()
        // This is null when Realm is not open or when no stored user has logged set to true.
        this.candidateUser = this.realm?.where(CandidateUser::class.java)?.equalTo("logged", true)?.findFirst()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        // Reopens Realm only if it was closed; otherwise the existing instance is kept.
        loadDataBase()
        supportActionBar?.setIcon(R.drawable.ic_action_name)
        supportActionBar?.title = ""
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        this.killDataBase()
    }

    private fun loadDataBase() {

        // The null check lets onCreate and onResume both call this without opening a second
        // instance.
        if (this.realm == null) {
            this.realm = Realm.getDefaultInstance()
        }

    }

    private fun killDataBase() {

        if (this.realm != null) {
            this.realm?.close()
            // Setting the field to null after closing lets a later loadDataBase open a fresh
            // instance.
            this.realm = null
        }

    }

}
