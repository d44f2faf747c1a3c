// Hand-written replacement for what the removed kotlin-android-extensions plugin generated from
// res/layout/activity_locate_vehicle.xml: one extension property per view id, read with findViewById on each access.
@file:Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")

package kotlinx.android.synthetic.main.activity_locate_vehicle

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.syrivan.mdvrfms.R

/**
 * Every property needs this screen's layout set as the content view first; a read before that
 * finds nothing and yields null behind the non-null type.
 */
val Activity.image_back: ImageView get() = findViewById(R.id.image_back)
val Activity.text_title: TextView get() = findViewById(R.id.text_title)
/**
 * image_refresh has the same id and type in the activity_dynamic package; a file importing both
 * packages has to pick one of the names.
 */
val Activity.image_refresh: ImageView get() = findViewById(R.id.image_refresh)
/**
 * This is an ImageView despite the btn_ prefix, so Button-only calls are not available on it.
 */
val Activity.btn_map_type_locatevehicle: ImageView get() = findViewById(R.id.btn_map_type_locatevehicle)
/**
 * By contrast, btn_plus_locatevehicle and btn_minus_locatevehicle are Buttons.
 */
val Activity.btn_plus_locatevehicle: Button get() = findViewById(R.id.btn_plus_locatevehicle)
val Activity.btn_minus_locatevehicle: Button get() = findViewById(R.id.btn_minus_locatevehicle)
val Activity.layoutInfoVehicle: LinearLayout get() = findViewById(R.id.layoutInfoVehicle)
val Activity.btn_crescent_arrow_vehicle: ImageView get() = findViewById(R.id.btn_crescent_arrow_vehicle)
val Activity.imgIgnitionVehicle: ImageView get() = findViewById(R.id.imgIgnitionVehicle)
val Activity.txtVehicleNOVehicle: TextView get() = findViewById(R.id.txtVehicleNOVehicle)
val Activity.txtDriverNameVehicle: TextView get() = findViewById(R.id.txtDriverNameVehicle)
val Activity.txtMobileNoVehicle: TextView get() = findViewById(R.id.txtMobileNoVehicle)
val Activity.txtIgnitionVehicle: TextView get() = findViewById(R.id.txtIgnitionVehicle)
val Activity.txtSpeedVehicle: TextView get() = findViewById(R.id.txtSpeedVehicle)
val Activity.txtTrackTimeVehicle: TextView get() = findViewById(R.id.txtTrackTimeVehicle)
val Activity.txtTemperatureVehicle: TextView get() = findViewById(R.id.txtTemperatureVehicle)
val Activity.txtACStatusVehicle: TextView get() = findViewById(R.id.txtACStatusVehicle)
val Activity.txtFuelLevelLocate: TextView get() = findViewById(R.id.txtFuelLevelLocate)
val Activity.txtDurationLocate: TextView get() = findViewById(R.id.txtDurationLocate)
val Activity.txtAddressVehicle: TextView get() = findViewById(R.id.txtAddressVehicle)
/**
 * distanceLinearLayout and the two distance TextViews below are separate properties, and each read
 * does its own lookup.
 */
val Activity.distanceLinearLayout: LinearLayout get() = findViewById(R.id.distanceLinearLayout)
val Activity.txtPreviousDistance: TextView get() = findViewById(R.id.txtPreviousDistance)
val Activity.txtCurrentDistance: TextView get() = findViewById(R.id.txtCurrentDistance)
val Activity.shareBtn: Button get() = findViewById(R.id.shareBtn)
val Activity.historyBtn: Button get() = findViewById(R.id.historyBtn)
/**
 * Button extends TextView, so AlertVideoTest can read this id as a TextView; there, clicking it
 * moves from an alert's locate screen to the video grid.
 */
val Activity.routeBtn: Button get() = findViewById(R.id.routeBtn)
