/*
 * Shows fleet vehicles on a Google map, loaded page by page from the server, with a spinner to
 * pick a vehicle and a bottom panel with its details. A fetch goes from checkInternetAndFetchApi
 * to getVehicleStatusList, which encrypts the request fields and decrypts each returned row into
 * vehiclestatusList. It then rebuilds the spinner through getVehicleNumberList and asks for the
 * map, so onMapReady and displayMarker redraw every marker and fit the camera. Choosing a vehicle
 * in the spinner or tapping a marker uses selectedMarker and selectedType to shrink the old
 * selection back to its normal icon, enlarge the new one, move the camera and fill the panel
 * through createBottomInfoWindow. The shared field listType is both the filter code sent to the
 * server and the input that picks marker icons. Refresh and each filter menu item clear the list,
 * the spinner, the markers and pageNo before fetching again.
 */
package com.syrivan.mdvrfms

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.navigation.NavigationView
import com.syrivan.mdvrfms.commonclasses.Encrypted
import com.syrivan.mdvrfms.model.UserIdModel
import com.syrivan.mdvrfms.model.VehicleStatusListModel
import com.syrivan.mdvrfms.services.SessionManager

import commonclasses.AppUtils

import callalia.MdvrApiService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_track.*

import model.VehicleStatus

/**
 * The activity is its own listener for clicks, marker taps, spinner selection, drawer items and
 * the map-ready callback, so every one of these handlers reads and writes the same fields below.
 */
class TrackActivity : AppCompatActivity(), OnMapReadyCallback, View.OnClickListener, GoogleMap.OnMarkerClickListener,
    AdapterView.OnItemSelectedListener,NavigationView.OnNavigationItemSelectedListener {

    /**
     * Assigned first in onCreate and used for preferences, connectivity checks, toasts, the
     * progress dialog and the page size of each request.
     */
    private lateinit var appUtils: AppUtils
    lateinit var session: SessionManager
    /**
     * Overwritten before every request and then read with an `as Boolean` cast, so it never stays
     * null once a fetch has started.
     */
    private var isConnected: Boolean? = null
    /**
     * Stays null until onMapReady runs; every map call in this class goes through `?.`, so before
     * then zoom, map type and camera calls do nothing.
     */
    private var mMap: GoogleMap? = null
    /**
     * Holds the most recent marker that displayMarker added, so each new icon in that loop is
     * applied to the marker just created.
     */
    private var marker: Marker? = null
    private var mapFragment: SupportMapFragment? = null
    /**
     * Map type cycle counter; it only ever takes the values 0 to 3, and the onClick trace for the
     * map type button shows how it moves.
     */
    private var i = 0
    private var bitmap: Bitmap? = null
    /**
     * Page number of the last request that was sent; it starts at 0, so the first call to
     * checkInternetAndFetchApi asks for page 1.
     */
    private var pageNo: Int = 0
    /**
     * One progress dialog, created in onCreate and reused for every vehicle request; each outcome
     * of the request dismisses it.
     */
    private lateinit var dialog: AlertDialog
    private var polylineList: List<LatLng>? = null
    /**
     * Built again by each displayMarker call, in list order, with one marker for each vehicle
     * whose coordinates parse as numbers; the selection code searches it by position.
     */
    private var markersList: ArrayList<Marker> = ArrayList()
    /**
     * Created lazily on the first request, when the activity is already set up and can be passed
     * as the context.
     */
    val mdvrApiServe: MdvrApiService by lazy {
        MdvrApiService.create(true,this,"")
    }

    /**
     * Holds decrypted rows from every page loaded so far; new pages are appended, and only refresh
     * and the filter menu clear it.
     */
    private var  vehiclestatusList:MutableList<VehicleStatus> = mutableListOf<VehicleStatus>()
    private val COLOR_BLACK_ARGB=0xff000000
    private val POLYLINE_STROKE_WIDTH_PX = 3
    private val TAG="TrackActivity"
    /**
     * Vehicle number of the last spinner choice or marker tap; the trips button passes it on, and
     * it is still empty if nothing has been picked yet.
     */
    private var vehichleNo=""
    /**
     * Filter code: "a", "m", "i", "s", "ia" or "io". It is sent to the server as the list type,
     * and when it is not "a" it alone decides every marker icon.
     */
    private var listType = "a"
    /**
     * Read from preferences in onCreate before the first fetch, because every vehicle request
     * sends it.
     */
    private var userId: String =""

    private lateinit var spinner:Spinner
    /**
     * Backing list of the spinner. Index 0 is a prompt, so entry n matches vehiclestatusList[n -
     * 1] when getVehicleNumberList has just rebuilt it.
     */
    private lateinit var vehicleNumberList:MutableList<String>
    private lateinit var adapter:ArrayAdapter<String>

    /**
     * This and the next fields cache the details of the vehicle last chosen in the spinner;
     * getSelectedVehivleDetail writes them and uses lat and lon to find its marker.
     */
    private var lat:String?=""
    private var lon:String?=""
    private var duration:String?=""
    private var fuellevel:String?=""
    private var ignition:String?=""
    private var location:String?=""
    private var speed:String?=""
    /**
     * Zoom level used by both the spinner path and the marker tap path when moving to a vehicle.
     */
    private val zoomLevel = 15.0f

    /**
     * The enlarged marker that is selected now, kept so the next selection can give it back its
     * normal icon.
     */
    private var selectedMarker: Marker? = null
    /**
     * Status text of the vehicle shown by selectedMarker, set in setMarkerEnlargedIcon;
     * setMarkerIcon needs it to pick the normal icon again.
     */
    var selectedType:String?=null

    /**
     * Only the latest subscription is kept here; onDestroy disposes whichever one was stored last.
     */
    private var disposable: Disposable?=null


    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_track)
        setSupportActionBar(findViewById(R.id.main_toolbar))
        val toolbarTitle = findViewById<TextView>(R.id.text_title_track)
        toolbarTitle.text = ""
        appUtils = AppUtils(this@TrackActivity)
        session = SessionManager(this)
        // The same dialog object serves every later request, so only its show and dismiss calls
        // change between fetches.
        dialog = appUtils.showProgressDialog(this@TrackActivity)
        dialog!!.setCanceledOnTouchOutside(false)
        vehicleNumberList= ArrayList()
        spinner= findViewById(R.id.spnr_vehicle_number_track)

        // The drawer header is inflated here in code, so the welcome text is set on this inflated
        // view.
        val hView: View = nav_view_track.inflateHeaderView(R.layout.nav_header_home)
        val nav_Menu = nav_view_track.menu
        val video= nav_Menu.findItem(R.id.nav_video)
        // The video entry stays in the menu only when the session reports MDVR as enabled.
        if (!session.getMdvrEnabled())
        {
            video.isVisible = false
        }

        val tmStatus= nav_Menu.findItem(R.id.nav_tmstatus)
        // The TM status entry is visible only for sessions flagged as XTRAMIX and hidden in all
        // other cases.
        if (session.isXTRAMIX())
        {
            tmStatus.isVisible = true
        }
        else
        {
            tmStatus.isVisible = false
        }
        var s = getString(R.string.Welcome) + " " + appUtils.getSharedPrefernce("userName")
        val tv = hView.findViewById<TextView>(R.id.nav_header_title)
        tv.text = s

        // Shows the installed version name; a missing package is only logged, and the label then
        // keeps its layout text.
        try {
            val info = packageManager.getPackageInfo(packageName, 0)
            version_track.text = getString(R.string.Version)+": ${info.versionName}"
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        // The toggle links the drawer to the toolbar button, and syncState draws the button in the
        // state that matches the drawer.
        val toggle = ActionBarDrawerToggle(this, drawer_layout_track, main_toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer_layout_track.addDrawerListener(toggle)
        // Raises the drawer and its navigation view above sibling views in z-order, then asks both
        // for a fresh layout pass.
        drawer_layout_track.bringToFront()
        nav_view_track.bringToFront()
        nav_view_track.requestLayout()
        drawer_layout_track.requestLayout()
        toggle.syncState()
        nav_view_track.setNavigationItemSelectedListener(this)
        polylineList = ArrayList()


        btn_trips_track_activity.setOnClickListener(this)
        btn_crescent_arrow.setOnClickListener(this)
        image_refresh_track.setOnClickListener(this)
        btn_map_type_trackactivity.setOnClickListener(this)
        btn_plus_trackactivity.setOnClickListener(this)
        btn_minus_trackactivity.setOnClickListener(this)
        image_notification_track.setOnClickListener(this)
        // userId must be read before the fetch below, because getVehicleStatusList encrypts it
        // into the request.
        userId=appUtils.getSharedPrefernce("userId")
        checkInternetAndFetchApi(listType)

        initializeMap()

        // The adapter works on vehicleNumberList itself, so clearing or refilling that list and
        // then calling notifyDataSetChanged updates the spinner.
        adapter = ArrayAdapter(
            this@TrackActivity,
            android.R.layout.simple_spinner_item, vehicleNumberList
            )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter
        // When the spinner reports position 0, which is the prompt, onItemSelected does nothing.
        spinner.onItemSelectedListener = this;
    }

    /**
     * Every fetch of a vehicle page starts here. The parameter shadows the field of the same name,
     * and each caller in this class passes that field.
     */
    fun checkInternetAndFetchApi(listType:String)
    {
        // pageNo advances on every call and goes back when offline or the request fails. The
        // refresh and filter paths reset it to 0 first, so their request asks for page 1.
        pageNo++
        isConnected = appUtils.checkInternetConnection(this@TrackActivity)
        // The cast is valid because checkInternetConnection has just set the field.
        if (isConnected as Boolean)
        {
            getVehicleStatusList(userId,listType,pageNo,appUtils.pageSize)
        }
        else
        {
            pageNo--
            appUtils.showToastMessage(getString(R.string.nointernet))
        }
    }

    /**
     * initializeMap does nothing after the map is ready. The load-more link gets its listener
     * again on each resume, and tapping it fetches the next page.
     */
    override fun onResume() {
        super.onResume()
        initializeMap()
        LoadDataText.setOnClickListener(this)

    }

    @SuppressLint("ShowToast")
    private fun initializeMap() {
        if (mMap == null) {
            mapFragment = supportFragmentManager.findFragmentById(R.id.location_map) as SupportMapFragment
        }
    }

    // ================== Start :: Vehicle List Api Method ================= //

    fun getVehicleStatusList(userid:String,listType:String,pageNo:Int, pageSize:Int) {

        dialog.show()
        var userId = Encrypted.encryptData(userid)
        var listType = Encrypted.encryptData(listType)
        var pageNumber = Encrypted.encryptData(pageNo.toString())
        var pagesize = Encrypted.encryptData(pageSize.toString())

        // The request model carries only the encrypted strings, in the order user, list type, page
        // number, page size.
        var vehicleStatusListModel =VehicleStatusListModel(userId,listType,pageNumber,pagesize)

        // The network call runs on the io scheduler and the handlers run on the main thread, so
        // they may touch views directly. If the service call returns null, the safe calls mean
        // nothing is subscribed.
        disposable=mdvrApiServe.getVehicleStatusList(vehicleStatusListModel)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                //OnSuccess
                { result ->

                    var success = Encrypted.decryptData(result.status)
                    var message = Encrypted.decryptData(result.message)
                    Log.e(TAG,"result of vehilce = "+" = "+result.data+"  success == "+success+"  message == "+message)
                    // Only an exact "success" after decryption counts; any other status goes to
                    // the else branch.
                    val status = success.equals("success")
                    if (status)
                    {
                        // The spinner height is set to 100 pixels once rows have arrived.
                        spinner.layoutParams.height = 100
                        // Each field is decrypted in place. Fields guarded by stringValidate are
                        // left as they are when they are empty or the literal "null". The other
                        // fields are decrypted whenever they are not null.
                        for (vehicleStatus in result.data) {
                            if (vehicleStatus.drivername != null) {
                                vehicleStatus.drivername = Encrypted.decryptData(vehicleStatus.drivername)
                            }
                            if (stringValidate(vehicleStatus.slno)) {
                                vehicleStatus.slno = Encrypted.decryptData(vehicleStatus.slno)
                            }
                            if (stringValidate(vehicleStatus.datetime)) {
                                vehicleStatus.datetime = Encrypted.decryptData(vehicleStatus.datetime)
                            }
                            if (stringValidate(vehicleStatus.vehicleno)) {
                                vehicleStatus.vehicleno = Encrypted.decryptData(vehicleStatus.vehicleno)
                            }
                            if (stringValidate(vehicleStatus.location)) {
                                vehicleStatus.location = Encrypted.decryptData(vehicleStatus.location)
                            }
                            if (stringValidate(vehicleStatus.lat)) {
                                vehicleStatus.lat = Encrypted.decryptData(vehicleStatus.lat)
                            }
                            if (stringValidate(vehicleStatus.vehiclename)) {
                                vehicleStatus.vehiclename = Encrypted.decryptData(vehicleStatus.vehiclename)
                            }
                            if (vehicleStatus.temperature!=null) {
                                vehicleStatus.temperature = Encrypted.decryptData(vehicleStatus.temperature)
                            }
                            // acstatus is decrypted without a check and passed through
                            // Validation.checkValidation. Only the exact results "ON" and "OFF"
                            // are replaced with localized text; any other value is kept as it is.
                            var validation = Validation()
                            val acStatus = Encrypted.decryptData(vehicleStatus.acstatus)
                            vehicleStatus.acstatus = validation.checkValidation(acStatus,this)
                            if (vehicleStatus.acstatus == "ON") {
                                vehicleStatus.acstatus = getString(R.string.on)
                            } else if (vehicleStatus.acstatus == "OFF") {
                                vehicleStatus.acstatus = getString(R.string.off)
                            }
                            if (stringValidate(vehicleStatus.lon)) {
                                vehicleStatus.lon = Encrypted.decryptData(vehicleStatus.lon)
                            }
                            // The decrypted driver mobile number is stored in mobileno, the field
                            // that createBottomInfoWindow reads and that the dial action uses.
                            if (vehicleStatus.drivermobileno != null) {
                                vehicleStatus.mobileno = Encrypted.decryptData(vehicleStatus.drivermobileno)
                            }
                            if (stringValidate(vehicleStatus.vehiclestatus)) {
                                vehicleStatus.vehiclestatus = Encrypted.decryptData(vehicleStatus.vehiclestatus)
                            }
                            if (stringValidate(vehicleStatus.speed)) {
                                vehicleStatus.speed = Encrypted.decryptData(vehicleStatus.speed)
                            }
                            if (stringValidate(vehicleStatus.ignition)) {
                                vehicleStatus.ignition = Encrypted.decryptData(vehicleStatus.ignition)
                            }
                            // A null duration, and below it a null fuel level, is replaced with
                            // the localized NA string. The panel then shows that string and never
                            // sees null for these two fields.
                            if (vehicleStatus.duration!=null) {
                                vehicleStatus.duration = Encrypted.decryptData(vehicleStatus.duration)
                            }
                            else
                            {
                                vehicleStatus.duration = resources.getString(R.string.NA)
                            }
                            if (vehicleStatus.fuellevel!=null) {
                                vehicleStatus.fuellevel = Encrypted.decryptData(vehicleStatus.fuellevel)
                            }
                            else
                            {
                                vehicleStatus.fuellevel = resources.getString(R.string.NA)
                            }
                            if (vehicleStatus.isActive!=null)
                            {
                                vehicleStatus.isActive = Encrypted.decryptData(vehicleStatus.isActive)
                            }
                            if (vehicleStatus.mdvrunitno!=null) {
                                vehicleStatus.mdvrunitno = Encrypted.decryptData(vehicleStatus.mdvrunitno)
                            }
                            // Rows are appended in the order the server sent them, so the spinner
                            // order and the marker order follow the server's order across pages.
                            vehiclestatusList.add(vehicleStatus)
                        }
                        // The spinner is rebuilt from every row loaded so far, not only the new
                        // page, and its selection is reset to the prompt.
                        getVehicleNumberList()
                        try {
                            // getMapAsync calls onMapReady, which clears and redraws all markers
                            // from the full list. If the fragment was never found, this step is
                            // skipped.
                            mapFragment?.let {
                                mapFragment!!.getMapAsync(this)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Log.e(TAG, "" + Unit)
                        }

                        dialog!!.dismiss()
                    }
                    else
                    {
                        // Any status other than "success" is treated as the end of the data: the
                        // load-more link is hidden, and pageNo stays advanced until refresh or a
                        // filter resets it.
                        LoadDataText.visibility=View.GONE
                        dialog!!.dismiss()
                        // The English server message is compared exactly; only that text is
                        // swapped for the localized string, and any other message is shown as
                        // sent.
                        if (message.equals("No Records found")) {
                            appUtils.showToastMessage(getString(R.string.No_Records_found))
                        }
                        else
                        {
                            appUtils.showToastMessage(message)
                        }
                        adapter.notifyDataSetChanged()
                        // The map is cleared only when no rows have been loaded at all, so markers
                        // from earlier pages stay when a later page comes back empty.
                        if (vehiclestatusList.isEmpty()) mMap?.clear()
                    }
                    // Runs for both results and counts every row loaded so far. For example, two
                    // full pages of 10 rows show "(20)" after the track label.
                    text_title_track.text = getString(R.string.track) + " (" + vehiclestatusList.size + ")"
                },
                //OnError
                { error ->
                    Log.e(TAG, "Show error message" + error)
                    // Undoing the increment means the next tap on load-more asks for the same page
                    // again.
                    this@TrackActivity.pageNo--
                    dialog!!.dismiss()
                    appUtils.showToastMessage(getString(R.string.server_error))
                })
    }

    // ================= END ::Vehicle List Api Method ================== //


    fun getVehicleNumberList()
    {
        vehicleNumberList.clear()
        vehicleNumberList.add(getString(R.string.Select_vehicle_number_Driver_Name))
        for(j in vehiclestatusList)
        {
            vehicleNumberList.add(
            j.drivername+" (" + j.vehicleno + ")"
            )
        }
        adapter.notifyDataSetChanged()
        // Resetting the selection to the prompt keeps onItemSelected from opening the panel after
        // a reload.
        spinner.setSelection(0)
    }
    /**
     * Returns true only for non-empty text that is not the literal "null". It takes a non-null
     * String, so a null field passed here would throw.
     */
    fun stringValidate(text: String): Boolean {
        return text.length != 0 && !text.equals("") && !text.equals("null")
    }

    /**
     * Sends each click to its handler by view id; ids that are not listed are ignored.
     */
    override fun onClick(v: View?) {
        when(v?.id)
        {
            // Fetches the next page with the current filter; the new rows are added to the ones
            // already shown.
            R.id.LoadDataText->
            {
                checkInternetAndFetchApi(listType)
            }
            // Opens trips for the last vehicle picked; if none was picked, an empty vehicle number
            // is passed.
            R.id.btn_trips_track_activity->
            {
                val intent=Intent(this@TrackActivity,Trips::class.java)
                intent.putExtra("vehicleNo",vehichleNo)
                startActivity(intent)
            }
            R.id.image_notification_track->
            {
                startActivity(Intent(this@TrackActivity,NotificationActivity::class.java))
            }
            // Hides only the detail panel; the selected marker keeps its enlarged icon.
            R.id.btn_crescent_arrow->
            {
                layout_info.visibility=View.GONE
            }
            R.id.image_refresh_track->
            {
                // Clears everything, shows the "load more" link and restarts from page 1 with the
                // current filter.
                LoadDataText.visibility=View.VISIBLE
                // adapter.clear() empties vehicleNumberList, because the adapter works on that
                // list. Clearing markersList does not remove markers from the map; they stay until
                // the next displayMarker call or a map clear.
                vehiclestatusList.clear()
                adapter.clear()
                markersList.clear()
                pageNo=0
                checkInternetAndFetchApi(listType)
                layout_info.visibility=View.GONE
            }
            R.id.btn_map_type_trackactivity->
            {
                // Trace: from 0 the counter becomes 1 and the same press sets terrain with i = 2,
                // so presses cycle terrain, hybrid, normal. The button gets the background
                // drawable named for the next type.
                if (i==0)
                {
                    i++
                }
                if (i==1)
                {
                    btn_map_type_trackactivity.setBackgroundResource(R.drawable.maptype_normal)
                    mMap?.mapType = GoogleMap.MAP_TYPE_TERRAIN
                    i++
                }
                else if (i==2)
                {
                    btn_map_type_trackactivity.setBackgroundResource(R.drawable.maptype_hybrid)
                    mMap?.mapType = GoogleMap.MAP_TYPE_HYBRID
                    i++
                }
                else if (i==3)
                {
                    btn_map_type_trackactivity.setBackgroundResource(R.drawable.maptype_normal)
                    mMap?.mapType = GoogleMap.MAP_TYPE_NORMAL
                    i=0
                }
            }
            R.id.btn_plus_trackactivity->
            {
                mMap?.animateCamera(CameraUpdateFactory.zoomIn())
            }
            R.id.btn_minus_trackactivity->
            {
                mMap?.animateCamera(CameraUpdateFactory.zoomOut())
            }
            // ACTION_DIAL only opens the dialer with the number filled in. This id is handled
            // because createBottomInfoWindow registers this activity as its listener.
            R.id.txtMobileNo->
            {
                val mobileNo = txtMobileNo.text
                val call = "tel:$mobileNo"
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse(call))
                startActivity(intent)
            }
        }
    }

    /**
     * Runs after each successful page, because getMapAsync is called again each time, so the map
     * always shows the full list.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        displayMarker()
    }

    /**
     * Clears the map and adds one marker per row whose lat and lon parse as doubles; rows that
     * fail to parse are skipped. Because of that skip, markersList indexes need not match
     * vehiclestatusList indexes, so selections match by position instead. It then fits the camera
     * to all markers.
     */
    private fun displayMarker() {
        mMap?.clear()
        markersList = ArrayList()
        for (vehicleStatus in vehiclestatusList) {
            // For example, "12.50" parses to 12.5, while an empty or non-numeric string gives null
            // and skips the row.
            val latitude: Double = vehicleStatus.lat.toDoubleOrNull() ?: continue
            val longitude: Double = vehicleStatus.lon.toDoubleOrNull() ?: continue
            val tv: String = vehicleStatus.vehicleno
            Log.e(TAG,"track list api: "+vehiclestatusList)

            marker = mMap?.addMarker(
                MarkerOptions().position(LatLng(latitude, longitude)).title(tv)
            )

            // With the "a" filter, the icon comes from case-insensitive substrings of the status,
            // checked in order, and a later match replaces an earlier one. For example, "Stopped"
            // gets the stop marker. A status that matches none of them keeps the default marker.
            if (listType.equals("a"))
            {
                if (vehicleStatus.vehiclestatus.contains("moving", true))
                {
                    marker?.setIcon(
                        BitmapDescriptorFactory.fromResource(
                            R.drawable.marker_moving
                        )
                    )
                }
                if (vehicleStatus.vehiclestatus.contains("idle", true))
                {
                    marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_idle))

                }
                if (vehicleStatus.vehiclestatus.contains("stop", true))
                {
                    marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker))
                }
                if (vehicleStatus.vehiclestatus.contains("inactive", true))
                {
                    marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_inactive))

                }
                if (vehicleStatus.vehiclestatus.contains("service", true))
                {
                    marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_fleet_inactive))

                }
            }
            else
            {
                // A filtered list holds one status only, so the filter code alone picks the same
                // icon for every marker.
                if (listType.equals("m"))
                {
                    marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_moving))

                }
                if (listType.equals("i"))
                {
                    marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_idle))

                }
                if (listType.equals("s"))
                {
                    marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker))

                }
                if (listType.equals("ia"))
                {
                    marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_inactive))

                }
                if (listType.equals("io"))
                {
                    marker?.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_fleet_inactive))

                }
            }
            markersList!!.add(marker!!)
        }
        if (vehiclestatusList.isNotEmpty()&&vehiclestatusList.get(0).lat!=null&&vehiclestatusList.get(0).lon!=null)
        {
            vehiclestatusList.get(0).lat
            vehiclestatusList.get(0).lon
        }
        // Fits the camera to a box around every marker, with 50 pixels of padding at the edges.
        if (markersList!!.size > 0) {
            var builder = LatLngBounds.Builder()
            for (marker in markersList!!) {
                builder.include(marker.position)
            }
            val bounds = builder.build()
            val padding = 50 // offset from edges of the map in pixels
            var update = CameraUpdateFactory.newLatLngBounds(
                bounds, padding
            )
            mMap?.animateCamera(update)
        }
        else {
            // Clears the map when no row had usable coordinates.
            mMap?.clear()
        }
        // Marker taps go to onMarkerClick; the listener is set again after each redraw.
        mMap?.setOnMarkerClickListener(this)
    }

    /**
     * For each row whose vehicleno equals the given number, it caches the row's fields and finds
     * the marker at the row's parsed coordinates. It then picks the enlarged icon from the first
     * row in the list at that same position, which with shared coordinates may be a different
     * vehicle. Finally it moves the camera to the row.
     */
    fun getSelectedVehivleDetail(vehicleNo:String)
    {
        for(vehicleStatus in vehiclestatusList)
        {
            if (vehicleNo.equals(vehicleStatus.vehicleno))
            {
                lat=vehicleStatus.lat
                lon= vehicleStatus.lon
                duration=vehicleStatus.duration
                fuellevel=vehicleStatus.fuellevel
                ignition=vehicleStatus.ignition
                location=vehicleStatus.location
                speed=vehicleStatus.speed

                Log.e(
                    TAG, "lat "+lat
                            +"lon "+lon
                            +"duration "+duration
                            +"ignition "+ignition
                            +"location "+location
                            +"speed "+speed)
                // lat and lon are nullable copies of the row's fields; only non-null values are
                // matched and used for the camera.
                if (lat!=null&&lon!=null) {
                    markerLoop@ for (marker in markersList) {
                        for (vehiclePosition in vehiclestatusList) {
                            // Matches the marker by comparing its position with the lat/lon strings
                            // from the server read as numbers, so "12.50" matches a marker at 12.5.
                            if (marker.position.latitude == lat?.toDoubleOrNull() && marker.position.longitude == lon?.toDoubleOrNull()) {
                                // The info window is shown as soon as a marker's position matches,
                                // before the inner check picks the row for the icon.
                                marker!!.showInfoWindow()
                                if (marker.position.latitude == vehiclePosition.lat?.toDoubleOrNull()
                                    && marker.position.longitude == vehiclePosition.lon?.toDoubleOrNull()
                                ) {
                                    if (selectedMarker != null && selectedType!= null) {
                                        // Revert the previously selected marker to its original icon
                                        setMarkerIcon(selectedMarker,selectedType!!)
                                    }

                                    // Update the reference to the newly selected marker
                                    selectedMarker = marker

                                    // Set the enlarged icon for the newly selected marker
                                    setMarkerEnlargedIcon(marker, vehiclePosition)
                                    break@markerLoop
                                }
                            }
                        }
                    }

                    // The String overload returns without moving the camera if either value fails
                    // to parse.
                    animateCamera(lat!!,lon!!,zoomLevel)
                }
            }
        }
    }
    /**
     * Moves the camera at once with moveCamera, not with an animation, and does nothing if either
     * string is not a number.
     */
    fun animateCamera(lat: String, lon: String, zoomLevel: Float) {
        mMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat.toDoubleOrNull() ?: return, lon.toDoubleOrNull() ?: return), zoomLevel))
    }
    /**
     * Used by marker taps, where the position is already a number, so there is no parsing step.
     */
    fun animateCamera(lat: Double, lon: Double, zoomLevel: Float) {
        mMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lon), zoomLevel))
    }

    /**
     * Position 0 is the prompt and is ignored. For other positions the vehicle number is the text
     * after the first "(", with ")" removed. For example, "Driver (AB123)" splits into "Driver "
     * and "AB123)", which gives "AB123". A driver name that contains "(" would give the wrong
     * part.
     */
    override fun onItemSelected(parent: AdapterView<*>?,
                                view: View?, position: Int, id: Long) {
        Log.e(TAG, "item selected from spinner = ${vehicleNumberList.get(position)}")
        Log.e(TAG, "item selected from spinner = ${position}")
        var vehiclenocospinner:String?=null
        if (position!=0)
        {
            vehiclenocospinner = vehicleNumberList.get(position).split("(").get(1).replace(")","")
        }
        else
        {
            vehiclenocospinner = vehicleNumberList.get(position)
        }

        if (vehiclenocospinner!=null)
        {
            // Only a real vehicle entry selects its marker, shows the panel and fills it.
            if (position >0)
            {
                vehichleNo = vehiclenocospinner
                getSelectedVehivleDetail(vehiclenocospinner)
                layout_info.visibility= View.VISIBLE
                createBottomInfoWindow(vehiclenocospinner)
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }


    /**
     * The marker title is the vehicle number set in displayMarker, so it becomes the selected
     * number. The loops confirm that the tapped marker is in markersList and find the first row at
     * its position to pick the enlarged icon. Returning true consumes the event, so the map's
     * default tap behavior does not run; this method shows the info window and moves the camera
     * itself.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        Log.e(TAG,"${marker?.id}"+"clickedand title == ${marker?.title}")
        layout_info.visibility= View.VISIBLE
        
        vehichleNo= marker!!.title
        marker!!.showInfoWindow()
        markerLoop@ for (mark in markersList)
        {
            for (vehicleStatus in vehiclestatusList) {
                if (marker == mark) {
                    if (marker!!.position.latitude == vehicleStatus.lat?.toDoubleOrNull() && marker!!.position.longitude == vehicleStatus.lon?.toDoubleOrNull()) {
                        if (selectedMarker != null && selectedType!= null) {
                            // Revert the previously selected marker to its original icon
                            setMarkerIcon(selectedMarker,selectedType!!)
                        }

                        // Update the reference to the newly selected marker
                        selectedMarker = marker

                        // Set the enlarged icon for the newly selected marker
                        setMarkerEnlargedIcon(marker, vehicleStatus)
                        break@markerLoop
                    }
                }
            }
        }
        // Zooms to the tapped marker's own position at the shared zoom level.
        animateCamera(marker!!.position.latitude,marker!!.position.longitude,zoomLevel)
        createBottomInfoWindow(vehichleNo)
        return true
    }



    /**
     * Disposing stops the stored subscription from calling back into a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.trackmenu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {

            // Each filter item sets listType and then resets the same way as the refresh button:
            // it shows the load-more link, clears the rows, the spinner and the markers, and asks
            // for page 1 of the new filter.
            R.id.mnu_all -> {
                LoadDataText.visibility=View.VISIBLE
                listType="a"
                vehiclestatusList.clear()
                adapter.clear()
                markersList.clear()
                pageNo=0
                checkInternetAndFetchApi(listType)
                layout_info.visibility=View.GONE

            }
            R.id.mnu_inactive -> {
                LoadDataText.visibility=View.VISIBLE
                listType="ia"
                vehiclestatusList.clear()
                adapter.clear()
                markersList.clear()
                pageNo=0
                checkInternetAndFetchApi(listType)
                layout_info.visibility=View.GONE
            }
            R.id.mnu_idle -> {
                LoadDataText.visibility=View.VISIBLE
                listType="i"
                vehiclestatusList.clear()
                adapter.clear()
                markersList.clear()
                pageNo=0
                checkInternetAndFetchApi(listType)
                layout_info.visibility=View.GONE
            }
            R.id.mnu_out_of_service -> {
                LoadDataText.visibility=View.VISIBLE
                listType="io"
                vehiclestatusList.clear()
                adapter.clear()
                markersList.clear()
                pageNo=0
                checkInternetAndFetchApi(listType)
                layout_info.visibility=View.GONE
            }
            R.id.mnu_moving -> {
                LoadDataText.visibility=View.VISIBLE
                listType="m"
                vehiclestatusList.clear()
                adapter.clear()
                markersList.clear()
                pageNo=0
                checkInternetAndFetchApi(listType)
                layout_info.visibility=View.GONE
            }
            R.id.mnu_stopdped -> {
                LoadDataText.visibility=View.VISIBLE
                listType="s"
                vehiclestatusList.clear()
                adapter.clear()
                markersList.clear()
                pageNo=0
                checkInternetAndFetchApi(listType)
                layout_info.visibility=View.GONE
            }
        }
        return true
    }


    // ===============================  create Windows Info ====================
    @SuppressLint("SetTextI18n")
    fun createBottomInfoWindow(vehicleNo: String) {
        val selected_vehicle_details =
            vehiclestatusList!!.filter { it -> it.vehicleno == vehicleNo }
        if (selected_vehicle_details!!.size > 0) {
            selected_vehicle_details[0].location
            Log.e(TAG,"bottom info window = " + selected_vehicle_details.size)
            // Shown as "vehicleno::vehiclename".
            txtVehicleNO.setText(selected_vehicle_details.get(0).vehicleno +"::"+ selected_vehicle_details.get(0).vehiclename)
            // Only "ON" after trimming shows the localized on text; any other value, including the
            // localized text stored for AC status, shows off.
            if (selected_vehicle_details.get(0).ignition.trim().toString()
                    .equals("ON")
            ) {
                txtIgnition.setText(getString(R.string.on))
            } else {
                txtIgnition.setText(getString(R.string.off))
            }
            // The speed text is shown as received, with " Km/hr" appended.
            txtSpeed.setText(
                selected_vehicle_details.get(0).speed + " Km/hr"
            )
            txtTrackTime.setText(
                "" + selected_vehicle_details.get(0).datetime
            )

            txtAddress.setText(
                "" + selected_vehicle_details.get(0).location
            )
            txtAddress.setText(
                "" + selected_vehicle_details.get(0).location
            )
            txtAddress.setText(
                "" + selected_vehicle_details.get(0).location
            )


            // Setting the listener makes the view clickable. The isClickable assignments further
            // down come after it, so they decide whether tapping dials.
            txtMobileNo.setOnClickListener(this)
            // A null driver name, "-", "" or "NA" all show the localized NA; any other name is
            // shown as it is.
            if (selected_vehicle_details.get(0).drivername != null) {
                if (selected_vehicle_details.get(0).drivername.equals("-")|| selected_vehicle_details.get(0).drivername.equals("")|| selected_vehicle_details.get(0).drivername.equals(
                        null
                    )|| selected_vehicle_details.get(0).drivername.equals("NA")
                ) {
                    txtDriverName.setText(getString(R.string.NA))
                } else {
                    txtDriverName.setText(
                        "" + selected_vehicle_details.get(0).drivername
                    )
                }
            } else {
                txtDriverName.setText(getString(R.string.NA))
            }
            // Temperature follows the same rule: null, "", "-" or "NA" show NA. The view is looked
            // up by id and set through a safe call, so if it is missing the step is skipped.
            if (selected_vehicle_details.get(0).temperature != null) {
                if (selected_vehicle_details.get(0).temperature != "" && selected_vehicle_details.get(
                        0
                    ).temperature != "-"
                ) {
                    if (selected_vehicle_details.get(0).temperature.equals("NA")) {
                        val txtTemperature =
                            findViewById<TextView>(R.id.txtTemperatureTrack)
                        txtTemperature?.text = getString(R.string.NA)
                    } else {
                        val txtTemperature =
                            findViewById<TextView>(R.id.txtTemperatureTrack)
                        txtTemperature?.text =
                            selected_vehicle_details.get(0).temperature
                    }
                } else {
                    val txtTemperature =
                        findViewById<TextView>(R.id.txtTemperatureTrack)
                    txtTemperature?.text = getString(R.string.NA)
                }
            } else {
                val txtTemperature =
                    findViewById<TextView>(R.id.txtTemperatureTrack)
                txtTemperature?.text = getString(R.string.NA)
            }
            // acstatus was already localized for "ON" and "OFF" while fetching, so it is shown
            // here without further checks.
            val acStatus = findViewById<TextView>(R.id.txtACStatusTrack)
            acStatus?.text = selected_vehicle_details.get(0).acstatus

            // Fuel level uses the same placeholder rule; a null value was already replaced with
            // the NA string during the fetch.
            if (selected_vehicle_details.get(0).fuellevel != null) {
                if (selected_vehicle_details.get(0).fuellevel != "" && selected_vehicle_details.get(
                        0
                    ).fuellevel != "-"
                ) {
                    if (selected_vehicle_details.get(0).fuellevel.equals("NA")) {
                        val fuellevel =
                            findViewById<TextView>(R.id.txtFuelLevel)
                        fuellevel?.text = getString(R.string.NA)
                    } else {
                        val fuellevel =
                            findViewById<TextView>(R.id.txtFuelLevel)
                        fuellevel?.text =
                            selected_vehicle_details.get(0).fuellevel
                    }
                } else {
                    val fuellevel = findViewById<TextView>(R.id.txtFuelLevel)
                    fuellevel?.text = getString(R.string.NA)
                }
            } else {
                val fuellevel = findViewById<TextView>(R.id.txtFuelLevel)
                fuellevel?.text = getString(R.string.NA)
            }
            // Duration uses the same placeholder rule as fuel level and was given the NA string
            // during the fetch when it was null.
            if (selected_vehicle_details.get(0).duration != null) {
                if (selected_vehicle_details.get(0).duration != "" && selected_vehicle_details.get(
                        0
                    ).duration != "-"
                ) {
                    if (selected_vehicle_details.get(0).duration.equals("NA")) {
                        val duration =
                            findViewById<TextView>(R.id.txtDuration)
                        duration?.text = getString(R.string.NA)
                    } else {
                        val duration =
                            findViewById<TextView>(R.id.txtDuration)
                        duration?.text =
                            selected_vehicle_details.get(0).duration
                    }
                } else {
                    val duration = findViewById<TextView>(R.id.txtDuration)
                    duration?.text = getString(R.string.NA)
                }
            } else {
                val duration = findViewById<TextView>(R.id.txtDuration)
                duration?.text = getString(R.string.NA)
            }

            // A placeholder number shows NA and clears only the underline bit with `and inv()`,
            // which leaves the other paint flags as they were. A real number is underlined and
            // made clickable, so tapping it dials through onClick.
            if (selected_vehicle_details.get(0).mobileno != null) {
                if (selected_vehicle_details.get(0).mobileno.equals("-")|| selected_vehicle_details.get(0).mobileno.equals("")|| selected_vehicle_details.get(0).mobileno.equals(
                        null
                    )|| selected_vehicle_details.get(0).mobileno.equals("NA")
                ) {
                    txtMobileNo.setText(getString(R.string.NA))
                    txtMobileNo.setTextColor(Color.parseColor("#949494"))
                    txtMobileNo.paintFlags =
                        txtMobileNo.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
                    txtMobileNo.isClickable = false
                } else {
                    txtMobileNo.text =
                        selected_vehicle_details.get(0).mobileno
                    txtMobileNo.setTextColor(Color.parseColor("#0000EE"))
                    txtMobileNo.paintFlags = txtMobileNo.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                    txtMobileNo.isClickable = true
                }
                txtAddress.text =
                    "" + selected_vehicle_details.get(0).location
            } else {
                txtMobileNo.setText(getString(R.string.NA))
                txtMobileNo.setTextColor(Color.parseColor("#949494"))
                txtMobileNo.paintFlags =
                    txtMobileNo.paintFlags and Paint.UNDERLINE_TEXT_FLAG.inv()
                txtMobileNo.isClickable = false
            }
        }
    }

    /**
     * Each drawer item opens its screen on top of this one; the track item starts a new
     * TrackActivity. Logout asks for confirmation first. The drawer closes for every item.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        val id = item.itemId
        if (id == R.id.nav_track) {
            val i = Intent(this@TrackActivity, TrackActivity::class.java)
            startActivity(i)
        } else if (id == R.id.nav_dashboard) {
            val i = Intent(this@TrackActivity, HomeActivity::class.java)
            startActivity(i)
        } else if (id == R.id.nav_alerts) {
            val i = Intent(this@TrackActivity, Alerts::class.java)
            startActivity(i)
        } else if (id == R.id.nav_dynamic) {
            val i = Intent(this@TrackActivity, Dynamic::class.java)
            startActivity(i)
        } else if (id == R.id.nav_setting) {
            val i = Intent(this@TrackActivity, SettingActivity::class.java)
            startActivity(i)
        } else if (id == R.id.nav_video) {
            val i = Intent(this@TrackActivity, LiveVideoList::class.java)
            startActivity(i)
        }
        else if (id == R.id.nav_tmstatus) {
            val i = Intent(this@TrackActivity, TMStatus::class.java)
            startActivity(i)
        }
        else if (id == R.id.nav_logout) {
            showConfirmationDialog()
        }
        drawer_layout_track.closeDrawer(GravityCompat.START)

        return true
    }

    /**
     * On yes, if FCM is enabled the server logout runs first, and its success handler does the
     * local logout. Otherwise the local logout runs at once: it clears preferences but keeps
     * baseUrl, resets the session and opens the login screen.
     */
    private fun showConfirmationDialog() {
        val builder = android.app.AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.Are_you_sure_want_to_Logout))
        builder.setPositiveButton(getString(R.string.yes)) { _, _ ->
            if (session.getFcmEnabled()) {
                callLogOutAPI()
            }
            else {
                // baseUrl is read before the clear and written back after it, so it survives
                // logout; isClientLogin is set to "true".
                val logoutData =
                    appUtils.getSharedPrefernce("baseUrl")
                appUtils.clearSharedPreference()
                appUtils.setSharedPreference("baseUrl", logoutData)
                appUtils.setSharedPreference("isClientLogin", "true")
                session.setXTRAMIX(false)
                session.clear()
                val intent = Intent(this@TrackActivity, UserLogin::class.java)
                // CLEAR_TOP together with NEW_TASK starts the login screen in a fresh task flow,
                // and finish() closes this activity.
                intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                finish()
            }
        }

        builder.setNegativeButton(getString(R.string.no)) { dialog, _ ->
            dialog.dismiss()
        }

        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Sends the encrypted session user id to the logout endpoint. Only an exact "success" clears
     * local data and goes to login. "failure" shows a toast, and any other status does nothing.
     */
    private fun callLogOutAPI()
    {

        // A separate service built with the same arguments as the field; being local and lazy, it
        // is created when first accessed in this call.
        val mdvrApiServeAfterLogin: MdvrApiService by lazy {
            MdvrApiService.create(true,this,"")
        }

        val userIdModel=UserIdModel(Encrypted.encryptData(session.getUserId().toString()))
        // Replaces the stored subscription, so onDestroy now disposes this logout call.
        disposable=mdvrApiServeAfterLogin.logOut(userIdModel)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                //OnSuccess
                { result ->
                    var success = Encrypted.decryptData(result.status)
                    var message = Encrypted.decryptData(result.message)
                    Log.e(TAG,"result of alert detail list FCM = ${"" } ="+"   success == "+success+"  message == "+message)
                    val status= success.equals("success")
                    if (status) {
                        Log.e(TAG, "callLogOutAPI: Success")
                        val logoutData =
                            appUtils.getSharedPrefernce("baseUrl")
                        appUtils.clearSharedPreference()
                        appUtils.setSharedPreference("baseUrl", logoutData)
                        appUtils.setSharedPreference("isClientLogin", "true")
                        session.setXTRAMIX(false)
                        session.clear()
                        val intent = Intent(this@TrackActivity, UserLogin::class.java)
                        intent.flags =
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                        finish()
                    }
                    else if (success.equals("failure")){
                        Log.e(TAG, "callLogOutAPI: Failure")
                        Log.e(TAG, "callLogOutAPI: $message")
                        // Japanese sessions get the generic localized server error; every other
                        // language gets the server's own message.
                        if (session.getLanguageId().equals("ja")) {
                            Toast.makeText(this, getString(R.string.server_error), Toast.LENGTH_SHORT).show()
                        }
                        else if (session.getLanguageId().equals("en")){
                            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                        }
                        else{
                            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                        }

                        println(result)
                    }
                },
                //OnError
                { error ->
                    Log.e(TAG,"callLogOutAPI: "+error.message)
                    // A network or parsing error shows the throwable's message as a toast.
                    Toast.makeText(this,error.message, Toast.LENGTH_SHORT).show()
                })
    }

    /**
     * On yes, finishAffinity closes this activity and the ones below it with the same affinity in
     * the task; no simply closes the dialog.
     */
    override fun onBackPressed() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.exit))
            .setMessage(getString(R.string.Do_you_really_want_to_Exit_the_Application))
            .setIcon(R.drawable.ic_warning_dialog)
            .setPositiveButton(getString(R.string.yes)) { _, _ -> finishAffinity() }
            .setNegativeButton(getString(R.string.no), null).show()
    }

    /**
     * Stores the row's status in selectedType first, so setMarkerIcon can later give back the
     * normal icon. The icon choice follows the same rules as displayMarker: substring checks in
     * order for "a", the filter code for the others. The enlarged icons are vector drawables, so
     * most are turned into bitmaps first.
     */
    private fun setMarkerEnlargedIcon(marker: Marker?, vehicleStatus: VehicleStatus) {
        selectedType=vehicleStatus.vehiclestatus
        if (listType.equals("a")) {
            if (vehicleStatus.vehiclestatus.contains("moving", ignoreCase = true) && marker != null) {
                marker.setIcon(bitmapDescriptorFromVector(R.drawable.ic_marker_moving_enlarged))
            }
            if (vehicleStatus.vehiclestatus.contains("idle", ignoreCase = true) && marker != null) {
                marker.setIcon(bitmapDescriptorFromVector(R.drawable.ic_marker_idle_enlarged))
            }
            if (vehicleStatus.vehiclestatus.contains("stop", ignoreCase = true) && marker != null) {
                marker.setIcon(bitmapDescriptorFromVector(R.drawable.ic_marker_stop_enlarged))
            }
            if (vehicleStatus.vehiclestatus.contains("inactive", ignoreCase = true) && marker != null) {
                marker.setIcon(bitmapDescriptorFromVector(R.drawable.ic_marker_inactive_enlarged))
            }
            if (vehicleStatus.vehiclestatus.contains("service", ignoreCase = true) && marker != null) {
                marker.setIcon(bitmapDescriptorFromVector(R.drawable.ic_marker_service_enlarged))
            }
        } else {
            if (listType.equals("m") && marker != null) {
                marker.setIcon(bitmapDescriptorFromVector(R.drawable.ic_marker_moving_enlarged))
            }
            if (listType.equals("i") && marker != null) {
                marker.setIcon(bitmapDescriptorFromVector(R.drawable.ic_marker_idle_enlarged))
            }
            if (listType.equals("s") && marker != null) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_stop_enlarged))
            }
            if (listType.equals("ia") && marker != null) {
                marker.setIcon(bitmapDescriptorFromVector(R.drawable.ic_marker_inactive_enlarged))
            }
            if (listType.equals("io") && marker != null) {
                marker.setIcon(bitmapDescriptorFromVector(R.drawable.ic_marker_service_enlarged))
            }
        }
    }
// Helper function to convert vector drawable to BitmapDescriptor
    private fun bitmapDescriptorFromVector(vectorResId: Int): BitmapDescriptor {
        val vectorDrawable = ContextCompat.getDrawable(this, vectorResId)!!
        vectorDrawable.setBounds(0, 0, vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight)
        val bitmap = Bitmap.createBitmap(
            vectorDrawable.intrinsicWidth,
            vectorDrawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        vectorDrawable.draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }


    /**
     * Gives back the normal icon for a status string. The mapping is the same as in displayMarker
     * and reads the current listType.
     */
    private fun setMarkerIcon(marker: Marker?,vehiclestatus:String) {
        if (listType.equals("a")) {
            if (vehiclestatus.contains("moving", ignoreCase = true) && marker != null) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_moving))
            }
            if (vehiclestatus.contains("idle", ignoreCase = true) && marker != null) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_idle))
            }
            if (vehiclestatus.contains("stop", ignoreCase = true) && marker != null) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker))
            }
            if (vehiclestatus.contains("inactive", ignoreCase = true) && marker != null) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_inactive))
            }
            if (vehiclestatus.contains("service", ignoreCase = true) && marker != null) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_fleet_inactive))
            }
        } else {
            if (listType.equals("m") && marker != null) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_moving))
            }
            if (listType.equals("i") && marker != null) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_idle))
            }
            if (listType.equals("s") && marker != null) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker))
            }
            if (listType.equals("ia") && marker != null) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_inactive))
            }
            if (listType.equals("io") && marker != null) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_fleet_inactive))
            }
        }
    }


}
