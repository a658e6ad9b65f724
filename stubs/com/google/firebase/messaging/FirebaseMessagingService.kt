// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): a plain Service whose onMessageReceived does nothing until overridden; not the real library.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {
    open fun onMessageReceived(remoteMessage: RemoteMessage?) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
