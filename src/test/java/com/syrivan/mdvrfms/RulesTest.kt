/*
 * Unit-checks the shared helpers the screens depend on: the encrypt and decrypt pair, the NA
 * substitution in Validation, the status and direction formatting in Constants, and the preference
 * store in AppUtils.
 */
package com.syrivan.mdvrfms

import com.syrivan.mdvrfms.commonclasses.Constants
import com.syrivan.mdvrfms.commonclasses.Encrypted
import commonclasses.AppUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules the jobs rest on: the cipher, the NA rules, status texts and preferences. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun encryptedRoundTripAndBadInput() {
        val secret = Encrypted.encryptData("ravi 123 走行中")
        assertNotEquals("ravi 123 走行中", secret)
        assertEquals("ravi 123 走行中", Encrypted.decryptData(secret))
        // Text that is not ciphertext comes back unchanged, and null gives an empty string rather
        // than an exception.
        assertEquals("plain", Encrypted.decryptData("plain"))
        assertEquals("", Encrypted.decryptData(null))
    }

    @Test
    fun validationGivesNaForMissingValues() {
        // Each of these five spellings of a missing value maps to NA, and any other value passes
        // through as given.
        listOf(null, "", "-", "null", "NA").forEach { assertEquals("NA", Validation().checkValidation(it, app)) }
        assertEquals("12.5", Validation().checkValidation("12.5", app))
    }

    @Test
    fun statusAndDirectionTexts() {
        // Status words are recased to title case and the direction letter is upper-cased; a status
        // outside the known set gives NA.
        assertEquals("Moving - W", Constants.getVehicleStatusValue(app, "moving - w"))
        assertEquals("Inactive - S", Constants.getVehicleStatusValue(app, "Inactive - S"))
        assertEquals("NA", Constants.getVehicleStatusValue(app, "Out Of Service"))
        assertEquals("S", Constants.getDirectionValue(app, "s"))
        assertEquals("", Constants.getDirectionValue(app, "-"))
    }

    @Test
    fun preferences() {
        val prefs = AppUtils(app)
        assertEquals("", prefs.getSharedPrefernce("userId"))
        prefs.setSharedPreference("userId", "101")
        prefs.setSharedPreference("baseUrl", "u")
        prefs.setSharedPreferenceList("ids", setOf("501", "502"))
        // Clearing one key leaves the other string and the string set in place.
        prefs.clearIndividualSharedPrefreence("userId")
        assertEquals("", prefs.getSharedPrefernce("userId"))
        assertEquals("u", prefs.getSharedPrefernce("baseUrl"))
        assertEquals(setOf("501", "502"), prefs.getSharedPrefernceList("ids"))
    }
}
