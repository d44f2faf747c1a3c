/*
 * Shows a vehicle's recorded trip for a date range on a Google map and replays it by moving a
 * marker from point to point. onCreate converts the two dates from the intent. When the device is
 * online, getTripsHistoryData sends an encrypted request. On a success status, the decrypted
 * points fill tripRouteList, and getMapAsync leads to onMapReady, which places the markers and has
 * drawLine build latlonglist and the red polyline. Playback, the per-segment animation and the
 * progress loop all run as runnables on one main-thread handler, stepping the shared count index
 * through the two lists, which line up entry for entry.
 */
package com.syrivan.mdvrfms

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.syrivan.mdvrfms.commonclasses.Encrypted
import com.syrivan.mdvrfms.model.IgnitionHistoryDetails

import commonclasses.AppUtils

import callalia.MdvrApiService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Timer
import java.util.TimerTask

import model.TripsHistory

class ViewTripsRouteAndAnimate : AppCompatActivity(), OnMapReadyCallback, View.OnClickListener {
    private val TAG = "ViewTripsRouteAndAnim"
    /**
     * Progress dialog shown while the trip request is running; it is dismissed on success, on a
     * failure status and on error.
     */
    private lateinit var dialog: AlertDialog
    private lateinit var appUtils: AppUtils
    private var polyLine: PolylineOptions? = null
    private var mMap: GoogleMap? = null
    private var timerTask: TimerTask? = null
    private var timer: Timer? = null
    /**
     * Map-type cycle state for the map-type button: 0 and 1 both lead to terrain, 2 leads to
     * hybrid, 3 leads to normal and then back to 0.
     */
    private var i: Int = 0
    private var isConnected: Boolean? = null
    private var mapFragment: SupportMapFragment? = null
    private var handler: Handler? = null
    private var marker: Marker? = null
    /**
     * Index of the current point in latlonglist and tripRouteList during playback; play and replay
     * reset it to 0, so playback restarts from the first point.
     */
    private var count: Int = 0
    /**
     * Value pushed to the progress bar; it starts from count and grows by one per playback tick.
     */
    private var progress_count: Int = 0
    /**
     * Decrypted points in server order; filled only on a success response and read by index in
     * onMapReady and in the playback loop.
     */
    private val tripRouteList: MutableList<model.TripsHistory> = ArrayList()
    /**
     * Positions built from tripRouteList in drawLine, so index n here matches index n there; its
     * size is also the progress bar maximum.
     */
    private val latlonglist: MutableList<LatLng> = ArrayList()
    private var vehicleNo: String = ""
    private var startDate: String = ""
    private var endDate: String = ""
    private var distance: String = ""
    /**
     * Created on first use, which is the first time getTripsHistoryData runs.
     */
    private val mdvrApiServe by lazy {
        MdvrApiService.create(true, this, "")
    }
    /**
     * Holds the trip request subscription so onDestroy can dispose it.
     */
    private var disposable: Disposable? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_trips_route_and_animate)
        appUtils = AppUtils(this)
        dialog = appUtils.showProgressDialog(this)
        dialog.setCanceledOnTouchOutside(false)
        findViewById<ImageView>(R.id.image_refresh).visibility = View.GONE
        findViewById<TextView>(R.id.text_title).text = getString(R.string.View_Track)
        // A missing extra becomes the text "null" through the nullable toString, and the date
        // parse below then throws ParseException.
        vehicleNo = intent.extras?.getString("vehicleNo").toString()
        startDate = intent.extras?.getString("startDate").toString()
        endDate = intent.extras?.getString("endDate").toString()
        distance = intent.extras?.getString("distance").toString()
        findViewById<TextView>(R.id.txt_vehicleNo_animateroute).text = vehicleNo
        findViewById<TextView>(R.id.txt_date_animateroute).text = startDate
        findViewById<TextView>(R.id.txt_vehicleNo_animateroute).text = vehicleNo
        findViewById<TextView>(R.id.txtspeed_animateroute).text = "0 km/hr"
        Log.e(TAG, "vehivle no == " + vehicleNo + "startdtae  == " + startDate + "end date = " + endDate)

        //format received date
        var startformat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
        // Dates arrive as dd/MM/yyyy HH:mm:ss and are rewritten as dd-MM-yyyy HH:mm:ss, which is
        // the form getTripsHistoryData parses again.
        var strStartDate = startformat.parse(startDate)
        val spfstartDate = SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
        val frmtStartDate = spfstartDate.format(strStartDate)

        var endformat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
        var strEndDate = endformat.parse(endDate)
        val spfendDate = SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
        val frmtEndDate = spfendDate.format(strEndDate)
        // The request is sent only when online; offline, the map stays empty because onMapReady is
        // reached only through the success path.
        isConnected = appUtils.checkInternetConnection(this)
        if (isConnected!!) {
            getTripsHistoryData(vehicleNo, frmtStartDate, frmtEndDate)
        } else {
            appUtils.showToastMessage(getString(R.string.nointernet))
        }

        // The success callback runs later on the main thread, after onCreate returns, so this
        // fragment lookup is already in place when getMapAsync is called.
        intializeMap()
        findViewById<ImageView>(R.id.image_back).setOnClickListener(this)

    }


    override fun onResume() {
        super.onResume()
        // Repeats the fragment lookup only while mMap is still null, that is, before the map has
        // become ready.
        intializeMap()
    }

    ////get trip histroy
    fun getTripsHistoryData(vehicleNo: String, startDate: String, EndDate: String) {
        // Expects both dates as dd-MM-yyyy HH:mm:ss and reformats them to yyyy-MM-dd HH:mm:ss: the
        // year moves to the front and the time is kept. The vehicle number and both dates are
        // encrypted before sending; the call runs on the io scheduler and its result is handled on
        // the main thread.
        Log.e(TAG, "getTripsHistoryData: " + startDate)

        Log.e(TAG, "getTripsHistoryData: " + EndDate)

        //format date
        val spfstartDate = SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
        val strStartDate = spfstartDate.parse(startDate)
        val forstartDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val frmtStartDate = forstartDate.format(strStartDate)

        val spfEndDate = SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
        val strEndDate = spfEndDate.parse(EndDate)
        val formatEndDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val frmtEndDate = formatEndDate.format(strEndDate)
        Log.e(
            TAG,
            "getTripsHistoryData: " + "GetIgnitionHistoryDetails?VehicleNo=" + vehicleNo + "&ignitionStartDateTime=" + frmtStartDate + "&ignitionOffDateTime=" + frmtEndDate
        )
        dialog.show()

        val historyDetails = IgnitionHistoryDetails(
            Encrypted.encryptData(vehicleNo),
            Encrypted.encryptData(frmtStartDate),
            Encrypted.encryptData(frmtEndDate)
        )

        logError("TAG", "TRIPS ${historyDetails.VehicleNo}")
        logError("TAG", "TRIPS ${historyDetails.ignitionStartDateTime}")
        logError("TAG", "TRIPS ${historyDetails.ignitionOffDateTime}")

        logError("TAG", "TRIPS ${Encrypted.decryptData(historyDetails.VehicleNo)}")
        logError("TAG", "TRIPS ${Encrypted.decryptData(historyDetails.ignitionStartDateTime)}")
        logError("TAG", "TRIPS ${Encrypted.decryptData(historyDetails.ignitionOffDateTime)}")

        disposable =
            mdvrApiServe.getTripHistroyDetails(historyDetails)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    val status = Encrypted.decryptData(result.status)
                    val message = Encrypted.decryptData(result.message)
                    // Status and message arrive encrypted and are compared only after decryption;
                    // any status other than the exact text success goes to the else branch.
                    if (status == "success") {
                        dialog.dismiss()
                        // Each non-null field is decrypted in place on the returned object before
                        // it is kept; null fields stay null.
                        for (i in result.historyData) {
                            i.lat?.let { i.lat = Encrypted.decryptData(it) }
                            i.lon?.let { i.lon = Encrypted.decryptData(it) }
                            i.speed?.let { i.speed = Encrypted.decryptData(it) }
                            i.time?.let { i.time = Encrypted.decryptData(it) }
                            i.direction?.let { i.direction = Encrypted.decryptData(it) }
                            tripRouteList.add(i)
                        }
                        Log.e(TAG, "show result for trip history: $tripRouteList")

                        ////draw route
                        Log.e(TAG, "getTripsHistoryData $tripRouteList")
                        // Requested only after tripRouteList is filled, because onMapReady reads
                        // its first and last entries straight away.
                        mapFragment!!.getMapAsync(this)
                    } else {
                        dialog.dismiss()
                        // The server's no-records text is replaced by the localized string; any
                        // other message is shown as sent.
                        if (message == "No Records found") {
                            appUtils.showToastMessage(getString(R.string.No_Records_found))
                        } else {
                            appUtils.showToastMessage(message)
                        }
                        Log.e(TAG, "getTripsHistoryData " + status)
                        Log.e(TAG, "getTripsHistoryData " + message)
                    }


                }, { error ->
                    Log.e(TAG, "getTripsHistoryData " + error.printStackTrace())
                    Log.e(TAG, "getTripsHistoryData " + error.message)
                    Log.e(TAG, "" + error.printStackTrace())
                    // Network and parsing failures end here: the dialog is closed and a generic
                    // server error is shown.
                    dialog.dismiss()
                    appUtils.showToastMessage(getString(R.string.server_error))
                })

    }

    /**
     * Caches the map fragment; the lookup is skipped once onMapReady has set mMap.
     */
    private fun intializeMap() {
        if (mMap == null) {
            mapFragment =
                supportFragmentManager.findFragmentById(R.id.trip_route_map) as SupportMapFragment
        }
    }

    /**
     * Places an end marker at the last point and a start marker at the first. A separate moving
     * marker, also at the first point, is stored for playback to reposition. The camera jumps to
     * the start at zoom 15 before drawLine runs.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        val lastposLat: Double = tripRouteList.last().lat.toDouble()
        val lastposLon: Double = tripRouteList.last().lon.toDouble()
        val stratPosLat: Double = tripRouteList[0].lat.toDouble()
        val stratPosLon: Double = tripRouteList[0].lon.toDouble()
        Log.e(TAG, "lat = " + lastposLat + " lon " + lastposLon)
        Log.e(TAG, "lat = " + stratPosLat + " lon " + stratPosLon)
        mMap?.addMarker(
            MarkerOptions()
                .position(LatLng(lastposLat, lastposLon))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.end))
        )
        mMap?.addMarker(
            MarkerOptions()
                .position(LatLng(stratPosLat, stratPosLon))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.start))
        )


        ////////////// create marker on first position
        marker = mMap?.addMarker(
            MarkerOptions()
                .position(LatLng(stratPosLat, stratPosLon))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_moving))
        )
        mMap?.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(
                    stratPosLat,
                    stratPosLon
                ), 15.0f
            )
        )
        // drawLine also wires up the playback controls, so they stay inert until the map is ready.
        drawLine(tripRouteList)
    }

    ////////// draw line
    fun drawLine(list: List<TripsHistory>) {
        polyLine = PolylineOptions()
        for (point in list) {
            latlonglist.add(LatLng(point.lat.toDouble(), point.lon.toDouble()))
        }


        polyLine!!.width(3f)
        polyLine!!.color(resources.getColor(R.color.red))
        polyLine?.addAll(latlonglist)
        mMap?.addPolyline(polyLine)
        // Listeners are set only here, so play, stop, replay, map type and zoom do nothing until
        // the route has been drawn.
        findViewById<ImageView>(R.id.btn_move_marker).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_stop_marker).setOnClickListener(this)
        findViewById<Button>(R.id.btn_replay).setOnClickListener(this)
        findViewById<Button>(R.id.btn_map_type_animateroute).setOnClickListener(this)
        findViewById<Button>(R.id.btn_plus_animateroute).setOnClickListener(this)
        findViewById<Button>(R.id.btn_minus_animateroute).setOnClickListener(this)
    }

    /**
     * Back works from the start because its listener is set in onCreate; the other ids are wired
     * in drawLine.
     */
    override fun onClick(v: View?) {
        when (v?.id) {


            R.id.btn_replay -> {
                Log.e(TAG, "clickeddddddd>>>>>>>>>>>>>>>>>>" + latlonglist.size)
                // Like the play button, replay clears the pending callbacks and restarts from the
                // first point.
                count = 0
                // Clearing the shared handler first stops any earlier playback loop and segment
                // animation, so pressing twice does not run two loops at once.
                handler?.removeCallbacksAndMessages(null)
                findViewById<ImageView>(R.id.btn_move_marker).visibility = View.GONE
                findViewById<ImageView>(R.id.btn_stop_marker).visibility = View.VISIBLE
                ////////////// start marker animation
                startTimerProgressBar()
                startTimer()
            }

            R.id.btn_move_marker -> {
                count = 0
                handler?.removeCallbacksAndMessages(null)
                findViewById<ImageView>(R.id.btn_move_marker).visibility = View.GONE
                findViewById<ImageView>(R.id.btn_stop_marker).visibility = View.VISIBLE
                startTimerProgressBar()
                startTimer()

            }
            // Stop removes every pending runnable and halts the marker mid-segment; count is kept,
            // but play resets it to 0.
            R.id.btn_stop_marker -> {
                findViewById<ImageView>(R.id.btn_move_marker).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.btn_stop_marker).visibility = View.GONE
                handler?.removeCallbacksAndMessages(null)
            }
            R.id.btn_map_type_animateroute -> {
                // Press sequence from i = 0: terrain (i becomes 2), then hybrid (i becomes 3),
                // then normal (i becomes 0), then terrain again. Each branch returns, so only one
                // step happens per press.
                if (i == 0){
                    i += 1
                }
                if (i == 1) {
                    findViewById<Button>(R.id.btn_map_type_animateroute).setBackgroundResource(R.drawable.maptype_normal)
                    mMap?.setMapType(GoogleMap.MAP_TYPE_TERRAIN)
                    i = i+1
                    return
                }
                if (i == 2) {
                    findViewById<Button>(R.id.btn_map_type_animateroute).setBackgroundResource(R.drawable.maptype_hybrid)
                    mMap?.setMapType(GoogleMap.MAP_TYPE_HYBRID)
                    i = i+1
                    return
                }
                if (i == 3) {
                    findViewById<Button>(R.id.btn_map_type_animateroute).setBackgroundResource(R.drawable.maptype_normal)
                    mMap?.setMapType(GoogleMap.MAP_TYPE_NORMAL)
                    i = 0
                    return
                }
            }
            R.id.btn_plus_animateroute -> mMap?.animateCamera(CameraUpdateFactory.zoomIn())

            R.id.btn_minus_animateroute -> mMap?.animateCamera(CameraUpdateFactory.zoomOut())

            R.id.image_back -> finish()

        }
    }

    fun startTimer() {
        // With 3 points the maximum is 3, so the bar is full once progress_count reaches 3.
        findViewById<ProgressBar>(R.id.progress_bar).max = latlonglist.size
        initializeTimerTask()
    }

    /**
     * Ticks every 800 ms on the shared handler. While count + 1 is below the point count, it shows
     * that point's speed and time, animates the marker from point count to count + 1 over 800 ms,
     * and advances count and progress. Once count reaches the last index, each tick only adds to
     * progress_count, and ProgressBar keeps the shown value at its maximum. With 3 points: tick 1
     * moves 0 to 1 (progress 1); tick 2 moves 1 to 2, then both blocks run (progress 3, bar full).
     */
    fun initializeTimerTask() {
        progress_count = count
        handler = handler ?: Handler(Looper.getMainLooper())
        handler!!.post(object : Runnable {
            override fun run() {
                if (count + 1 != latlonglist.size) {
                    findViewById<TextView>(R.id.txtspeed_animateroute).text = tripRouteList[count].speed + " Km/hr"
                    findViewById<TextView>(R.id.txt_date_animateroute).text = tripRouteList[count].time
                    animateRoute(marker!!, latlonglist[count], latlonglist[count + 1], 800)
                    progress_count++
                    findViewById<ProgressBar>(R.id.progress_bar).progress = progress_count
                    count++
                }
                if (count + 1 == latlonglist.size) {
                    progress_count++
                    findViewById<ProgressBar>(R.id.progress_bar).progress = progress_count
                }
                // Reposts itself every time; only removeCallbacksAndMessages on stop, play, replay
                // or destroy ends the loop.
                handler!!.postDelayed(this, 800)
            }
        })
    }

    /**
     * Sets progress_count from count and starts a runnable that only reposts itself every 800 ms
     * on the shared handler; the bar itself is advanced by initializeTimerTask.
     */
    fun startTimerProgressBar() {
        progress_count = count
        handler = handler ?: Handler(Looper.getMainLooper())
        handler!!.post(object : Runnable {
            override fun run() {
                handler!!.postDelayed(this, 800)
            }
        })
    }

    /**
     * Moves the marker in a straight line between two points, posting frames about every 16 ms
     * until duration has passed. fraction is elapsed time over duration, capped at 1, and each
     * coordinate is fraction times the end plus the remainder times the start. Example: duration
     * 800 with elapsed 400 gives fraction 0.5, the midpoint. The 800 ms duration matches the
     * playback tick, so a segment ends about when the next one begins.
     */
    fun animateRoute(marker: Marker, start_latlng: LatLng, last_latlng: LatLng, duration: Long) {
        val startTime = SystemClock.uptimeMillis()
        val interploter = LinearInterpolator()
        // Every runnable goes on the one shared handler, so removeCallbacksAndMessages stops them
        // all.
        handler = handler ?: Handler(Looper.getMainLooper())
        handler!!.post(object : Runnable {
            override fun run() {
                Log.e(TAG, "run claledd = ")
                val elapsed = SystemClock.uptimeMillis() - startTime
                val fraction = minOf(elapsed.toFloat() / duration, 1f)
                interploter.getInterpolation(fraction)
                val lng =
                    fraction * last_latlng.longitude + (1 - fraction) * start_latlng.longitude
                val lat =
                    fraction * last_latlng.latitude + (1 - fraction) * start_latlng.latitude
                marker.setPosition(LatLng(lat, lng))
                mMap?.animateCamera(CameraUpdateFactory.newLatLng(LatLng(lat, lng)))
                // The camera follows the marker on every frame and is reset to zoom 15, so manual
                // zoom does not hold during playback.
                mMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng),15.0f))
                Log.e(TAG, "interpo;ater = " + fraction)
                // The final frame runs with fraction exactly 1, which places the marker on
                // last_latlng before the loop stops.
                if (fraction < 1.0) handler!!.postDelayed(this, 16)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing the request keeps its callbacks from touching the dialog and map after
        // destroy; clearing the handler stops the playback and animation loops.
        disposable?.dispose()
        handler?.removeCallbacksAndMessages(null)
    }


}
