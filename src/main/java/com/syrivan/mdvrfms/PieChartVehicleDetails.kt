/*
 * Shows a paged, searchable list of the vehicles in one status category chosen on the home screen,
 * and opens a vehicle's location screen when a row is tapped. Each request encrypts its
 * parameters, and the response rows are decrypted field by field. The rows are appended to
 * vehiclestatusList, so pages accumulate. The search box narrows the displayed rows into
 * pichartFilterList. The shared pageNo counter is advanced by callApiVehicleListStatus, reset to 0
 * by swipe-to-refresh and the refresh icon, and given back when a request cannot be made or fails.
 */
package com.syrivan.mdvrfms

import adapter.PichartAdapter

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.syrivan.mdvrfms.commonclasses.Encrypted
import com.syrivan.mdvrfms.model.VehicleStatusListModel

import commonclasses.AppUtils

import callalia.MdvrApiService
import callalia.RecyclerViewOnItemClickListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import model.VehicleStatus

class PieChartVehicleDetails: AppCompatActivity(), RecyclerViewOnItemClickListener , View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {
    val TAG = javaClass.simpleName
    /**
     * Built on first use, which is the first getVehiclestatusList call, so the activity is already
     * created when it is passed in as context.
     */
    val mdvrApiServe: MdvrApiService by lazy {
        MdvrApiService.create(true, this, "")
    }

    /**
     * Every row from every page loaded since the last reset. The adapter is constructed with this
     * list.
     */
    private var vehiclestatusList: MutableList<VehicleStatus> = ArrayList()
    /**
     * Rows currently offered to the adapter. onItemClick indexes into this list, so its order must
     * match what the adapter displays.
     */
    private var pichartFilterList: MutableList<VehicleStatus> = ArrayList()
    /**
     * One of the codes handled by the title logic: M, I, S, IA, IO or NP. Any other value gives an
     * empty title.
     */
    private var listType:String=""
    private lateinit var adapter:PichartAdapter
    private lateinit var appUtils: AppUtils
    private lateinit var dialog:AlertDialog
    private  var isConnected:Boolean?=null
    /**
     * Holds only the most recent request, so onDestroy disposes just that one.
     */
    private var disposable: Disposable? = null
    private var userId=""
    /**
     * Last page requested. 0 means nothing has been requested yet, and onResume checks for that.
     */
    var  pageNo=0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pie_chart_vehicle_details)
        appUtils= AppUtils(this)
        // This dialog is shown for every request and dismissed in each of the three result paths.
        dialog= appUtils.showProgressDialog(this)
        dialog.setCanceledOnTouchOutside(false);
        setSupportActionBar(findViewById<Toolbar>(R.id.main_toolbar))

        // Read once from a static field of HomeActivity, so a later change there has no effect on
        // an open screen.
        val   mSeletedListtype = HomeActivity.mSeletedListtype
        Log.e(TAG, "selected list == " +mSeletedListtype)
        listType  =  mSeletedListtype
        findViewById<RecyclerView>(R.id.recyclerview_vehicle_detail).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = PichartAdapter(this, vehiclestatusList )
        userId=  appUtils.getSharedPrefernce("userId")
            findViewById<RecyclerView>(R.id.recyclerview_vehicle_detail).adapter = adapter
            adapter.setRecyclerViewItemClickLister(this)
            findViewById<ImageView>(R.id.image_back).setOnClickListener(this)
            findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_pichart_details) .setOnRefreshListener(this)
        // Only afterTextChanged does work. Each edit refilters the full loaded list from scratch
        // rather than the previous result.
        findViewById<EditText>(R.id.edt_search_piechart_detail).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


            }

            override fun afterTextChanged(s: Editable?) {
                filter(s.toString())
            }
        })
    }

    /**
     * Matching is case-insensitive substring search on the vehicle number, or on the driver name
     * when one is present. For example, typing "ab" keeps a row with vehicleno "XAB12" and also
     * one whose driver is "Abdul". Loaded rows never have a null drivername, because the loader
     * replaces null with the NA string, so that text is searchable too.
     */
    fun  filter(text:String){
        var temp: MutableList<VehicleStatus> = ArrayList()
        for(d in vehiclestatusList){
            if(d.drivername!=null) {
                if(d.vehicleno.lowercase().contains(text.lowercase())|| d.drivername.lowercase().contains(text.lowercase())){
                    temp.add(d)

                }
            }
            else{
                if(d.vehicleno.lowercase().contains(text.lowercase())){
                    temp.add(d)
                }
            }
        }
        // For an empty query the filtered list is pointed back at the full list itself, not at the
        // temporary matches.
        if (text.length > 0) {
            pichartFilterList = temp
            adapter.filterList(pichartFilterList)
        } else {
        pichartFilterList = vehiclestatusList
            adapter.filterList(pichartFilterList)
        }
    }

    /**
     * Sends one page request with every parameter encrypted as a string. On success, it decrypts
     * and appends the rows, then updates the title, the empty-state views and the load-more text.
     */
    fun getVehiclestatusList(userid: String,listType:String ,pageNo:Int,pageSize:Int) {
        dialog.show()
        Log.e(TAG, "getVehiclestatusList: " + pageNo + " - " + pageSize)
        val userId= Encrypted.encryptData(userid)
        val listtype= Encrypted.encryptData(listType)
        // These locals shadow the pageNo parameter and field, which is why the error handler
        // writes this.pageNo.
        val pageNo= Encrypted.encryptData(pageNo.toString())
        val pageSize= Encrypted.encryptData(pageSize.toString())
        val model = VehicleStatusListModel(userId,listtype,pageNo,pageSize)
        disposable = mdvrApiServe.getVehicleStatusList(model).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { result ->
                            val success =  Encrypted.decryptData(result.status)
                            val message = Encrypted.decryptData(result.message)
                            Log.e(TAG, "result of  vehilce = = " + result.data + "  success == " + success +"  message == "+message)
                            // The status is compared only after decryption. Any other value takes
                            // the else branch, even though the request itself succeeded.
                            if (success=="success") {
                                findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_pichart_details).isRefreshing = false
                                Log.e(TAG, "getVehiclestatusList: " + result.data )
                                // Each field is decrypted in place on the response object before
                                // the object is appended. Fields that may be null are decrypted
                                // only when present.
                                result.data.forEach {
                                    it.slno= Encrypted.decryptData(it.slno)
                                    it.datetime= Encrypted.decryptData(it.datetime)
                                    it.vehicleno=  Encrypted.decryptData(it.vehicleno)
                                    it.location=  Encrypted.decryptData(it.location)
                                    it.lat=  Encrypted.decryptData(it.lat)
                                    it.vehiclename= Encrypted.decryptData(it.vehiclename)
                                    it.temperature= Encrypted.decryptData(it.temperature)
                                    it.lon=  Encrypted.decryptData(it.lon)
                                    if (it.username != null) it.username = Encrypted.decryptData(it.username)
                                    if (it.drivername!=null) {
                                        it.drivername= Encrypted.decryptData(it.drivername) }else{
                                        it.drivername=getString(R.string.NA)
                                    }
                                    if (it.drivermobileno!=null){
                                        // The displayed mobile number comes from drivermobileno
                                        // and falls back to the NA string when it is absent.
                                        it.mobileno= Encrypted.decryptData(it.drivermobileno) }else{
                                        it.mobileno=getString(R.string.NA)
                                    }
                                    it.vehiclestatus= Encrypted.decryptData(it.vehiclestatus)
                                    it.speed= Encrypted.decryptData(it.speed)
                                    it.ignition= Encrypted.decryptData(it.ignition)
                                    it.duration= Encrypted.decryptData(it.duration)
                                    it.fuellevel= Encrypted.decryptData(it.fuellevel)
                                    // After validation, only the exact values ON and OFF are
                                    // swapped for localized strings. Any other value is kept as
                                    // returned.
                                    it.acstatus= Validation().checkValidation( Encrypted.decryptData(it.acstatus),this)
                                    if(it.acstatus=="ON"){it.acstatus=getString(R.string.on)
                                    }else if(it.acstatus=="OFF"){
                                        it.acstatus=getString(R.string.off) }
                                    if (it.isActive()!=null) {
                                        it.setActive(Encrypted.decryptData(it.isActive()))
                                    }
                                    if (it.mdvrunitno!=null) {
                                        it.mdvrunitno= Encrypted.decryptData(it.mdvrunitno)
                                    }
                                    vehiclestatusList.add(it)
                                }
                               // The filter list is reset to the full list, so a search typed
                               // before the page loaded is no longer applied to what is shown.
                               pichartFilterList= vehiclestatusList
                                adapter.notifyDataSetChanged()

                                // Title depends on the selected list type and shows the item count
                                val title = if (listType.equals("M")) {
                                    (getString(R.string.moving_vehicle_list)+ " ( "+vehiclestatusList.size+" )")
                                }
                                else if (listType.equals("I")) {
                                    (getString(R.string.idle_vehicle_list)+ " ( "+vehiclestatusList.size+" )")
                                } else if (listType.equals("S")) {
                                    (getString(R.string.stopped_vehicle_list)+ " ( "+vehiclestatusList.size+" )")
                                } else if (listType.equals("IA")) {
                                    (getString(R.string.inactive_vehicle_list)+ " ( "+vehiclestatusList.size+" )")
                                } else if (listType.equals("IO")) {
                                    (getString(R.string.out_service_vehicle_list)+ " ( "+vehiclestatusList.size+" )")
                                } else if (listType.equals("NP")) {
                                    (getString(R.string.Not_Polling)+" "+  getString(R.string.vehicle_list)+ " ( "+vehiclestatusList.size+" )")
                                }else{ "" }
                                findViewById<TextView>(R.id.text_title).setText(title)
                                dialog.dismiss()
                                // The list or the no-data text is chosen by the size of the
                                // filtered list. A success with zero rows on page 1 therefore
                                // shows the no-data text.
                                if(pichartFilterList.size>0){
                                    findViewById<RecyclerView>(R.id.recyclerview_vehicle_detail).visibility= View.VISIBLE
                                    findViewById<TextView>(R.id.noDataText).visibility= View.GONE
                                }else{ findViewById<RecyclerView>(R.id.recyclerview_vehicle_detail).visibility= View.GONE
                                findViewById<TextView>(R.id.noDataText).visibility= View.VISIBLE}
                                // A successful page re-shows the load-more text, so the user can
                                // request the next page.
                                findViewById<TextView>(R.id.LoadDataText).visibility= View.VISIBLE
                            }else {
                                // On a non-success status the load-more text is hidden and pageNo
                                // is not given back. The next load-more only becomes available
                                // after a refresh or after a later page succeeds.
                                findViewById<TextView>(R.id.LoadDataText).visibility= View.GONE
                                if(pichartFilterList.size>0){
                                    findViewById<RecyclerView>(R.id.recyclerview_vehicle_detail).visibility= View.VISIBLE
                                    findViewById<TextView>(R.id.noDataText).visibility= View.GONE
                                }else{ findViewById<RecyclerView>(R.id.recyclerview_vehicle_detail).visibility= View.GONE
                                    findViewById<TextView>(R.id.noDataText).visibility= View.VISIBLE}
                                // This specific server message is replaced by its localized
                                // string. Every other message is shown as received.
                                if (message=="No Records found"){
                                appUtils.showToastMessage(getString(R.string.No_Records_found)) }else{
                                    appUtils.showToastMessage(message)}
                               dialog.dismiss()
                                findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_pichart_details).isRefreshing = false
                            }
                        },
                        { error ->
                            Log.e(TAG, "Show error message" + error)
                            // The page is given back, so the next load-more or retry asks for the
                            // same page again.
                            this.pageNo--
                            dialog.dismiss()
                            findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_pichart_details).isRefreshing = false
                            appUtils.showToastMessage(getString(R.string.server_error))
                        }
                )
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.image_back->{
                finish()
            }
        }
    }
    override fun onResume() {
        super.onResume()
        // Only a resume with no page loaded yet requests one, so coming back from LocateVehicle
        // keeps the rows already shown.
        if (pageNo == 0) callApiVehicleListStatus()
        // Unlike onRefresh, this swaps in new list objects instead of clearing the existing ones.
        findViewById<ImageView>(R.id.image_refresh).setOnClickListener {
            pageNo=0
            vehiclestatusList= ArrayList()
            pichartFilterList= ArrayList()
            callApiVehicleListStatus()
        }
        // Each tap requests the page after the last one requested.
        findViewById<TextView>(R.id.LoadDataText).setOnClickListener {
            callApiVehicleListStatus()
        }
    }

    // Loads the next page of the selected vehicle list
    fun  callApiVehicleListStatus(){
    // The page number is incremented before the request, so a reset to 0 makes the next call fetch
    // page 1. Each call after that fetches the following page; offline or a failed request gives it back.
    pageNo++
    findViewById<EditText>(R.id.edt_search_piechart_detail).setText("")
    // Clearing the search box just above fires the TextWatcher, which runs filter with an empty
    // string and resets the filtered list before the request.
    isConnected= appUtils.checkInternetConnection(this)
    if (isConnected!!) {
            getVehiclestatusList(userId, listType ,pageNo,appUtils.getPageSize() )
    } else { pageNo--
        appUtils.showToastMessage(getString(R.string.nointernet)) }
}

    override fun onItemClick(position: Int, view: View) {
        // The position refers to the adapter's rows, so it is looked up in the filtered list
        // rather than the full one.
        val selectedVehicle = pichartFilterList.get(position)
        val intent = Intent(this, LocateVehicle::class.java)
        intent.putExtra("from", "pichart")
        intent.putExtra("list", selectedVehicle)
        startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops delivery of a pending result, so the callbacks do not touch the views or the
        // dialog after the activity is gone.
        disposable?.dispose()
    }

    override fun onRefresh() {
        // The spinner is set explicitly because the next request goes through
        // callApiVehicleListStatus. The spinner is cleared again in every result path.
        findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh_pichart_details) .isRefreshing = true
        findViewById<TextView>(R.id.LoadDataText).visibility= View.VISIBLE
        pageNo=0
        // Both lists are emptied in place before page 1 is requested, so the new rows replace the
        // old ones instead of being appended to them.
        pichartFilterList.clear()
        vehiclestatusList.clear()
        callApiVehicleListStatus()
    }
}
