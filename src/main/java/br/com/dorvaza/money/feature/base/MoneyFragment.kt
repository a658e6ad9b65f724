package br.com.dorvaza.money.feature.base

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v4.app.Fragment

import br.com.dorvaza.money.model.CandidateUser

import io.realm.Realm

/**
 * Base fragment that holds an open Realm and the logged CandidateUser for subclasses, like
 * MoneyActivity does for activities.
 */
open class MoneyFragment : Fragment() {

    // @JvmField, so the fields do not clash with getRealm() and getCandidateUser() on the JVM.
    @JvmField
    protected var realm: Realm? = null
    @JvmField
    protected var candidateUser: CandidateUser? = null

    protected var progress: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // candidateUser stays null when no user is marked logged.
        this.realm = Realm.getDefaultInstance()
        this.candidateUser = this.realm?.where(CandidateUser::class.java)?.equalTo("logged", true)?.findFirst()
    }

    override fun onDestroy() {
        super.onDestroy()
        this.realm?.close()
        this.realm = null
    }

    fun getRealm() = realm

    fun getCandidateUser() = candidateUser
}
