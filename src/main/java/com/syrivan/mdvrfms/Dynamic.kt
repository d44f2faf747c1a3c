/*
 * Shows a paged, searchable list of vehicle status rows fetched from the server, with
 * swipe-to-refresh, a navigation drawer, logout and an exit prompt. onResume calls callDynamicApi
 * while pageNo is 0; callDynamicApi advances pageNo and calls getDynamicList, which sends the user
 * id, page number and page size encrypted, decrypts each returned row on the main thread and
 * appends it to dynamicList. filter narrows dynamicList into dynamicFilterList for the adapter,
 * and onItemClick indexes dynamicFilterList, so that list must match what the adapter shows.
 * pageNo and both lists are shared by the refresh paths, the network callbacks and the search
 * watcher.
 */
package com.syrivan.mdvrfms

import adapter.DynamicListAdapter
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.navigation.NavigationView
import com.syrivan.mdvrfms.commonclasses.Encrypted
import com.syrivan.mdvrfms.model.DynamicRequestModel
import com.syrivan.mdvrfms.model.UserIdModel
import com.syrivan.mdvrfms.services.SessionManager
import commonclasses.AppUtils
import callalia.MdvrApiService
import callalia.RecyclerViewOnItemClickListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_dynamic.*
import model.DynamicModel

class Dynamic : AppCompatActivity(), RecyclerViewOnItemClickListener, View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener , NavigationView.OnNavigationItemSelectedListener {
    /**
     * Holds only the latest subscription: getDynamicList and callLogOutAPI both overwrite it, so
     * onDestroy disposes just the most recent request.
     */
    private var disposable: Disposable? = null
    /**
     * Set by callDynamicApi to the result of its last connectivity check.
     */
    private var isConnected: Boolean? = null
    /**
     * Page counter sent with each request. callDynamicApi advances it before fetching (offline or a
     * failed request gives it back), and the refresh paths reset it to 0.
     */
    var pageNo:Int = 0
    private lateinit var adapter: DynamicListAdapter
    private lateinit var dialog : AlertDialog
    /**
     * Every row loaded so far, across all pages; a successful page is appended, never replaced,
     * unless a refresh path cleared it first.
     */
    private var dynamicList = mutableListOf<DynamicModel>()
    /**
     * The rows the adapter currently shows. After a successful load it is the same list object as
     * dynamicList, so clearing either clears both.
     */
    private var dynamicFilterList = mutableListOf<DynamicModel>()
    private var vehicleNo = ""
    private lateinit var appUtils: AppUtils
    private lateinit var session: SessionManager
    private val TAG = javaClass.simpleName
    private var userId=""
    private var listType = "a"
    /**
     * Built on first access, which is the first getDynamicList call, and reused for every later
     * page.
     */
    val mdvrApiServe: MdvrApiService by lazy {
        MdvrApiService.create(isBaseUrl = true, context = this, otherUrl =  "")
    }


    /**
     * Builds the adapter and the recycler before any data arrives, reads userId from shared
     * preferences, sets up the drawer and hooks the search box to filter. It does not fetch;
     * onResume does.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dynamic)
        session = SessionManager(this)
        appUtils = AppUtils(this)
        dialog = appUtils.showProgressDialog(this)
        dialog.setCanceledOnTouchOutside(false)
        adapter = DynamicListAdapter(this, dynamicList)
        dynamic_list_recyclerview.layoutManager = LinearLayoutManager(this,
            LinearLayoutManager.VERTICAL,false)
        dynamic_list_recyclerview.adapter=adapter
        adapter.setRecyclerViewItemClickLister(this)
        userId=appUtils.getSharedPrefernce("userId")
        swipe_to_refresh_dynamic.setOnRefreshListener(this)

        val navigationView = findViewById<NavigationView>(R.id.nav_view_dynamic)
        val headerLayout = navigationView.inflateHeaderView(R.layout.nav_header_home)
        val menu = navigationView.menu
        val videoMenu = menu.findItem(R.id.nav_video)
        val tmStatusMenuItem = menu.findItem(R.id.nav_tmstatus)
        // The video entry is only ever hidden here; nothing in this class shows it again.
        if(!session.mdvrEnabled){
            videoMenu.isVisible = false
        }
        // Unlike the video entry, the TM status entry is set both ways from session.isXTRAMIX.
        tmStatusMenuItem.isVisible = session.isXTRAMIX
        headerLayout.findViewById<TextView>(R.id.nav_header_title).text = getString(R.string.Welcome)+" "+appUtils.getSharedPrefernce("userName")
        // If the package lookup fails, the version label keeps whatever text the layout gave it.
        try {
            val pInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
            version_dynamic.text = getString(R.string.Version)+": "+pInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        val toggle = ActionBarDrawerToggle(
            this, drawer_layout_dynamic, toolbar_app, R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )
        drawer_layout_dynamic.addDrawerListener(toggle)
        // Raises the drawer and navigation view in z-order, then re-lays both out so the new order
        // takes effect.
        drawer_layout_dynamic.bringToFront()
        nav_view_dynamic.bringToFront()
        nav_view_dynamic.requestLayout()
        drawer_layout_dynamic.requestLayout()
        toggle.syncState()

        nav_view_dynamic.setNavigationItemSelectedListener(this)

        edt_search_dynamic.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Runs filter on every edit, including the setText("") that getDynamicList makes on
            // success.
            override fun afterTextChanged(s: Editable?) {
                filter(s.toString())
            }
        })
    }

    override fun onResume() {
        super.onResume()
        image_refresh.visibility= View.VISIBLE
        // Only a resume with no page loaded yet calls callDynamicApi, so coming back to this
        // screen keeps the rows already held.
        image_refresh.setOnClickListener(this)
        LoadDataText.setOnClickListener(this)
        if (pageNo == 0) callDynamicApi()

    }

    /**
     * Example: the first resume moves pageNo from 0 to 1 and asks for page 1; a tap on
     * LoadDataText moves it to 2 and the new rows are appended. Offline, pageNo returns to its old
     * value, so the next resume or tap asks for the same page again.
     */
    fun callDynamicApi(){
        pageNo += 1
        val isConnected = appUtils.checkInternetConnection(this)
        this.isConnected = isConnected
        // The refresh button and swipe-to-refresh reset pageNo to 0 and come through here too.
        if (isConnected) {
            getDynamicList(userId)
        } else {
            pageNo--
            appUtils.showToastMessage(getString(R.string.nointernet))
        }
    }


    /**
     * image_refresh clears both lists before refetching, so page 1 replaces the old rows instead
     * of being appended after them; LoadDataText keeps the rows and asks for the next page.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.image_refresh->{
                // Reset so callDynamicApi requests page 1 again.
                pageNo =0
                dynamicList.clear()
                dynamicFilterList.clear()
                LoadDataText.visibility = View.VISIBLE
                callDynamicApi()
            }
            R.id.toolbar_refresh->{
              finish()
            }
            R.id.LoadDataText->{
                callDynamicApi()
            }
        }

    }

    /**
     * Case-insensitive substring match on the vehicle number or the driver name, a null driver
     * name counting as empty. Example: text "ab" keeps a row whose vehicleno is "XAB12" even if
     * its driver name is null. With empty text the collected matches are discarded and the whole
     * dynamicList is shown again.
     */
    fun filter(text: String) {
        val temp: MutableList<DynamicModel> = ArrayList()
        for (d in dynamicList) {
            if (d.vehicleno.lowercase().contains(text.lowercase()) || (d.drivername ?: "").lowercase().contains(text.lowercase())) {
                temp.add(d)
            }
        }
        if (text.isNotEmpty()){
            dynamicFilterList=temp
            adapter.filterList(dynamicFilterList)
        }else{
            dynamicFilterList=dynamicList
            adapter.filterList(dynamicFilterList)
        }

    }

    /**
     * Shows the progress dialog, sends the request on the IO scheduler and handles the reply on
     * the main thread. Each of the three outcomes (success, any other status, error) dismisses the
     * dialog and stops the swipe spinner.
     */
    @SuppressLint("CheckResult")
    fun  getDynamicList(userId:String){
        dialog.show()
        Log.e(TAG,"result of dynamic list: "+userId)
        val encryptedUserId = Encrypted.encryptData(userId)
        val encryptedPageNo = Encrypted.encryptData(pageNo.toString())
        val encryptedPageSize = Encrypted.encryptData(appUtils.pageSize.toString())
        val dynamicRequest = DynamicRequestModel(encryptedUserId,encryptedPageNo,encryptedPageSize)
        disposable = mdvrApiServe.getDynamicList(dynamicRequest).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                val success = Encrypted.decryptData(result.status)
                val message = Encrypted.decryptData(result.message)
                Log.e(TAG,"result of dynamic list = =   success == $success  message == $message"+"data "+result.data)
                if (success=="success"){
                    // Clearing the search runs filter(""), which points the adapter at dynamicList
                    // before the new rows are added; notifyDataSetChanged below then shows them.
                    edt_search_dynamic.setText("")
                    for( item in result.data){
                        // Fields checked for null here are decrypted only when present; tracktime,
                        // location, speed, ignition, lat, lon, idletime, stoptime and acstatus are
                        // decrypted without a check.
                        if (item.vehiclestatus != null) item.vehiclestatus = Encrypted.decryptData(item.vehiclestatus)
                        if (item.gpsstatus != null) item.gpsstatus = Encrypted.decryptData(item.gpsstatus)
                        if (item.vehicleno != null) item.vehicleno = Encrypted.decryptData(item.vehicleno)
                        if (item.vehiclename != null) item.vehiclename = Encrypted.decryptData(item.vehiclename)
                        if (item.drivermobileno != null) item.drivermobileno = Encrypted.decryptData(item.drivermobileno)
                        if (item.username != null) item.username = Encrypted.decryptData(item.username)
                        if (item.drivername != null) item.drivername = Encrypted.decryptData(item.drivername)
                        item.tracktime = Encrypted.decryptData(item.tracktime)
                        if (item.currentDistance != null) item.currentDistance = Encrypted.decryptData(item.currentDistance)
                        if (item.previousDistance != null) item.previousDistance = Encrypted.decryptData(item.previousDistance)
                        item.location = Encrypted.decryptData(item.location)
                        if (item.fuellevel != null) item.fuellevel = Encrypted.decryptData(item.fuellevel)
                        if (item.duration != null) item.duration = Encrypted.decryptData(item.duration)
                        if (item.temperature != null) item.temperature = Encrypted.decryptData(item.temperature)
                        item.speed = Encrypted.decryptData(item.speed)
                        item.ignition = Encrypted.decryptData(item.ignition)
                        item.lat = Encrypted.decryptData(item.lat)
                        item.lon = Encrypted.decryptData(item.lon)
                        item.idletime = Encrypted.decryptData(item.idletime)
                        item.stoptime = Encrypted.decryptData(item.stoptime)
                        // acstatus is decrypted, passed through Validation().checkValidation, then
                        // "ON" and "OFF" are swapped for the localized strings; any other value is
                        // kept as returned.
                        item.acstatus =  Validation().checkValidation(Encrypted.decryptData(item.acstatus),this)
                        if (item.acstatus=="ON"){
                            item.acstatus= getString(R.string.on)
                        }else if (item.acstatus=="OFF"){
                            item.acstatus= getString(R.string.off)
                        }
                        if (item.isActive != null) item.isActive = Encrypted.decryptData(item.isActive)
                        dynamicList.add(item)
                    }
                    // Makes the displayed list and the full list the same object again, so
                    // onItemClick positions line up with the adapter after the search was reset.
                    dynamicFilterList = dynamicList
                    adapter.notifyDataSetChanged()
                    dialog.dismiss()
                    swipe_to_refresh_dynamic.isRefreshing = false
                }else{
                    // A non-success reply hides the load-more text, so no further page can be
                    // asked for until a refresh shows it again.
                    LoadDataText.visibility = View.GONE
                    // The server's two spellings of the no-records message are both mapped to the
                    // localized text; any other message is shown as sent.
                    if (message == "No Records found" || message=="No records found"){
                        appUtils.showToastMessage(getString(R.string.No_Records_found))
                    }else {
                        appUtils.showToastMessage(message)
                    }

                    dialog.dismiss()
                    swipe_to_refresh_dynamic.isRefreshing = false
                }
                // The toolbar count is the total rows loaded across all pages, not the size of the
                // current page or of the search result; it is updated on success and on a
                // non-success reply, but not on error.
                toolbar_text.text = getString(R.string.Dynamic_Status)+ " ( " + dynamicList.size.toString() + " )"
            }, { error ->
                error.printStackTrace()
                Log.e(TAG,""+Unit)
                // Gives the page number back so the next call asks for the same page again.
                pageNo--
                dialog.dismiss()
                swipe_to_refresh_dynamic.isRefreshing = false
                appUtils.showToastMessage(getString(R.string.server_error))
            })
    }

    /**
     * position indexes dynamicFilterList, the list the adapter displays, so a click while
     * searching opens the matching row rather than the row at that index in the full list. The row
     * goes to LocateVehicle as the "list" extra with "from" set to "dynamic".
     */
    override fun onItemClick(position: Int, view: View) {
        Log.e(TAG,"dynamicList[position]"+position+"  "+dynamicFilterList[position].vehicleno)
        val vehicle = dynamicFilterList[position]
        val intent = Intent(this, LocateVehicle::class.java)
        intent.putExtra("from","dynamic")
        intent.putExtra("list", vehicle)
        startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }

    /**
     * Same reset as the refresh button, but it first shows the swipe spinner; the request
     * callbacks are what turn it off.
     */
    override fun onRefresh() {
        swipe_to_refresh_dynamic.isRefreshing = true
        pageNo =0
        dynamicList.clear()
        dynamicFilterList.clear()
        LoadDataText.visibility = View.VISIBLE
        callDynamicApi()
    }

    /**
     * Each entry starts a new activity without finishing this one, so nav_dynamic opens a further
     * instance of this screen. Logout only shows the confirmation dialog. The drawer closes
     * whatever was picked, and returning true marks the item as handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_dashboard -> {
                val intent=Intent(this, HomeActivity::class.java)
                startActivity(intent)
            }
            R.id.nav_track -> {
                val intent=Intent(this, TrackActivity::class.java)
                startActivity(intent)
            }
            R.id.nav_dynamic -> {
                val intent=Intent(this, Dynamic::class.java)
                startActivity(intent)
            }
            R.id.nav_alerts -> {
                val intent=Intent(this, Alerts::class.java)
                startActivity(intent)
            }
            R.id.nav_setting -> {
                val intent = Intent(this, SettingActivity::class.java)
                startActivity(intent)
            }
            R.id.nav_video -> {
                val intent = Intent(this, LiveVideoList::class.java)
                startActivity(intent)
            }
            R.id.nav_tmstatus -> {
                val intent = Intent(this, TMStatus::class.java)
                startActivity(intent)
            }
            R.id.nav_logout -> {
                showConfirmationDialog()
            }
        }
        drawer_layout_dynamic.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * On yes, with FCM enabled the server logout runs first and callLogOutAPI resets local state
     * only if it succeeds; otherwise the local reset happens here at once.
     */
    private fun showConfirmationDialog(){
        val builder = android.app.AlertDialog.Builder(this).apply {
            setMessage(getString(R.string.Are_you_sure_want_to_Logout))
            setPositiveButton(getString(R.string.yes)) { dialog, id ->
                if(session.fcmEnabled){
                    callLogOutAPI()
                }else {
                    // baseUrl is read before the preferences are wiped and written back
                    // afterwards, so it survives logout; isClientLogin is then set to "true".
                    val baseURL = appUtils.getSharedPrefernce("baseUrl")
                    appUtils.clearSharedPreference()
                    appUtils.setSharedPreference("baseUrl",baseURL)
                    appUtils.setSharedPreference("isClientLogin","true")
                    session.isXTRAMIX = false
                    session.clear()
                    val intent=Intent(this@Dynamic, UserLogin::class.java)
                    // CLEAR_TOP with NEW_TASK starts the login screen, and finish removes this
                    // screen so back does not return to it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                    finish()
                }
            }
            setNegativeButton(getString(R.string.no)) { dialog, id ->
                dialog.dismiss()
            }
        }
        builder.show()
    }

    /**
     * Uses its own lazily built client, created at its first use when logOut is called, rather
     * than the class-level one. Local state is cleared only on "success"; on "failure" the server
     * message is shown and the user stays logged in, any other status does nothing, and a network
     * error shows the error message.
     */
    private fun callLogOutAPI(){
        val mdvrApiServe: MdvrApiService by lazy {
            MdvrApiService.create(true, context = this@Dynamic, otherUrl =  "")
        }
        // The session's user id is encrypted, like every other field this screen sends.
        val userId = Encrypted.encryptData( session.userId.toString())
        val requestBody = UserIdModel(userId)
        disposable = mdvrApiServe.logOut(requestBody).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                val success = Encrypted.decryptData(result.status)
                val message = Encrypted.decryptData(result.message)
                Log.e(TAG,"result of alert detail list FCM = =   success == $success  message == $message")
                if (success=="success"){
                    Log.e(TAG,"callLogOutAPI: Success")
                    // Same local reset as the non-FCM path.
                    val baseURL = appUtils.getSharedPrefernce("baseUrl")
                    appUtils.clearSharedPreference()
                    appUtils.setSharedPreference("baseUrl",baseURL)
                    appUtils.setSharedPreference("isClientLogin","true")
                    session.isXTRAMIX = false
                    session.clear()
                    val intent=Intent(this@Dynamic, UserLogin::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                    finish()
                } else if (success=="failure"){
                    Log.e(TAG,"callLogOutAPI: Failure")
                    Log.e(TAG,"callLogOutAPI: $message")
                    Toast.makeText(this@Dynamic, message, Toast.LENGTH_SHORT).show()
                    println(result)
                }
            }, { error ->
                Log.e(TAG,"callLogOutAPI: ${error.message.toString()}")
                Toast.makeText(this@Dynamic, error.message, Toast.LENGTH_SHORT).show()
            })
    }

    /**
     * Asks before leaving; yes calls finishAffinity, which finishes this activity and the ones
     * below it in the task that share its affinity, and no just closes the dialog.
     */
    override fun onBackPressed() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.exit))
            .setMessage(getString(R.string.Do_you_really_want_to_Exit_the_Application))
            .setIcon(R.drawable.ic_warning_dialog)
            .setPositiveButton(getString(R.string.yes)) { dialogInterface: DialogInterface, i: Int ->
                finishAffinity()
            }
            .setNegativeButton(getString(R.string.no),null)
            .show()
    }

}
