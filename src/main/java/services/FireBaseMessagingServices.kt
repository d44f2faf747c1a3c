/*
 * Turns each incoming push data message into a stored notification row, an alert-detail request to
 * the server, and a system notification whose tap target depends on that request's result. The
 * title, body and alert id are parsed from the payload into fields. The server request runs on an
 * IO thread and reports back on the main thread. On a "success" status the decrypted alert is
 * saved in the session as JSON and the tap opens LocateVehicle. On a "failure" status or an error
 * the tap opens HomeActivity instead. The shared fields title, message and intent carry data from
 * onMessageReceived and the request callback into createNotification.
 */
package services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.syrivan.mdvrfms.HomeActivity
import com.syrivan.mdvrfms.LocateVehicle
import com.syrivan.mdvrfms.R
import com.syrivan.mdvrfms.commonclasses.Encrypted
import com.syrivan.mdvrfms.model.AlertDetailModel
import com.syrivan.mdvrfms.services.SessionManager

import commonclasses.AppUtils

import databases.MdvrDataBase

import callalia.MdvrApiService

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import model.AlertsModel
import model.Notifications

import org.json.JSONException
import org.json.JSONObject

class FireBaseMessagingServices : FirebaseMessagingService() {
    val TAG = "FirebaseMsgService"
    lateinit var session: SessionManager
    lateinit var appUtils: AppUtils
    var count = 0
    /**
     * Holds the subscription from the most recent alert-detail request; each new request
     * overwrites it.
     */
    private var disposable: Disposable? = null
    /**
     * If parsing in onMessageReceived throws, title, alertId and message keep whatever they
     * already held, starting from empty strings.
     */
    var title = ""
    var alertId = ""
    var message = ""
    /**
     * Every callback branch assigns this just before calling createNotification, which reads it
     * for the tap action.
     */
    lateinit var intent: Intent


    /**
     * session and appUtils are set here before callAlertsAPI, whose callbacks depend on both.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        session = SessionManager(this)
        appUtils = AppUtils(this)

        Log.e(TAG, remoteMessage.toString())
        // Wrapping the data map lets a missing or malformed "message" entry surface as a
        // JSONException, which is caught below.
        val dataObject = JSONObject(remoteMessage.data)
        try {
            // The payload carries a JSON string under "message"; its "message" holds "...|alertId|..."
            val json = JSONObject(dataObject.getString("message"))
            title = json.getString("title")
            message = json.getString("message")
            // The alert id is the second "|"-separated field of the inner message, e.g. "x|42|y"
            // gives "42"; a message without "|" gives "".
            alertId = (message.split("|")).getOrElse(1) { "" }

            Log.e(TAG, "FCMResponse: alert $alertId")

        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Runs even when parsing failed, using the fields as they stand. The request is
        // asynchronous, so the database insert below may finish before or after it.
        callAlertsAPI(alertId)
        addNotification(title, message)

        // The notification payload is only logged; the notification that is shown uses the
        // data-message fields.
        if (remoteMessage.notification != null) {

            Log.e(TAG, "remoteMessage?.notification?.body =  ${remoteMessage?.notification?.body}" + "tittle is = ${remoteMessage?.notification?.title}")

            remoteMessage.notification?.title
            remoteMessage.notification?.body

        }

    }

    private fun callAlertsAPI(alertId: String) {

        // Created lazily on first use below, once per call of callAlertsAPI.
        val mdvrApiServe: MdvrApiService by lazy {
            MdvrApiService.create(true, this@FireBaseMessagingServices, "")
        }

        // Both ids are encrypted before being sent; AlertDetailModel takes the user id first and
        // the alert id second.
        val encryptedUserId = Encrypted.encryptData(session.userId.toString())
        val encryptedAlertId = Encrypted.encryptData(alertId)
        var model = AlertDetailModel(encryptedUserId,encryptedAlertId)

        disposable = mdvrApiServe.getAlertDataFCM( model)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { result ->


                        var serverResponseText =Encrypted.decryptData( result.status)
                        // This local shadows the message field, so the notification text still
                        // comes from the push payload.
                        var message =Encrypted.decryptData( result.message)
                        Log.e(
                            TAG,
                            "result of alert detail list FCM = =   success == $serverResponseText  message == $message"+"data ${result.data}"
                        )

                        // Any decrypted status other than "success" or "failure" sets no intent
                        // and shows no notification.
                        if (serverResponseText == "success") {

                            session.setFcmNavigation(1)
                            // Only the first entry of result.data is used.
                            var dashboardData: AlertsModel = result.data[0]
                            // Each text field is decrypted in place, so the JSON saved below holds
                            // plain values.
                            dashboardData.vehicleno =
                                    Encrypted.decryptData(dashboardData.vehicleno)
                            dashboardData.vehiclename =
                                Encrypted.decryptData(dashboardData.vehiclename)
                            dashboardData.alerttype =
                                Encrypted.decryptData(dashboardData.alerttype)
                            dashboardData.username =
                                Encrypted.decryptData(dashboardData.username)
                            dashboardData.temperature =
                                Encrypted.decryptData(dashboardData.temperature)
                            dashboardData.mobileno =
                                Encrypted.decryptData(dashboardData.mobileno)
                            dashboardData.alertdatetime =
                                Encrypted.decryptData(dashboardData.alertdatetime)

                            dashboardData.location =
                                Encrypted.decryptData(dashboardData.location)
                            dashboardData.speed = Encrypted.decryptData(dashboardData.speed)
                            dashboardData.lat = Encrypted.decryptData(dashboardData.lat)
                            dashboardData.lon = Encrypted.decryptData(dashboardData.lon)
                            dashboardData.isActive =
                                Encrypted.decryptData(dashboardData.isActive)

                            var alertJson = Gson().toJson(dashboardData)

                            Log.e(TAG, "Alerts API Original: ${dashboardData}")
                            Log.e(TAG, "Alerts API String: ${alertJson}")

                            // LocateVehicle receives the alert through this session entry and the
                            // "from" extra on the intent.
                            session.setAlertDetails(alertJson)
                            intent = Intent(applicationContext, LocateVehicle::class.java)
                            intent.putExtra("from", "alertsFCM")
                            createNotification()

                        } else if (serverResponseText == "failure") {
                            // Shows the decrypted server message, unlike the error path below,
                            // which shows nothing.
                            appUtils.showToastMessage(message)
                            intent = Intent(applicationContext, HomeActivity::class.java)
                            session.setFcmNavigation(0)

                            createNotification()
                        }
                    },
                    { error ->
                        Log.e(TAG, "FCMResponseError: Response is null")

                        // Same fallback as the failure branch: navigation flag 0 and a
                        // notification that opens HomeActivity.
                        intent = Intent(applicationContext, HomeActivity::class.java)
                        session.setFcmNavigation(0)
                        createNotification()
                    }
                )


    }

    /**
     * Used both as the channel id and as the builder's channel, so the two must match.
     */
    val CHANNEL_ID = "com.google.firebase"

    private fun createNotification() {

        val builder: NotificationCompat.Builder
        // Notification channels exist only from API 26. Creating one with an existing id does not
        // make a duplicate, so repeating this on every alert is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val importance = NotificationManager.IMPORTANCE_HIGH

            val notificationChannel = NotificationChannel(
                CHANNEL_ID,
                "Notification message",
                importance
            )

            val notificationManager = getSystemService(
                NotificationManager::class.java
            )
            notificationManager.createNotificationChannel(notificationChannel)

            builder = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
        } else {
            builder = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
        }



        builder.setSmallIcon(R.drawable.ic_alert_type)
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // with those of the latest intent.
        builder.setContentIntent(PendingIntent.getActivity(applicationContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
        builder.setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.mdvricon))
        // Concatenating with "" turns the title into a String for the builder.
        builder.setContentTitle("" + title)
        builder.setContentText("" + message)
        builder.setSubText("Tap to go to application.")
        builder.setAutoCancel(true)

        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Because the id is fixed at 1, each new alert replaces the previous notification instead
        // of adding another.
        manager.notify(1, builder.build())



    }

    /**
     * Stores each newly issued token in the session.
     */
    override fun onNewToken(token: String) {
        session = SessionManager(this)
        appUtils = AppUtils(this)
        session.setFcmToken(token)
        Log.e(TAG, "FCMToken == $token")
    }


    fun addNotification(title: String, message: String) {
        var notificationListData = Notifications(0, title, message)

        // The insert runs on an IO thread; the returned Disposable is not kept.
        Single.fromCallable {
            MdvrDataBase.getDataBase(this).notificationDao().insertAll(notificationListData)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()

    }


}
