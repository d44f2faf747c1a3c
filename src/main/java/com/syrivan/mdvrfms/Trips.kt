/*
 * Shows one vehicle's trips for a chosen date, today at first. getTripsList runs at start and
 * after each date pick. It clears the screen, posts the encrypted vehicle number and day, then
 * fills two lists in step: trips holds the decrypted Trip objects and adapter.rows holds their
 * labelled text. A tap at position i sends trips[i]'s start, end and distance to the route screen.
 * The last request is disposed on destroy.
 */
package com.syrivan.mdvrfms

import adapter.TextRowsAdapter
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callalia.MdvrApiService
import com.syrivan.mdvrfms.commonclasses.Constants
import com.syrivan.mdvrfms.commonclasses.Encrypted
import com.syrivan.mdvrfms.model.IgnitionDetailsModel
import commonclasses.AppUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import parser.TripListsParser
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The trips of one vehicle on a date (today unless the user picks another); a tap replays the
 * trip's route.
 */
class Trips : AppCompatActivity() {

    private val TAG = javaClass.simpleName
    private lateinit var appUtils: AppUtils
    private lateinit var dialog: AlertDialog
    private var disposable: Disposable? = null
    private var vehicleNo = ""
    /**
     * Starts at the current moment and then holds whatever date was picked last; only its year,
     * month and day are used.
     */
    private val date = Calendar.getInstance()
    private var trips: List<TripListsParser.Model.Trip> = ArrayList()
    /**
     * A tap's position indexes trips, which getTripsList keeps in the same order as adapter.rows.
     */
    private val adapter = TextRowsAdapter(ArrayList()) { openRoute(trips[it]) }
    private val mdvrApiServe: MdvrApiService by lazy { MdvrApiService.create(true, this, "") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trips)
        appUtils = AppUtils(this)
        dialog = appUtils.showProgressDialog(this)
        // When the extra is absent, toString on the null result gives the text "null".
        vehicleNo = intent.getStringExtra("vehicleNo").toString()
        findViewById<TextView>(R.id.text_title_trips).text = getString(R.string.trips) + " - " + vehicleNo
        findViewById<ImageView>(R.id.image_back_trips).setOnClickListener { finish() }
        val recycler = findViewById<RecyclerView>(R.id.recycler_trips)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter
        findViewById<TextView>(R.id.txt_trip_date).setOnClickListener {
            // The picker opens on the date shown now. Choosing a date stores it and reloads the
            // list straight away.
            DatePickerDialog(this, { _, year, month, day ->
                date.set(year, month, day)
                getTripsList()
            }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show()
        }
        getTripsList()
    }

    private fun getTripsList() {
        // Locale.US keeps the yyyy-MM-dd digits in ASCII whatever the device language is.
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date.time)
        findViewById<TextView>(R.id.txt_trip_date).text = day
        // Clearing both lists first means an offline, failed or empty reply shows no rows from the
        // previous date, and a tap cannot reach a stale trip.
        trips = ArrayList()
        adapter.rows = ArrayList()
        adapter.notifyDataSetChanged()
        if (!appUtils.checkInternetConnection(this)) {
            appUtils.showToastMessage(getString(R.string.nointernet))
            return
        }
        dialog.show()
        // Both the vehicle number and the formatted day are encrypted before they are sent.
        val model = IgnitionDetailsModel(Encrypted.encryptData(vehicleNo), Encrypted.encryptData(day))
        disposable = mdvrApiServe.getTripsList(model)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                dialog.dismiss()
                val message = Encrypted.decryptData(result.message)
                if (Encrypted.decryptData(result.status) != "success") {
                    appUtils.showToastMessage(
                        if (message == Constants.No_Records_found) getString(R.string.No_Records_found) else message)
                    return@subscribe
                }
                // Decrypted once here so that openRoute can pass the plain start, end and distance
                // values.
                trips = result.data.map {
                    TripListsParser.Model.Trip(Encrypted.decryptData(it.start), Encrypted.decryptData(it.end),
                        Encrypted.decryptData(it.distance))
                }
                adapter.rows = trips.map {
                    // Example: a distance of "12.5" gives the third line as the distance label,
                    // then ": 12.5 km".
                    listOf(getString(R.string.trip_start) + ": " + it.start, getString(R.string.trip_end) + ": " + it.end,
                        getString(R.string.distance) + ": " + it.distance + " km")
                }
                adapter.notifyDataSetChanged()
            }, {
                Log.e(TAG, "getTripsList: ${it.message}")
                dialog.dismiss()
                appUtils.showToastMessage(getString(R.string.server_error))
            })
    }

    /**
     * Passes the vehicle number and the trip's start, end and distance text as extras, exactly as
     * decrypted.
     */
    private fun openRoute(trip: TripListsParser.Model.Trip) {
        val intent = Intent(this, ViewTripsRouteAndAnimate::class.java)
        intent.putExtra("vehicleNo", vehicleNo)
        intent.putExtra("startDate", trip.start)
        intent.putExtra("endDate", trip.end)
        intent.putExtra("distance", trip.distance)
        startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes only the request made last.
        disposable?.dispose()
    }
}
