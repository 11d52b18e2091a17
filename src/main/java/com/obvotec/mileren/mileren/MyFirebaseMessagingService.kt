/*
 * Handles incoming push messages: each one is saved as a Module record through RealmStore, then
 * shown as a system notification that opens StartupActivity. onMessageReceived builds the record
 * and writes its key and id into the message's data map. It then passes that same map to
 * showNotification, which reads "prime" and "id" back out, so both steps share one id.
 * showNotification must only run after those two keys are present.
 */
package com.obvotec.mileren.mileren

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationCompat
import com.obvotec.mileren.mileren.StartUpActivity.StartupActivity
import com.obvotec.mileren.mileren.model.Module
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.util.Date

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Refreshed from the context on every message and used as the notification group key, so all
     * of this app's notifications group together.
     */
    private var packageName: String = ""

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        remoteMessage!!.notification
        val data = remoteMessage.data
        // Local time at one-second resolution, so two messages in the same second get the same
        // date string.
        val receivedDate: String = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
        packageName = baseContext.packageName

        val module = Module()
        module.updateDescription(remoteMessage.data["message"])
        module.updateSubtitle(receivedDate)
        // Keeps only the low 28 bits of the clock so the id is a non-negative Int; the largest
        // value is 268435455 ms, so ids repeat about every 74.6 hours.
        module.updateId((System.currentTimeMillis() and 0xfffffff).toInt())

        // The id tells apart messages received within the same second
        module.updatePrimaryKey(receivedDate + " " + module.id)
        // Put into the payload map so that showNotification gets the stored key and id without
        // being passed the Module.
        data.put("prime", module.primaryKey)
        data.put("id", module.id.toString())
        // The footer is set only when the payload has a content_ref; otherwise Module keeps
        // whatever default it has.
        if (remoteMessage.data.containsKey("content_ref")) {
            val contentRef = remoteMessage.data["content_ref"] as String
            module.updateFooter(contentRef)
        }
        val store = RealmStore(applicationContext)
        // Saved before the notification is posted, so the record already exists when the user taps
        // it.
        store.saveNotification(module)
        showNotification(data)

    }

    private fun showNotification(data: MutableMap<String, String>) {
        val largeIconDrawableId: Int = R.drawable.ic_notification
        val largeIcon = BitmapFactory.decodeResource(resources, largeIconDrawableId)
        val mainIntent = Intent(baseContext, StartupActivity::class.java)
        //Add Any key-value to pass extras to intent
        if (data.containsKey("content_ref")) {
            mainIntent.putExtra("CONTENT_REF", data["content_ref"])
        }
        // Carries the stored record's key, which ties a tap back to the saved record.
        mainIntent.putExtra("PRIMARY_KEY", data["prime"])
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_CANCEL_CURRENT
        // One request code per notification, so a later one leaves the earlier taps working
        val resultPendingIntent =
                PendingIntent.getActivity(baseContext, data["id"]!!.toInt(), mainIntent, flags)

        var notificationBuilder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
        data.containsKey("title")
        notificationBuilder.setContentTitle(data["title"])
        data.containsKey("message")
        notificationBuilder.setContentText(data["message"])
        notificationBuilder.setAutoCancel(true)
        notificationBuilder.setContentIntent(resultPendingIntent)
        notificationBuilder.setSound(android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_NOTIFICATION))
        notificationBuilder.setContentIntent(resultPendingIntent)
        data.containsKey("title")
        notificationBuilder.setContentInfo(data["title"])
        notificationBuilder.setLargeIcon(largeIcon)
        notificationBuilder.setLights(Color.RED, 1000, 300)
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE)
        notificationBuilder.setSmallIcon(largeIconDrawableId)

        val style = NotificationCompat.InboxStyle()
        style.addLine(data["message"])
        notificationBuilder.setStyle(style)

        // Every notification gets the same group, so they stack under one group.
        notificationBuilder.setGroup(packageName)

        val notificationManager: NotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        //Higher version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(NOTIFICATION_CHANNEL_ID, "User Notifications", NotificationManager.IMPORTANCE_DEFAULT)

            /// Configure the notification channel.
            notificationChannel.description = "channel description"
            notificationChannel.setShowBadge(true)
            notificationChannel.canShowBadge()
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.BLUE
            notificationChannel.enableVibration(true)
            notificationChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500)
            notificationManager.createNotificationChannel(notificationChannel)
        }
        val id = data["id"]!!

        // Using the per-message id means a new notification is added beside older ones instead of
        // replacing them, unless the masked id has wrapped.
        notificationManager.notify(id.toInt(), notificationBuilder.build())
    }

    private companion object {
        /**
         * The builder and the channel both use this one id, which keeps the notification on the
         * channel created above.
         */
        const val NOTIFICATION_CHANNEL_ID = "channel_id"
    }

}
