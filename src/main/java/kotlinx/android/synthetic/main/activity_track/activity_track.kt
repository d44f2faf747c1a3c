// Hand-written replacement for what the removed kotlin-android-extensions plugin generated from
// res/layout/activity_track.xml: one extension property per view id, read with findViewById on each access.
@file:Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")

package kotlinx.android.synthetic.main.activity_track

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.syrivan.mdvrfms.R

/**
 * These are only valid once this layout is the activity's content view; a view of another class
 * under any of these ids throws a ClassCastException when read.
 */
val Activity.drawer_layout_track: DrawerLayout get() = findViewById(R.id.drawer_layout_track)
val Activity.nav_view_track: NavigationView get() = findViewById(R.id.nav_view_track)
/**
 * The toolbar here is main_toolbar, not the toolbar_app id read by the alerts, dynamic and
 * live-video packages.
 */
val Activity.main_toolbar: Toolbar get() = findViewById(R.id.main_toolbar)
val Activity.version_track: TextView get() = findViewById(R.id.version_track)
val Activity.text_title_track: TextView get() = findViewById(R.id.text_title_track)
/**
 * image_refresh_track and image_notification_track are separate ids from image_refresh in the
 * dynamic and locate packages.
 */
val Activity.image_refresh_track: ImageView get() = findViewById(R.id.image_refresh_track)
val Activity.image_notification_track: ImageView get() = findViewById(R.id.image_notification_track)
/**
 * LoadDataText matches the alerts and dynamic packages by name and id, so a file importing more
 * than one of these packages must choose.
 */
val Activity.LoadDataText: TextView get() = findViewById(R.id.LoadDataText)
/**
 * This is an ImageView despite the btn_ prefix, while the plus and minus controls below are
 * Buttons.
 */
val Activity.btn_map_type_trackactivity: ImageView get() = findViewById(R.id.btn_map_type_trackactivity)
val Activity.btn_plus_trackactivity: Button get() = findViewById(R.id.btn_plus_trackactivity)
val Activity.btn_minus_trackactivity: Button get() = findViewById(R.id.btn_minus_trackactivity)
val Activity.layout_info: LinearLayout get() = findViewById(R.id.layout_info)
val Activity.btn_crescent_arrow: ImageView get() = findViewById(R.id.btn_crescent_arrow)
/**
 * btn_trips_track_activity is a Button, so TextView calls such as setText apply to it.
 */
val Activity.btn_trips_track_activity: Button get() = findViewById(R.id.btn_trips_track_activity)
val Activity.txtVehicleNO: TextView get() = findViewById(R.id.txtVehicleNO)
val Activity.txtDriverName: TextView get() = findViewById(R.id.txtDriverName)
val Activity.txtMobileNo: TextView get() = findViewById(R.id.txtMobileNo)
val Activity.txtIgnition: TextView get() = findViewById(R.id.txtIgnition)
val Activity.txtSpeed: TextView get() = findViewById(R.id.txtSpeed)
val Activity.txtTrackTime: TextView get() = findViewById(R.id.txtTrackTime)
val Activity.txtAddress: TextView get() = findViewById(R.id.txtAddress)
