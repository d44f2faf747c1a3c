/*
 * Drives the app's messaging service directly with data messages and checks what follows: the
 * posted notification, the alert details saved in the session, and where a tap on the notification
 * leads. push builds the message the way the messaging host would, lets the app settle, then reads
 * the notification back from the shadowed NotificationManager. A message naming a known alert
 * leads to LocateVehicle, and one whose alert cannot be fetched leads to HomeActivity.
 */
package com.syrivan.mdvrfms

import android.app.Notification
import android.app.NotificationManager
import android.graphics.Paint
import android.os.Bundle
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.messaging.RemoteMessage
import com.syrivan.mdvrfms.commonclasses.Encrypted
import com.syrivan.mdvrfms.services.SessionManager
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import services.FireBaseMessagingServices

/**
 * Each call creates a new service instance through Robolectric's service controller.
 */
fun messaging(): FireBaseMessagingServices = Robolectric.buildService(FireBaseMessagingServices::class.java).create().get()

/** Delivers a data message as the messaging host does; answers the notification posted. */
fun push(d: AppDriver, message: String): Notification {
    // The payload is a JSON string under the key message, holding its own title and message
    // fields; the message field carries the alert text under test.
    messaging().onMessageReceived(RemoteMessage(Bundle().apply { putString("message", JSONObject(mapOf("title" to "Over Speed", "message" to message)).toString()) }))
    d.settle()
    // Every push is read back under notification id 1, so a later push replaces the one an earlier
    // call returned.
    return shadowOf(d.app.getSystemService(NotificationManager::class.java)).getNotification(1)
}

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val d = AppDriver()

    @After
    fun stop() = d.stop()

    @Test
    fun pushFetchesTheAlertAndItsNotificationOpensLocate() {
        d.login()
        val n = push(d, "KA01AB1001|501|82 km/h")
        assertEquals(listOf("Over Speed", "KA01AB1001|501|82 km/h"),
            listOf(Notification.EXTRA_TITLE, Notification.EXTRA_TEXT).map { n.extras.getCharSequence(it).toString() })
        val alert = JSONObject(SessionManager(d.app).alertDetails)
        assertEquals(listOf("KA01AB1001", "Over Speed", "12.9752"), listOf("vehicleno", "alerttype", "lat").map { alert.getString(it) })
        val tap = shadowOf(n.contentIntent).savedIntent
        assertEquals("alertsFCM", tap.getStringExtra("from"))
        val locate = d.launch(LocateVehicle::class.java, tap)
        assertEquals(LatLng(12.9752, 77.6051), shownMap(locate, R.id.locat_vehicle_map).markers.single().position)
        val texts = d.texts(locate)
        // Inside run, this is the decrypted value and it is the shown text, so the check fails if
        // any shown text still decrypts to something non-empty and different, that is, if anything
        // is displayed still encrypted.
        assertTrue(texts.toString(), "Over Speed" in texts && texts.none { Encrypted.decryptData(it).run { isNotEmpty() && this != it } })
        assertEquals(listOf("NA", "NA"), listOf(shownText(locate, R.id.txtDriverNameVehicle), shownText(locate, R.id.txtMobileNoVehicle)))
        assertEquals(0, locate.findViewById<TextView>(R.id.txtMobileNoVehicle).paintFlags and Paint.UNDERLINE_TEXT_FLAG)
    }

    @Test
    fun failedAlertOpensHomeAndNewTokenIsKept() {
        d.login()
        val n = push(d, "x|999|y")
        assertEquals(HomeActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component!!.className)
        assertEquals(HomeActivity::class.java.name, shadowOf(push(d, "no alert id").contentIntent).savedIntent.component!!.className)
        messaging().onNewToken("tok-1")
        assertEquals("tok-1", SessionManager(d.app).fcmToken)
    }
}
