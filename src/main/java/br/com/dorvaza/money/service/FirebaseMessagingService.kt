/*
 * Handles incoming Firebase data messages by reading the title and message entries and storing
 * them as a new Notification row in the default Realm. It then posts a system notification that
 * opens NotificationActivity when tapped. The Realm write finishes and the instance is closed
 * before the notification is posted.
 */
package br.com.dorvaza.money.service

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.support.v4.app.NotificationCompat
import android.support.v4.app.TaskStackBuilder
import br.com.dorvaza.money.R
import br.com.dorvaza.money.notification.activity.NotificationActivity
import br.com.dorvaza.money.notification.model.Notification
import com.google.firebase.messaging.RemoteMessage
import io.realm.Realm

class FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)
        // A null message is ignored, and missing keys yield null values that are stored and shown
        // unchanged.
        remoteMessage?.let {
            val title = it.data["title"]
            val message = it.data["message"]
            // getDefaultInstance opens a thread-bound Realm reference, which close() below
            // releases.
            val realm = Realm.getDefaultInstance()
            // executeTransaction runs the block synchronously and commits, or cancels the
            // transaction if the block throws.
            realm.executeTransaction {
                // next id is one above the highest stored id, starting at 1
                val id: Long =
                    it.where(Notification::class.java).max(Notification::id.name)?.toLong()
                        ?.plus(1) ?: 1
                // For example, stored ids 1 to 4 give a max of 4, so the new row gets id 5. An
                // empty table returns a null max, so the id falls back to 1.
                val notification = Notification()
                notification.id = id
                notification.title = title
                notification.message = message
                notification.time = System.currentTimeMillis()
                it.insertOrUpdate(notification)
            }
            realm.close()
            // Runs after close(), so only the extracted strings are used here, never a Realm
            // object.
            notification(title, message)
        }
    }

    private fun notification(title: String?, message: String?) {
        val builder: NotificationCompat.Builder =
            NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(title)
                .setContentText(message)
        // The pattern waits 1000 ms, then alternates vibrating and pausing for 1000 ms each.
        builder.setVibrate(longArrayOf(1000, 1000, 1000, 1000, 1000))
        builder.setLights(Color.RED, 3000, 3000)
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        val resultIntent =
            Intent(this, NotificationActivity::class.java)
        val stackBuilder: TaskStackBuilder =
            TaskStackBuilder.create(this)
        // Without addParentStack, the back stack opened by the tap holds only
        // NotificationActivity.
        stackBuilder.addNextIntent(resultIntent)
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent and refreshes its
        // extras.
        val resultPendingIntent: PendingIntent =
            stackBuilder.getPendingIntent(
                0,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        builder.setContentIntent(resultPendingIntent)
        val notificationManager =
            getSystemService(
                Context.NOTIFICATION_SERVICE
            ) as NotificationManager
        // The fixed id 1 makes each new message replace the shown notification instead of
        // stacking.
        notificationManager.notify(1, builder.build())
    }


}
