/*
 * Receives Firebase Cloud Messaging data messages, updates badge and unread counters in
 * AppPreference, and shows each message as a system notification. onMessageReceived reads the
 * payload, downloads the optional image through getBitmapFromUrl, and hands the text, bitmap and
 * order data to sendNotification. sendNotification takes its id from a counter kept in the
 * "notificationID" shared preferences, so onMessageReceived must set the preferences field before
 * calling it. The raw message is then posted to the running MainAppContentActivity's fcmViewModel,
 * if there is one.
 */
package com.norlafen.sindbad.uitl

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentValues.TAG
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.norlafen.sindbad.R
import com.norlafen.sindbad.data.AppPreference
import com.norlafen.sindbad.view.activity.MainAppContentActivity
import com.norlafen.sindbad.view.activity.MessageActivity
import com.norlafen.sindbad.view.activity.SplashActivity

import java.net.HttpURLConnection
import java.net.URL

class MyFCMService : FirebaseMessagingService() {
    private var preferences: SharedPreferences? = null
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        preferences = getSharedPreferences("notificationID", Context.MODE_PRIVATE)
        val instance = AppPreference.getInstance(this)
        var direction = 0
        var modelJson = ""
        // Payloads that have direction_code must also carry OrderModel and orderId, or the !!
        // throws. A non-numeric code or id makes toInt throw NumberFormatException. Other payloads
        // touch a counter only when type_id is present: "1" passes 1 to
        // setUnReadNotificationCount, and any other number passes 1 to setUnReadOrderCount.
        if (remoteMessage.data.containsKey("direction_code")) {
            direction = remoteMessage.data["direction_code"]!!.toInt()
            modelJson = remoteMessage.data["OrderModel"]!!
            instance.orderMessageBadge(remoteMessage.data["orderId"]!!.toInt())
        }else{
            if(remoteMessage.data.containsKey("type_id")){
                if(remoteMessage.data["type_id"]!!.toInt()==1){
                    instance.setUnReadNotificationCount(1)

                }else{
                    instance.setUnReadOrderCount(1)
                }
            }
        }
        // direction stays 0 and modelJson stays empty unless direction_code was present. For
        // example, direction_code "3" gives direction 3, which routes the tap to MessageActivity.
        sendNotification(
            remoteMessage.data["message"],
            getBitmapFromUrl(remoteMessage.data["image"]),
            remoteMessage.data["title"],
            modelJson, direction
        )
        Log.e(
            TAG, "onMessageReceived: " + instance.getUnReadOrderCount() + " " + instance.getUnReadNotificationCount())
        // getInstance throws UninitializedPropertyAccessException before the activity has been
        // set, and that case is treated as no activity. postValue is used because this callback
        // does not run on the main thread.
        val appInstance = try { MainAppContentActivity.getInstance() } catch (e: UninitializedPropertyAccessException) { null }
        if (appInstance != null && appInstance.fcmViewModel!=null && appInstance.fcmViewModel!!.messageMutableLiveData!=null ) {
            appInstance.fcmViewModel!!.messageMutableLiveData!!.postValue(remoteMessage)
        }

    }

    /**
     * Create and show a simple notification containing the received FCM message.
     */
    private fun sendNotification(
        messageBody: String?,
        bitmap: Bitmap?,
        title: String?,
        orderString: String = "",
        direction: Int = 0
    ) {
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // The channel id "id_product" must match the one passed to Notification.Builder below.
        // Creating an existing channel again does not change its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "id_product",
                "Product",
                NotificationManager.IMPORTANCE_MAX
            )

            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            channel.description = "Notifications regarding our products"
            channel.enableLights(true)
            channel.lightColor = Color.RED
            notificationManager.createNotificationChannel(channel)
        }


        // The stored counter is bumped before notify, so each notification gets its own id: 1 for
        // the first, then 2. Later messages therefore add notifications instead of replacing
        // earlier ones.
        setNotificationId(getNotificationId() + 1)
        val intent: Intent
        if (direction == 0) {
            intent = Intent(this, SplashActivity::class.java)
        } else {
            intent = Intent(this, MessageActivity::class.java)
        }
        // OrderModel is always attached, as an empty string for messages that are not orders.
        intent.putExtra("OrderModel", orderString)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val pendingIntent = PendingIntent.getActivity(
            this, 0 /* Request code */, intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        val notificationBuilder: Notification.Builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Notification.Builder(
            this,
            "id_product"
        ).setSmallIcon(
            R.drawable.logo
        ) else Notification.Builder(this).setSmallIcon(R.drawable.logo)
        // bitmap is null when the image key is absent or the download failed, which leaves the
        // notification without a large icon.
        if (bitmap != null) {
            notificationBuilder.setLargeIcon(bitmap)
        }
        notificationBuilder.setContentTitle(title)
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE or Notification.DEFAULT_LIGHTS)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.logo)
            notificationBuilder.setColor(resources.getColor(R.color.colorAccent))
        } else {
            notificationBuilder.setSmallIcon(R.drawable.logo)
        }
        notificationManager.notify(getNotificationId(), notificationBuilder.build())
    }

    private fun setNotificationId(id: Int) {
        val editor = preferences!!.edit()
        editor.putInt("idOfNotification", id)
        editor.apply()
    }

    /**
     * Any failure is caught and yields null, including a null or malformed URL, a network error or
     * an undecodable stream. The stream is closed and the connection is disconnected even when
     * decoding throws. The download blocks the calling thread.
     */
    fun getBitmapFromUrl(imageUrl: String?): Bitmap? {
        return try {
            val url = URL(imageUrl)
            val connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            val input = connection.inputStream
            try { input.use { BitmapFactory.decodeStream(it) } } finally { connection.disconnect() }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun getNotificationId(): Int {
        return preferences!!.getInt("idOfNotification", 0)
    }

}
