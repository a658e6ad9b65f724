// Stand-in for Firebase Instance ID (com.google.firebase.iid): a plain Service whose onTokenRefresh does nothing; not the real library.
package com.google.firebase.iid

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseInstanceIdService : Service() {
    open fun onTokenRefresh() {}

    override fun onBind(intent: Intent?): IBinder? = null
}
