/*
 * Overrides the token refresh callback, only delegating to the superclass.
 */
package br.com.dorvaza.money.service

open class FirebaseInstanceIdService : com.google.firebase.iid.FirebaseInstanceIdService() {
    override fun onTokenRefresh() {
        super.onTokenRefresh()

    }


}
