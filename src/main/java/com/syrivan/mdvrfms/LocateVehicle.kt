/*
 * Shows one vehicle's details in a panel and its position as a map marker. The data comes from one
 * of three model types, chosen by the "from" intent extra. onCreate loads the model into
 * alertlist, dyniclist or vehicleStatusList, calls setValues to fill the panel, then asks for the
 * map. When the map is ready, onMapReady runs displayMarker, which calls addMarker and
 * createInfoWindow. Every step branches on the same "from" value and reads the same model field,
 * so the model must be loaded before setValues and before the map callback. onClick handles the
 * buttons; its share, route and history actions read only dynamiclist.
 */
package com.syrivan.mdvrfms

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson
import com.syrivan.mdvrfms.commonclasses.Encrypted
import com.syrivan.mdvrfms.model.RequestVideoModel
import com.syrivan.mdvrfms.services.SessionManager
import commonclasses.AppUtils
import callalia.MdvrApiService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.android.synthetic.main.activity_locate_vehicle.*
import model.AlertsModel
import model.DynamicModel
import model.VehicleStatus

/**
 * One instance serves as the map-ready callback, the click listener for every button and the
 * marker click listener, so each callback runs on the main thread and shares the fields below.
 */
class LocateVehicle : AppCompatActivity(), OnMapReadyCallback, View.OnClickListener, GoogleMap.OnMarkerClickListener {
    private val TAG = javaClass.simpleName
    /**
     * Only one of the three model fields is set, depending on "from": dynamiclist for "dynamic",
     * alertlist for "alerts" and "alertsFCM", and vehicleStatusList for any other value. Reading
     * an unset lateinit field throws UninitializedPropertyAccessException, so each use must sit
     * behind the matching "from" check.
     */
    private var dynamiclist: DynamicModel? = null
    private lateinit var alertlist: AlertsModel
    private lateinit var vehicleStatusList: VehicleStatus
    private var mMap: GoogleMap? = null
    private var mapFragment: SupportMapFragment? = null
    /**
     * The coordinates last computed by displayMarker. They stay null until the map is ready, and
     * they stay null in any mode whose source value is null.
     */
    private var lat: Double? = null
    private var lon: Double? = null
    /**
     * When the extra is missing, getString returns null and null.toString() yields the text
     * "null". That value falls through to the vehicle status branch in onCreate.
     */
    private var from: String = ""
    /**
     * Counter for the map type button, ranging from 0 to 3. For example, the first tap moves 0 to
     * 1, sets terrain and leaves 2. The next tap sets hybrid and leaves 3. The third sets normal
     * and resets to 0. The cycle is therefore terrain, hybrid, normal, and then terrain again.
     */
    private var i: Int = 0
    /**
     * The vehicle's marker as returned by addMarker. It is null if the map is not ready or no
     * coordinates were parsed, which is why every use goes through ?.
     */
    private var marker: Marker? = null
    lateinit var session: SessionManager
    private lateinit var appUtils: AppUtils
    lateinit var validation: Validation

    /**
     * Holds the subscription from the latest video request; each new request replaces it.
     */
    private var disposable: Disposable? = null
    private lateinit var dialog: AlertDialog
    /**
     * The API client is built on first use, so it is created only when a video request is actually
     * sent.
     */
    val mdvrApiServe: MdvrApiService by lazy {
        MdvrApiService.create(true, this, "")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_locate_vehicle)
        session = SessionManager(this)
        appUtils = AppUtils(this)
        validation = Validation()
        // Built once here and reused by callDownloadVideoToServerApi, which shows it before the
        // request and dismisses it on both success and error.
        dialog = appUtils.showProgressDialog(this)

        session.fcmNavigation = 0
        // Must run before getMapAsync further down, because it assigns mapFragment. If it were
        // skipped, the null-safe call would silently never request the map.
        initializeMap()
        image_back.setOnClickListener(this)
        btn_crescent_arrow_vehicle.setOnClickListener(this)
        btn_map_type_locatevehicle.setOnClickListener(this)
        btn_plus_locatevehicle.setOnClickListener(this)
        btn_minus_locatevehicle.setOnClickListener(this)
        image_refresh.setOnClickListener(this)
        // image_refresh is given a share icon but hidden. Its click is still routed to the share
        // branch of onClick, which reads dynamiclist.
        image_refresh.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_share))
        image_refresh.visibility = View.GONE

        val extras = intent.extras
        from = extras?.getString("from").toString()

        // String.equals compares content, so each branch matches the exact, case-sensitive text of
        // the extra.
        if (from.equals("alerts")) {
            // A plain cast, so a missing or differently typed "list" extra throws here rather than
            // leaving alertlist unset.
            alertlist = intent.extras?.getSerializable("list") as AlertsModel
            Log.e(TAG, alertlist.vehicleno)
            text_title.text = alertlist.vehicleno.toString()

        } else if (from.equals("alertsFCM")) {
            // For this mode the alert is not carried in the intent. It is rebuilt by Gson from the
            // JSON text stored in the session's alertDetails.
            alertlist = Gson().fromJson(
                session.alertDetails.toString(), AlertsModel::class.java
            )

            Log.e(TAG, alertlist.vehicleno)
            text_title.text = alertlist.vehicleno.toString()

        } else if (from.equals("dynamic")) {
            // The safe cast yields null for a missing or wrong extra, and !! then turns that into
            // a NullPointerException. The field is therefore non-null after this line.
            dynamiclist = (intent.extras?.getSerializable("list") as? DynamicModel)!!
            Log.e(TAG, dynamiclist?.vehicleno.toString())
            text_title.text = dynamiclist?.vehicleno.toString()

        } else {
            // Every other "from" value lands here, including "pichart" and the "null" text
            // produced for a missing extra.
            vehicleStatusList = (intent.extras?.getSerializable("list") as? VehicleStatus)!!
            Log.e(TAG, vehicleStatusList.vehicleno)
            text_title.text = vehicleStatusList.vehicleno.toString()

        }
        // Runs only after the branch above has assigned the model that setValues reads.
        setValues()

        // The callback arrives later on the main thread, after onCreate returns. The panel is
        // therefore always filled before the marker is drawn.
        mapFragment?.getMapAsync(this)
    }

    /**
     * Fills the info panel from whichever model "from" selected. It uses three branches that
     * mirror onCreate. Across them, null, empty, "-" and "NA" values are shown as the localized NA
     * string, and ON/OFF flags are replaced by localized on/off text. The branches also decide
     * which of the share, history, route and distance controls are visible. Only the dynamic
     * branch sets click listeners for share, history and route.
     */
    private fun setValues() {
        if (from.equals("alerts") || from.equals("alertsFCM")) {

            // In alert modes, share and history stay hidden. The route button is reused as a video
            // button and is shown again below only when the session reports a video.
            shareBtn.visibility = View.GONE
            historyBtn.visibility = View.GONE
            routeBtn.visibility = View.GONE

            // Default size for the route button. The video branches and the Japanese language
            // check below override it with 13.
            routeBtn.setTextSize(9.0f)

                // isVideoAvailable is a string flag. NA and "0" keep the button hidden, "1" shows
                // the video button, and "2" (a video still on the device) the request button.
                if (session.unitNo != getString(R.string.NA) && session.isVideoAvailable() != getString(
                        R.string.NA
                    ) && session.isVideoAvailable() != "0"
                ) {
                    // The video screen is opened with an empty "vehicle" extra. Any flag value
                    // other than "1" or "2" that passes the outer check leaves the button hidden.
                    if (session.isVideoAvailable() == "1") {
                        routeBtn.visibility = View.VISIBLE
                        routeBtn.setText(getString(R.string.view_video))
                        routeBtn.setTextSize(13.0f)
                        routeBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        routeBtn.setOnClickListener {
                            val videoIntent = Intent(this, AlertVideoActivity::class.java)
                            videoIntent.putExtra("vehicle", "")
                            startActivity(videoIntent)
                        }
                    } else if (session.isVideoAvailable() == "2") {
                        routeBtn.visibility = View.VISIBLE
                        routeBtn.setText(getString(R.string.request_video))
                        routeBtn.setTextSize(13.0f)
                        routeBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        // The click sends the request; on success the button label changes to the
                        // in-progress text.
                        routeBtn.setOnClickListener { callDownloadVideoToServerApi() }
                    }
                }


            // When the session language is "ja", the size is set to 13 even if no video branch
            // ran.
            if (session.languageId == "ja")
                routeBtn.setTextSize(13.0f)

            // The distance row is used only in dynamic mode.
            distanceLinearLayout.visibility = View.GONE


            // In alert mode, the ignition field shows the alert type, and the icon below is
            // swapped for the alert icon.
            txtIgnitionVehicle.text = alertlist.alerttype
            txtTrackTimeVehicle.text = alertlist.alertdatetime
            txtSpeedVehicle.text = alertlist.speed


            // Null, "", "-" and "NA" all show the localized NA string. Any other value is shown as
            // received. The same rule is applied to fuel level and in the other two branches.
            if (alertlist.duration != null) {
                if (alertlist.duration == "" || alertlist.duration == "-" || alertlist.duration == "NA") {
                    txtDurationLocate?.setText(getString(R.string.NA))
                } else {
                    txtDurationLocate?.setText(alertlist.duration)
                }
            } else {
                txtDurationLocate?.setText(getString(R.string.NA))
            }

            if (alertlist.fuellevel != null) {
                if (alertlist.fuellevel == "" || alertlist.fuellevel == "-" || alertlist.fuellevel == "NA") {
                    txtFuelLevelLocate?.setText(getString(R.string.NA))
                } else {
                    txtFuelLevelLocate?.setText(alertlist.fuellevel)
                }
            } else {
                txtFuelLevelLocate?.setText(getString(R.string.NA))
            }

            txtAddressVehicle.text = alertlist.location

            // With a vehicle name that is not empty, "NA" or "-", the label joins number and name
            // with "::". For example, number "AB12" and name "Truck" give "AB12::Truck". Otherwise
            // only the number is shown.
            if(alertlist.vehiclename != null) {
                if (alertlist.vehiclename != "" && alertlist.vehiclename != "NA" && alertlist.vehiclename != "-")
                    txtVehicleNOVehicle.text =   alertlist.vehicleno+ "::"+alertlist.vehiclename
                else
                    txtVehicleNOVehicle.text = alertlist.vehicleno
            }else
                txtVehicleNOVehicle.text = alertlist.vehicleno
            // A tap dials whatever text the field ends up showing; see the txtMobileNoVehicle case
            // in onClick.
            txtMobileNoVehicle.setOnClickListener(this)

            imgIgnitionVehicle?.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_alert_type1
                )
            )
            // checkValidation's result is compared with the literal "ON" and "OFF" and replaced by
            // localized text. Any other result, such as NA, is kept as returned.
            txtACStatusVehicle.text = validation.checkValidation(alertlist.acstatus, this)
            if (txtACStatusVehicle.text == "ON") {
                txtACStatusVehicle.text = getString(R.string.on)
            } else if (txtACStatusVehicle.text == "OFF") {
                txtACStatusVehicle.text = getString(R.string.off)
            }

            if (alertlist.temperature != null) {
                txtTemperatureVehicle.text =
                    validation.checkValidation(alertlist.temperature, this)
            } else {
                txtTemperatureVehicle.text = getString(R.string.NA)
            }


            // The whole model is handed to checkMobileValidation. Without a number, the field
            // shows NA and its underline is removed so it does not look tappable.
            if (alertlist.drivermobileno != null) {
                validation.checkMobileValidation(txtMobileNoVehicle, alertlist, this)

            } else {
                txtMobileNoVehicle.text = getString(R.string.NA)
                validation.removeUnderline(txtMobileNoVehicle)
            }
            if (alertlist.drivername != null) {
                txtDriverNameVehicle.text =
                    validation.checkValidation(alertlist.drivername, this)
            } else {
                txtDriverNameVehicle.text = getString(R.string.NA)
            }

        } else if (from.equals("dynamic")) {    // dynamic


            // The raw value is overwritten just below. A trimmed "ON" (for example " ON ") shows
            // the on text, and anything else, including "NA", shows off. A null ignition throws at
            // the !!.
            txtIgnitionVehicle.text = dynamiclist?.ignition

            if (dynamiclist?.ignition!!.trim().toString() == "ON"){
                txtIgnitionVehicle?.setText(getString(R.string.on))
            }else {
                txtIgnitionVehicle?.setText(getString(R.string.off))
            }

            txtTrackTimeVehicle.text = dynamiclist?.tracktime
            txtSpeedVehicle.text = dynamiclist?.speed

            if (dynamiclist!!.duration != null) {
                if (dynamiclist!!.duration == "" || dynamiclist!!.duration == "-" || dynamiclist!!.duration == "NA") {
                    txtDurationLocate?.setText(getString(R.string.NA))
                } else {
                    txtDurationLocate?.setText(dynamiclist!!.duration)
                }
            } else {
                txtDurationLocate?.setText(getString(R.string.NA))
            }

            if (dynamiclist!!.fuellevel != null) {
                if (dynamiclist!!.fuellevel == "" || dynamiclist!!.fuellevel == "-" || dynamiclist!!.fuellevel == "NA") {
                    txtFuelLevelLocate?.setText(getString(R.string.NA))
                } else {
                    txtFuelLevelLocate?.setText(dynamiclist!!.fuellevel)
                }
            } else {
                txtFuelLevelLocate?.setText(getString(R.string.NA))
            }

            txtAddressVehicle.text = dynamiclist?.location



            // Share visibility is not changed here, so it keeps its layout value. History and
            // route are shown.
            historyBtn.visibility = View.VISIBLE
            routeBtn.visibility = View.VISIBLE

            // In dynamic mode the route button carries a directions icon and opens navigation
            // instead of video.
            routeBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_directions,0,0,0)
            routeBtn.setTextSize(9.0f)

            if (session.languageId == "ja")
                routeBtn.setTextSize(13.0f)

            distanceLinearLayout.visibility = View.VISIBLE

            // Only dynamic mode attaches these listeners, and the matching onClick cases
            // dereference dynamiclist with !!.
            shareBtn.setOnClickListener(this)
            historyBtn.setOnClickListener(this)
            routeBtn.setOnClickListener(this)

            if(dynamiclist!!.vehiclename != null) {
                if (dynamiclist!!.vehiclename != "" && dynamiclist!!.vehiclename != "NA" && dynamiclist!!.vehiclename != "-")
                    txtVehicleNOVehicle.text =   dynamiclist?.vehicleno+ "::"+ dynamiclist!!.vehiclename
                else
                    txtVehicleNOVehicle.text = dynamiclist?.vehicleno
            }else
                txtVehicleNOVehicle.text = dynamiclist?.vehicleno
            txtMobileNoVehicle.setOnClickListener(this)

            imgIgnitionVehicle?.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_ignition
                )
            )

            if (dynamiclist!!.drivermobileno != null) {
                validation.checkMobileValidation(txtMobileNoVehicle, dynamiclist!!, this)

            } else {
                txtMobileNoVehicle.text = getString(R.string.NA)
                validation.removeUnderline(txtMobileNoVehicle)
            }
            if (dynamiclist!!.drivername != null) {
                txtDriverNameVehicle.text =
                    validation.checkValidation(dynamiclist!!.drivername, this)
            } else {
                txtDriverNameVehicle.text = getString(R.string.NA)
            }

            // Both distance fields fall back to NA when the value is null; other values pass
            // through checkValidation.
            if (dynamiclist!!.currentDistance != null) {
                txtCurrentDistance.text =
                    validation.checkValidation(dynamiclist!!.currentDistance, this)
            } else {
                txtCurrentDistance.text = getString(R.string.NA)
            }

            if (dynamiclist!!.previousDistance != null) {
                txtPreviousDistance.text =
                    validation.checkValidation(dynamiclist!!.previousDistance, this)
            } else {
                txtPreviousDistance.text = getString(R.string.NA)
            }
            txtACStatusVehicle.text = validation.checkValidation(dynamiclist!!.acstatus, this)
            if (txtACStatusVehicle.text == "ON") {
                txtACStatusVehicle.text = getString(R.string.on)
            } else if (txtACStatusVehicle.text == "OFF") {
                txtACStatusVehicle.text = getString(R.string.off)
            }

            if (dynamiclist!!.temperature != null) {
                txtTemperatureVehicle.text =
                    validation.checkValidation(dynamiclist!!.temperature, this)
            } else {
                txtTemperatureVehicle.text = getString(R.string.NA)
            }

        } else {    // for vehicle status

            // The vehicle status mode hides share, history, route and the distance row, leaving
            // only the read-only details.
            shareBtn.visibility = View.GONE
            historyBtn.visibility = View.GONE
            routeBtn.visibility = View.GONE
            distanceLinearLayout.visibility = View.GONE

            // Same rule as dynamic mode: a trimmed "ON" shows on, and anything else shows off.
            if (vehicleStatusList.ignition.trim().toString() == "ON"){
                txtIgnitionVehicle?.setText(getString(R.string.on))
            }else {
                txtIgnitionVehicle?.setText(getString(R.string.off))
            }
            txtTrackTimeVehicle.text = vehicleStatusList.datetime
            // Only this mode appends " Km/hr"; for example "40" becomes "40 Km/hr". The other
            // modes show speed as received.
            txtSpeedVehicle.text = vehicleStatusList.speed + " Km/hr"

            if (vehicleStatusList.duration != null) {
                if (vehicleStatusList.duration == "" || vehicleStatusList.duration == "-" || vehicleStatusList.duration == "NA") {
                    txtDurationLocate?.setText(getString(R.string.NA))
                } else {
                    txtDurationLocate?.setText(vehicleStatusList.duration)
                }
            } else {
                txtDurationLocate?.setText(getString(R.string.NA))
            }

            if (vehicleStatusList.fuellevel != null) {
                if (vehicleStatusList.fuellevel == "" || vehicleStatusList.fuellevel == "-" || vehicleStatusList.fuellevel == "NA") {
                    txtFuelLevelLocate?.setText(getString(R.string.NA))
                } else {
                    txtFuelLevelLocate?.setText(vehicleStatusList.fuellevel)
                }
            } else {
                txtFuelLevelLocate?.setText(getString(R.string.NA))
            }

            txtAddressVehicle.text = vehicleStatusList.location

            if(vehicleStatusList.vehiclename != null) {
                if (vehicleStatusList.vehiclename != "" && vehicleStatusList.vehiclename != "NA" && vehicleStatusList.vehiclename != "-")
                    txtVehicleNOVehicle.text =   vehicleStatusList.vehicleno+ "::"+vehicleStatusList.vehiclename
                else
                    txtVehicleNOVehicle.text = vehicleStatusList.vehicleno
            }else
                txtVehicleNOVehicle.text = vehicleStatusList.vehicleno
            txtMobileNoVehicle.setOnClickListener(this)

            imgIgnitionVehicle?.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_ignition
                )
            )



            // This model's number comes from mobileno, not drivermobileno as in the other two
            // models.
            if (vehicleStatusList.mobileno != null) {
                Log.v(TAG, "getInfoWindow: " + vehicleStatusList.mobileno)
                validation.checkMobileValidation(txtMobileNoVehicle, vehicleStatusList, this)

            } else {
                txtMobileNoVehicle.text = getString(R.string.NA)
                validation.removeUnderline(txtMobileNoVehicle)
            }

            txtACStatusVehicle.text = validation.checkValidation(vehicleStatusList.acstatus, this)
            if (txtACStatusVehicle.text == "ON") {
                txtACStatusVehicle.text = getString(R.string.on)
            } else if (txtACStatusVehicle.text == "OFF") {
                txtACStatusVehicle.text = getString(R.string.off)
            }

            if (vehicleStatusList.temperature != null) {
                txtTemperatureVehicle.text =
                    validation.checkValidation(vehicleStatusList.temperature, this)
            } else {
                txtTemperatureVehicle.text = getString(R.string.NA)
            }
            // The driver label prefers username, falls back to drivername, and shows NA only when
            // both are null.
            if (vehicleStatusList.username != null) {
                Log.v(TAG, "getInfoWindow: " + vehicleStatusList.username)
                txtDriverNameVehicle.text =
                    validation.checkValidation(vehicleStatusList.username, this)
            } else {
                if (vehicleStatusList.drivername != null) {
                    Log.v(TAG, "getInfoWindow: " + vehicleStatusList.drivername)
                    txtDriverNameVehicle.text =
                        validation.checkValidation(vehicleStatusList.drivername, this)
                } else {
                    txtDriverNameVehicle.text = getString(R.string.NA)
                }
            }


        }

    }
    /**
     * Sends a video request for the current alert and updates the route button from the reply. The
     * request model carries the status "2", the current local time in "yyyy-MM-dd HH:mm:ss" form
     * and the session's alerttypeid, each passed through Encrypted.encryptData. The call runs on
     * the io scheduler and its result is handled on the main thread, so the views can be touched
     * in both callbacks. The reply's status and message are decrypted before they are compared.
     */
    private fun callDownloadVideoToServerApi() {

        dialog.show()
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
        val status = "2"
        val requestVideoModel = RequestVideoModel(Encrypted.encryptData(status), Encrypted.encryptData(date), Encrypted.encryptData(session.alerttypeid))

            disposable = mdvrApiServe.requestAlertVideo(requestVideoModel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    dialog.dismiss()
                    val success =  Encrypted.decryptData(result.status)
                    val message =  Encrypted.decryptData(result.message)

                    Log.e(
                        TAG,
                        "result of alert list = =   success == " + success + "  message == " + message
                    )

                    // The decrypted status must equal "success" exactly. Any other value shows the
                    // message as a toast instead.
                    if (success == "success") {
                      // Only the label and icon change here, and the click listener stays
                      // attached.
                      routeBtn.setText(getString(R.string.in_progress))
                        routeBtn.setTextSize(13.0f)
                        routeBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)

                        AlertDialog.Builder(this)
                            .setMessage(getString(R.string.request_video_done))
                            .setCancelable(true)
                            .setNegativeButton("Ok", null)
                            .show()
                    }else {
                        // This one exact server text is swapped for the localized string; every
                        // other message is shown unchanged.
                        if (message == "No Records found") {
                            appUtils.showToastMessage(getString(R.string.No_Records_found))

                        } else {
                            appUtils.showToastMessage(message)
                        }
                    }

                },
                { error ->
                    Log.e(TAG, error.message.toString())
                    // On a network or parsing error, the dialog is dismissed and a generic server
                    // error toast is shown instead of the error text.
                    dialog.dismiss()
                    appUtils.showToastMessage(getString(R.string.server_error))
                }
            )
    }
    /**
     * Dispatches by view id. Route, history and share use dynamiclist with !!, so they work only
     * in dynamic mode, where their listeners are set.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.routeBtn -> {

                // The maps directions URL gets the vehicle's lat,lon as the start address and an
                // empty destination. ACTION_VIEW lets whichever app handles the URL open it.
                val uri = Uri.parse(
                    "http://maps.google.com/maps?saddr=" + dynamiclist!!.lat + "," + dynamiclist!!.lon + "&daddr="
                )
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
            }
            R.id.historyBtn -> {
                val historyIntent = Intent(this, Trips::class.java)
                // Prefixing with "" makes a null vehicle number arrive as the text "null".
                historyIntent.putExtra("vehicleNo", "" + dynamiclist!!.vehicleno)
                startActivity(historyIntent)

            }
            // Builds a plain-text summary of the dynamic vehicle for the share chooser. Each
            // optional field becomes the localized NA string when null, or otherwise
            // checkValidation's result.
            R.id.shareBtn, R.id.image_refresh -> {
                val sharingIntent = Intent()
                // The map search URL gets the coordinates appended as "lat,lon".
                val uri = "https://www.google.com/maps/search/?api=1&query=" + dynamiclist!!.lat + "," + dynamiclist!!.lon

                sharingIntent.action = Intent.ACTION_SEND
                var driverName= ""
                var vehicle_name =""
                var drivermobileno =""
                var temperature=""
                var ignition = ""
                var location = ""
                var duration = ""
                var tracktime = ""
                var fuelLevel = ""
                var acStatus = ""
                var previousDistance = ""
                var currentDistance = ""

                if(dynamiclist!!.drivername != null){
                    driverName = validation.checkValidation(dynamiclist!!.drivername, this)

                }else{
                    driverName =getString(R.string.NA)
                }
                if(dynamiclist!!.vehiclename != null) {
                    vehicle_name = validation.checkValidation(dynamiclist!!.vehiclename, this)

                }else{
                    vehicle_name = getString(R.string.NA)
                }

                if (dynamiclist!!.drivermobileno != null) {
                    drivermobileno =  validation.checkValidation(dynamiclist!!.drivermobileno, this)

                }else {
                    drivermobileno  = getString(R.string.NA)
                }

                if (dynamiclist!!.temperature != null) {
                    temperature = validation.checkValidation(dynamiclist!!.temperature, this)
                } else {
                    temperature = getString(R.string.NA)
                }

                // A NA result is kept, "ON" becomes the on text, and any other value becomes off.
                if (dynamiclist!!.ignition != null) {
                    ignition = validation.checkValidation(dynamiclist!!.ignition, this)
                    if (ignition != getString(R.string.NA))
                        ignition = if (ignition == "ON") getString(R.string.on) else getString(R.string.off)
                }else {
                    ignition = getString(R.string.NA)
                }

                if (dynamiclist!!.location != null) {
                    location = validation.checkValidation(dynamiclist!!.location, this)
                }else {
                    location = getString(R.string.NA)
                }
                if (dynamiclist?.duration != null) {
                    duration =  validation.checkValidation(dynamiclist!!.duration, this)
                }else{
                    duration = getString(R.string.NA)
                }
                if (dynamiclist?.tracktime != null) {
                    tracktime =  validation.checkValidation(dynamiclist!!.tracktime, this)
                }else{
                    tracktime = getString(R.string.NA)
                }
                if (dynamiclist?.fuellevel != null) {
                    fuelLevel = validation.checkValidation(dynamiclist!!.fuellevel, this)

                }else {
                    fuelLevel = getString(R.string.NA)
                }

                if (dynamiclist?.acstatus != null) {
                    acStatus =  validation.checkValidation(dynamiclist!!.acstatus, this)

                    if (acStatus == "ON") {
                        acStatus = getString(R.string.on)
                    } else if (acStatus == "OFF") {
                        acStatus = getString(R.string.off)
                    }
                }else {
                    acStatus = getString(R.string.NA)
                }
                if (dynamiclist?.previousDistance != null) {
                    previousDistance = validation.checkValidation(dynamiclist!!.previousDistance, this)

                }else {
                    previousDistance = getString(R.string.NA)
                }
                if (dynamiclist?.currentDistance != null) {
                    currentDistance = validation.checkValidation(dynamiclist!!.currentDistance, this)

                }else{
                    currentDistance = getString(R.string.NA)
                }

                // One "label: value" line per field, in a fixed order: number, name, driver,
                // mobile, temperature, ignition, speed, track time, fuel, AC, previous and current
                // distance, duration, location and map link. Speed is inserted raw.
                sharingIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    getString(R.string.vehicle_number) + ": " + dynamiclist!!.vehicleno + "\n" + getString(
                        R.string.vehicle_name
                    ) + ": " + vehicle_name + "\n" +
                            getString(R.string.driver_name) +
                            ": " + driverName + "\n" + getString(R.string.mobile_number) + ": " + drivermobileno + "\n" +
                            getString(R.string.temperature) + ": " + temperature + "\n" +
                            getString(R.string.ignition_Status) + ": " + ignition + "\n" +
                            getString(R.string.speed) + ": " + dynamiclist!!.speed + "\n"
                            + getString(R.string.tracktime) + ": " + tracktime + "\n"
                            + getString(R.string.fuellevel) + ": " + fuelLevel + "\n"
                            + getString(R.string.acstatus) + ": "+ acStatus + "\n"
                            + getString(R.string.previousDistance) + ": "+ previousDistance + "\n"
                            + getString(R.string.currentDistance) + ": "+ currentDistance + "\n"
                            + getString(R.string.duration) + ": "+ duration + "\n"
                            + getString(R.string.location) + ": "+ location + "\n"
                            + getString(R.string.map) + ": " + uri
                )

                sharingIntent.type = "text/plain"
                // A null title lets the system chooser use its default heading.
                startActivity(Intent.createChooser(sharingIntent, null))
            }
            R.id.txtMobileNoVehicle -> {
                // ACTION_DIAL only fills in the dialer with the shown text, and the user must
                // still place the call. When the field shows NA, that text is what gets passed.
                val mobNo = txtMobileNoVehicle.text
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$mobNo"))
                startActivity(intent)

            }
            R.id.btn_plus_locatevehicle -> {
                mMap?.animateCamera(CameraUpdateFactory.zoomIn())
            }
            R.id.btn_minus_locatevehicle -> {
                mMap?.animateCamera(CameraUpdateFactory.zoomOut())
            }
            R.id.image_back -> {
                finish()
            }
            R.id.btn_map_type_locatevehicle -> {
                // A count of 0 is first moved to 1, so the branch below always handles the tap.
                if (i == 0) {
                    i++
                }
                if (i == 1) {
                    btn_map_type_locatevehicle.setBackgroundResource(R.drawable.maptype_normal)
                    mMap?.mapType = GoogleMap.MAP_TYPE_TERRAIN
                    i++
                } else if (i == 2) {
                    btn_map_type_locatevehicle.setBackgroundResource(R.drawable.maptype_hybrid)
                    mMap?.mapType = GoogleMap.MAP_TYPE_HYBRID
                    i++
                } else if (i == 3) {
                    btn_map_type_locatevehicle.setBackgroundResource(R.drawable.maptype_normal)
                    mMap?.mapType = GoogleMap.MAP_TYPE_NORMAL
                    i = 0
                }
            }
            // Hides the info panel; onMarkerClick shows it again.
            R.id.btn_crescent_arrow_vehicle -> {
                layoutInfoVehicle.visibility = View.GONE
            }
        }
    }

    /**
     * At onCreate time mMap is still null, so the lookup always runs. The cast throws if the
     * layout lacks a SupportMapFragment with this id.
     */
    private fun initializeMap() {
        if (mMap == null) {
            mapFragment =
                supportFragmentManager.findFragmentById(R.id.locat_vehicle_map) as SupportMapFragment
        }
    }

    /**
     * Stores the map for the zoom and map-type buttons, then draws the marker and opens its info
     * window.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        displayMarker()
        marker?.showInfoWindow()
    }

    /**
     * Clears the map, then computes lat/lon from the current mode's model. It adds the marker,
     * picks its icon and finally centres the camera at zoom 13.
     */
    private fun displayMarker() {
        mMap?.clear()
        if (from.equals("alerts") || from.equals("alertsFCM")) {
            if (alertlist.lat != null && alertlist.lat != "") {
                if (alertlist.lat != null && alertlist.lat != "NA") {
                    lat = alertlist.lat?.toDouble()
                } else {
                    lat = 0.0
                }
            } else {
                lat = 0.0
            }
            if (alertlist.lon != null && alertlist.lon != "") {
                if (alertlist.lon != null && alertlist.lon != "NA") {
                    lon = alertlist.lon?.toDouble()
                } else {
                    lon = 0.0
                }
            } else {
                lon = 0.0
            }
            if (lat != null && lon != null) {
                addMarker(lat!!, lon!!)
            }
            // Alert markers always use the plain marker icon, whatever the vehicle's state.
            marker?.setIcon(BitmapDescriptorFactory.fromResource((R.drawable.marker)))
        }

        if (from.equals("dynamic")) {
            // Here, unlike in alert mode, there is no NA check. A null value leaves lat or lon
            // null, and then no marker is added.
            lat = dynamiclist?.lat?.toDouble()
            lon = dynamiclist?.lon?.toDouble()
            if (lat != null && lon != null) {
                addMarker(lat!!, lon!!)
            }
            Log.e(TAG, "status of vehicle == " + dynamiclist?.vehiclestatus)

            // The icon is chosen by substring, and the first match wins in the order Idle, Moving,
            // Stop, Inactive. For example, "Moving" gives the moving icon, and a status with none
            // of these words gives the fleet inactive icon.
            if (dynamiclist!!.vehiclestatus.contains("Idle")) {
                marker?.setIcon(BitmapDescriptorFactory.fromResource((R.drawable.marker_idle)))
            } else if (dynamiclist?.vehiclestatus!!.contains("Moving")) {
                marker?.setIcon(BitmapDescriptorFactory.fromResource((R.drawable.marker_moving)))
            } else if (dynamiclist?.vehiclestatus!!.contains("Stop")) {
                marker?.setIcon(BitmapDescriptorFactory.fromResource((R.drawable.marker)))
            } else if (dynamiclist?.vehiclestatus!!.contains("Inactive")) {
                marker?.setIcon(BitmapDescriptorFactory.fromResource((R.drawable.marker_inactive)))
            } else {
                marker?.setIcon(BitmapDescriptorFactory.fromResource((R.drawable.marker_fleet_inactive)))
            }

        }
        // This block runs only for the exact value "pichart". Other values that reached the
        // vehicle status branch in onCreate get no marker here.
        if (from.equals("pichart")) {
            lat = vehicleStatusList.lat?.toDouble()
            lon = vehicleStatusList.lon?.toDouble()
            if (lat != null && lon != null) {
                addMarker(lat!!, lon!!)
            }
            Log.e(TAG, "status of vehicle == " + vehicleStatusList.vehiclestatus)
            if (vehicleStatusList.vehiclestatus.contains("Idle")) {
                marker?.setIcon(BitmapDescriptorFactory.fromResource((R.drawable.marker_idle)))
            } else if (vehicleStatusList.vehiclestatus.contains("Moving")) {
                marker?.setIcon(BitmapDescriptorFactory.fromResource((R.drawable.marker_moving)))
            } else if (vehicleStatusList.vehiclestatus.contains("Stop")) {
                marker?.setIcon(BitmapDescriptorFactory.fromResource((R.drawable.marker)))
            } else if (vehicleStatusList.vehiclestatus.contains("Inactive")) {
                marker?.setIcon(BitmapDescriptorFactory.fromResource((R.drawable.marker_inactive)))
            } else {
                marker?.setIcon(BitmapDescriptorFactory.fromResource((R.drawable.marker_fleet_inactive)))
            }
        }
        // Runs only when both coordinates were parsed, and moves the camera without animation to
        // zoom 13.
        if (lat != null && lon != null) {
            if (mMap != null && lat != null && lon != null) {
                mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat!!, lon!!), 13F))
            }
        }
        mMap?.setOnMarkerClickListener(this)
    }


    /**
     * The marker is kept in the field so displayMarker can set its icon afterwards. The adapter is
     * installed before showInfoWindow so the window uses the custom view.
     */
    fun addMarker(lat: Double, lon: Double) {
        marker = mMap?.addMarker(MarkerOptions().position(LatLng(lat, lon)))
        createInfoWindow()
        marker?.showInfoWindow()
    }

    /**
     * Installs one adapter on the whole map. getInfoWindow always returns a view, so the Maps
     * library uses it for the full window and does not fall back to getInfoContents. The window
     * shows only the vehicle number, read from the model that "from" selects.
     */
    fun createInfoWindow() {
        mMap?.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {
            override fun getInfoContents(marker: Marker): View? {
                val v: View = layoutInflater.inflate(R.layout.infowindow, null)
                val txtVehicleNo = v.findViewById<TextView>(R.id.txtVehicleNOInfoWindow)
                return v
            }

            override fun getInfoWindow(marker: Marker): View? {
                val v: View = layoutInflater.inflate(R.layout.infowindow, null)
                // The same mode split as setValues: alert modes read alertlist, "dynamic" reads
                // dynamiclist, and every other value reads vehicleStatusList.
                if (from.equals("alerts") || from.equals("alertsFCM")) {
                    val txtVehicleNo = v.findViewById<TextView>(R.id.txtVehicleNOInfoWindow)
                    txtVehicleNo.text = (alertlist.vehicleno)
                } else {
                    if (from.equals("dynamic")) {
                        val txtVehicleNo = v.findViewById<TextView>(R.id.txtVehicleNOInfoWindow)
                        txtVehicleNo.text = (dynamiclist!!.vehicleno)
                    } else {
                        val txtVehicleNo = v.findViewById<TextView>(R.id.txtVehicleNOInfoWindow)
                        txtVehicleNo.text = (vehicleStatusList.vehicleno)
                    }
                }

                return v
            }
        })
    }

    /**
     * Returning true consumes the event, so the map's default click handling (centring and opening
     * the window) is skipped. The info window is therefore reopened here, and the details panel
     * hidden by the arrow button is shown again.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        layoutInfoVehicle.visibility = View.VISIBLE
        marker?.showInfoWindow()
        return true
    }

}
