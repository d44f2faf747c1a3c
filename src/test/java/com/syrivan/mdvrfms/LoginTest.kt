/*
 * Drives the client and user login screens through AppDriver.fill, which types both fields,
 * presses the button and answers the next screen, or null when none starts. Each blank or wrong
 * field must keep the user on the screen with its own toast. A good client login stores the base
 * URL, language and client flags. A good user login stores the user id and login flag, keeps
 * neither password in mdvr_app, sends the FCM token to the server and sets the drawer items from
 * the user's and client's rights. A Japanese client gets Japanese strings.
 */
package com.syrivan.mdvrfms

import android.app.Activity
import com.google.android.material.navigation.NavigationView
import com.syrivan.mdvrfms.services.SessionManager
import commonclasses.AppUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Job 2 (client login), job 3 (user login) and job 8 (a Japanese client). */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val driver = AppDriver()
    /**
     * The first stub client, edited in place before login so the server answers with the changes.
     */
    private val client = driver.server.fleet.clients[0]

    @After
    fun stop() = driver.stop()

    /**
     * A null result means the screen started nothing, so the user stayed on it.
     */
    private fun clientLogin(screen: Activity, name: String, password: String) =
        driver.fill(screen, R.id.edt_clinet_name_login, R.id.edt_client_password_login, R.id.btn_client_login, name, password)

    private fun userLogin(screen: Activity, name: String, password: String) =
        driver.fill(screen, R.id.edt_user_name_login, R.id.edt_user_password_login, R.id.btn_user_login, name, password)

    /**
     * Compares the latest toast with the app's string for the given resource, so the check follows
     * the active language.
     */
    private fun toast(id: Int) = assertEquals(driver.app.getString(id), ShadowToast.getTextOfLatestToast())

    private fun menuShows(home: Activity, item: Int) =
        home.findViewById<NavigationView>(R.id.nav_view_home).menu.findItem(item).isVisible

    @Test
    fun clientLoginChecksFieldsAndStoresTheClient() {
        // "NA" must be stored as an empty mdvripaddress, and "1" must turn passwordValidation on.
        client["mdvripaddress"] = "NA"
        client["passwordvalidation"] = "1"
        val screen = driver.start()
        assertNull(clientLogin(screen, "", "acme123"))
        toast(R.string.Client_name_should_not_be_empty)
        assertNull(clientLogin(screen, "acme", ""))
        toast(R.string.Password_should_not_be_empty)
        assertNull(clientLogin(screen, "acme", "wrong"))
        toast(R.string.Please_enter_valid_clientname_and_password)
        assertTrue(clientLogin(screen, "acme", "acme123") is UserLogin)
        val session = SessionManager(driver.app)
        // The saved base URL is the stub server's own.
        assertEquals(driver.server.url, AppUtils(driver.app).getSharedPrefernce("baseUrl"))
        assertEquals("en", session.languageId)
        assertEquals("", session.mdvripaddress)
        assertTrue(session.fcmEnabled && session.mdvrEnabled && driver.app.getSharedPreferences("mdvr_session", 0).getBoolean("passwordValidation", false))
    }

    @Test
    fun userLoginChecksFieldsStoresTheUserAndSendsToken() {
        val screen = clientLogin(driver.start(), "acme", "acme123")!!
        // Set before the user login so there is a token to send; the server records it under user
        // id 101.
        SessionManager(driver.app).fcmToken = "token-1"
        assertNull(userLogin(screen, "", "ravi123"))
        toast(R.string.User_name_should_not_be_empty)
        assertNull(userLogin(screen, "ravi", ""))
        toast(R.string.Password_should_not_be_empty)
        assertNull(userLogin(screen, "ravi", "wrong"))
        toast(R.string.Please_enter_valid_username_and_password)
        val home = userLogin(screen, "ravi", "ravi123")!!
        assertTrue(home is HomeActivity)
        assertEquals("101", SessionManager(driver.app).userId)
        assertEquals("true", AppUtils(driver.app).getSharedPrefernce("isUserLogin"))
        // No value stored in mdvr_app may equal either password.
        assertTrue(driver.app.getSharedPreferences("mdvr_app", 0).all.values.none { it == "acme123" || it == "ravi123" })
        assertEquals("token-1", driver.server.fleet.tokens["101"])
        assertTrue(menuShows(home, R.id.nav_video))
        assertFalse(menuShows(home, R.id.nav_tmstatus))
    }

    @Test
    fun transitMixerUserSeesTmStatusAndNoVideoWhenMdvrIsOff() {
        // With MDVR off the video item hides; suresh is a user who sees TM status.
        client["mdvrenabled"] = "0"
        val home = driver.login("suresh", "suresh123")
        assertTrue(menuShows(home, R.id.nav_tmstatus))
        assertFalse(menuShows(home, R.id.nav_video))
    }

    @Test
    fun japaneseClientSeesJapaneseStrings() {
        client["languageid"] = "ja"
        // texts() collects the shown TextViews' text, or their hint when the text is blank, so
        // this checks that a visible label reads 走行中.
        assertTrue("走行中" in driver.texts(driver.login()))
    }
}
