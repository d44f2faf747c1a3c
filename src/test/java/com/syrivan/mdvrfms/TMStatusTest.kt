/*
 * Checks the transit mixer status screen for a user who can see it: it opens from both the
 * dashboard and the alerts drawers, lists the mixers with their count in its title, and toasts
 * when the list is empty.
 */
package com.syrivan.mdvrfms

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TMStatusTest {
    private val driver = AppDriver()

    @After
    fun stop() = driver.stop()

    @Test
    fun xtramixUserSeesTheMixersFromTheDrawersAndNoRecordsToasts() {
        val home = driver.login("suresh", "suresh123")
        assertTrue(driver.drawer(home, R.id.nav_view_home, R.id.nav_tmstatus) is TMStatus)
        val alerts = driver.drawer(home, R.id.nav_view_home, R.id.nav_alerts)!!
        val tm = driver.drawer(alerts, R.id.nav_view_alert, R.id.nav_tmstatus)!!
        assertEquals("TM Status ( 2 )", tm.findViewById<TextView>(R.id.text_title_tmstatus).text.toString())
        // Position 1 is the second mixer; its two row lines joined by a space give its number and
        // state.
        val row = tm.findViewById<RecyclerView>(R.id.recycler_tmstatus).findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("KA05TM2002 In Transit", "${row.findViewById<TextView>(R.id.row_line1).text} ${row.findViewById<TextView>(R.id.row_line2).text}")
        driver.server.fleet.transitMixers.clear()
        // Relaunching after the mixers are cleared must give the no-records toast.
        driver.launch(TMStatus::class.java)
        assertEquals("No Records found", ShadowToast.getTextOfLatestToast())
    }
}
