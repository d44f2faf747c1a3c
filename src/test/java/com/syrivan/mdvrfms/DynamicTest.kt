/*
 * Opens the Dynamic screen from the drawer with extra stub vehicles and follows its paging: a
 * first page of 10, a load-more tap that appends to 18, and a further tap that finds nothing and
 * hides itself. It then checks that the search box filters the adapter's held list at once and
 * that clearing it restores the list. It also checks that both the refresh image and swipe refresh
 * return to the first page, and that a row tap passes the tapped vehicle on as a DynamicModel.
 */
package com.syrivan.mdvrfms

import adapter.DynamicListAdapter
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import model.DynamicModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import androidx.test.platform.app.InstrumentationRegistry
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DynamicTest {
    private val driver = AppDriver()

    @After
    fun stop() = driver.stop()

    @Test
    fun pagesSearchesRefreshesAndOpensLocate() {
        // Adds stub vehicles so the list spans more than one page; the counts 10 and 18 below
        // follow from this.
        driver.server.fleet.addMoving(11)
        // Leaves one vehicle without a driver name, so the rows must be built with that field
        // absent.
        driver.server.fleet.vehicles[3].remove("drivername")
        val dynamic = driver.drawer(driver.login(), R.id.nav_view_home, R.id.nav_dynamic) as Dynamic
        val rows = dynamic.findViewById<RecyclerView>(R.id.dynamic_list_recyclerview)
        // Both helpers read current state on each call: the adapter's data set and the toolbar
        // title.
        fun held() = (rows.adapter as DynamicListAdapter).dataSet
        fun title() = dynamic.findViewById<TextView>(R.id.toolbar_text).text.toString()
        // The counts checked next must hold after a pause and resume.
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(dynamic); callActivityOnResume(dynamic) }; driver.settle()
        assertEquals("Dynamic Status ( 10 )", title())
        assertEquals("Moving - ", rows.row(0).findViewById<TextView>(R.id.txt_status_row).text.toString())
        val more = dynamic.findViewById<View>(R.id.LoadDataText)
        // A tap while offline adds no page: the single online tap after it goes from 10 to 18 held
        // rows.
        offline(driver) { more.performClick() }
        more.performClick(); driver.settle()
        assertEquals(listOf("Dynamic Status ( 18 )", "KA09MV11"), listOf(title(), held().last().vehicleno))
        more.performClick(); driver.settle()
        // A tap past the last page toasts, hides the load-more view and keeps all 18 rows.
        assertEquals(listOf("No Records found", View.GONE, 18), listOf(ShadowToast.getTextOfLatestToast(), more.visibility, held().size))
        val search = dynamic.findViewById<EditText>(R.id.edt_search_dynamic)
        // Filtering happens as the text is set, with no settle; "PRAKASH" matches only KA01AB1003.
        search.setText("PRAKASH")
        assertEquals(listOf("KA01AB1003"), held().map { it.vehicleno })
        search.setText("")
        assertEquals(18, held().size)
        dynamic.findViewById<View>(R.id.image_refresh).performClick(); driver.settle()
        assertEquals(listOf("Dynamic Status ( 10 )", View.VISIBLE), listOf(title(), more.visibility))
        repeat(2) { more.performClick(); driver.settle() }
        assertEquals(listOf(18, View.GONE), listOf(held().size, more.visibility))
        dynamic.onRefresh(); driver.settle()
        assertEquals(listOf("Dynamic Status ( 10 )", View.VISIBLE), listOf(title(), more.visibility))
        // The match ignores case: the lower-case number finds KA01AB1004 as row 0.
        search.setText("ka01ab1004")
        rows.row(0).performClick()
        val intent = shadowOf(driver.app).nextStartedActivity
        // The intent carries "dynamic" as its source and the tapped vehicle as a serialized
        // DynamicModel.
        assertEquals("dynamic" to "KA01AB1004", intent.getStringExtra("from") to (intent.getSerializableExtra("list") as DynamicModel).vehicleno)
    }
}
