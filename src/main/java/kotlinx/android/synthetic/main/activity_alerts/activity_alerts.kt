// Hand-written replacement for what the removed kotlin-android-extensions plugin generated from
// res/layout/activity_alerts.xml: one extension property per view id, read with findViewById on each access.
@file:Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")

package kotlinx.android.synthetic.main.activity_alerts

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.syrivan.mdvrfms.R

/**
 * The layout holding these ids must be the activity's content view before any read; otherwise the
 * lookup yields null behind a non-null type.
 */
val Activity.drawer_layout_alert: DrawerLayout get() = findViewById(R.id.drawer_layout_alert)
val Activity.nav_view_alert: NavigationView get() = findViewById(R.id.nav_view_alert)
/**
 * toolbar_app has the same name and id in the activity_dynamic and activity_live_video_list
 * packages, so a file importing two of these packages has to choose one.
 */
val Activity.toolbar_app: Toolbar get() = findViewById(R.id.toolbar_app)
val Activity.toolbar_text: TextView get() = findViewById(R.id.toolbar_text)
val Activity.txt_filter: TextView get() = findViewById(R.id.txt_filter)
val Activity.version_alerts: TextView get() = findViewById(R.id.version_alerts)
val Activity.edt_search_alert: EditText get() = findViewById(R.id.edt_search_alert)
val Activity.alerts_list_recyclerview: RecyclerView get() = findViewById(R.id.alerts_list_recyclerview)
val Activity.noDataText: TextView get() = findViewById(R.id.noDataText)
/**
 * AlertsTest clicks this view to fetch the next page and expects it to be GONE once the server has
 * no more records.
 */
val Activity.LoadDataText: TextView get() = findViewById(R.id.LoadDataText)
