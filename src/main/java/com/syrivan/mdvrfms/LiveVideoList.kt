/*
 * Shows the signed-in user's vehicles in a pull-to-refresh list and opens a live-video screen for
 * a tapped vehicle. onCreate sets up the drawer, the adapter and the refresh listener, then calls
 * callApiVehicleListStatus, which checks connectivity and hands off to getMovingVehicle. Request
 * fields are encrypted with Encrypted.encryptData, and every status, message and row field in the
 * reply is decrypted with decryptData before use. The adapter is built from vehiclestatusList, and
 * the reply handler clears and refills that list in place before notifying the adapter. The drawer
 * starts other screens, and logout either waits for the logout API or clears local preferences at
 * once, depending on session.fcmEnabled.
 */
package com.syrivan.mdvrfms

import adapter.VehicleListAdapter

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.Menu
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
import com.syrivan.mdvrfms.model.UserIdModel
import com.syrivan.mdvrfms.model.VehicleStatusListModel
import com.syrivan.mdvrfms.services.SessionManager

import commonclasses.AppUtils

import callalia.MdvrApiService
import callalia.RecyclerViewOnItemClickListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_live_video_list.*

import model.VehicleStatus

class LiveVideoList : AppCompatActivity(), RecyclerViewOnItemClickListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
    NavigationView.OnNavigationItemSelectedListener {
    val TAG = javaClass.simpleName
    /**
     * Holds the last connectivity check. It is null until callApiVehicleListStatus sets it, which
     * happens just before the cast to Boolean.
     */
    private var isConnected: Boolean? = null
    /**
     * Progress dialog built once in onCreate. Each getMovingVehicle call shows it, and every
     * success, failure and error path of that request dismisses it.
     */
    private lateinit var dialog: AlertDialog
    /**
     * Sent, encrypted, as the page number. Only onRefresh resets it, and the offline path of
     * callApiVehicleListStatus does not undo its increment.
     */
    private var pageNo: Int = 0
    /**
     * Both the list request and the logout request store their subscription here, so each call
     * replaces the reference to the one before and onDestroy disposes only the last.
     */
    private var disposable: Disposable? = null
    lateinit var session:SessionManager
    private lateinit var appUtils: AppUtils
    private lateinit var adapter: VehicleListAdapter
    /**
     * Created on the first list request and reused for every later one.
     */
    val mdvrApiServe: MdvrApiService by lazy { MdvrApiService.create(true, this, "") }

    /**
     * Rows bound to the list and the source for onItemClick positions.
     */
    private var vehiclestatusList= ArrayList<VehicleStatus>()
    private var mdvrUnitList = ArrayList<VehicleStatus>()
    /**
     * Sent as the list type on every request and never changed here.
     */
    private var listType: String = "M"
    /**
     * Filled from shared preferences in onCreate before the first request reads it.
     */
    private var userId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_video_list)
        session= SessionManager(this)
        val title= findViewById<TextView>(R.id.toolbar_text)
        title.text=getString(R.string.Live_vehicle_list).toString()
        appUtils = AppUtils(this)

        // Outside taps cannot dismiss the progress dialog, so it stays up until a request path
        // dismisses it.
        dialog = appUtils.showProgressDialog(this)
        dialog.setCanceledOnTouchOutside(false)
        val navigationView: NavigationView = findViewById(R.id.nav_view_video)
        val headerView: View = navigationView.inflateHeaderView(R.layout.nav_header_home)
        val menu: Menu = nav_view_video.menu
        val videoMonitoring = menu.findItem(R.id.nav_video)
        // To show and hide the MDVR Menu Option
        if(!session.mdvrEnabled){
            videoMonitoring.isVisible=false
        }
        val tmStatus = menu.findItem(R.id.nav_tmstatus)
        // The TM status entry is visible only while session.isXTRAMIX is true.
        tmStatus.isVisible=session.isXTRAMIX
        val navTitle = headerView.findViewById<TextView>(R.id.nav_header_title)
        navTitle.text = "${getString(R.string.Welcome)} ${appUtils.getSharedPrefernce("userName")}"
        // If the package lookup fails, the stack trace is printed and the version label keeps its
        // layout text.
        try {
            val pInfo = this.packageManager.getPackageInfo(packageName, 0)
            version_video.text = "${getString(R.string.Version)}: ${pInfo.versionName}"
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        val toggle = ActionBarDrawerToggle(
            this, drawer_layout_video, toolbar_app, R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )

        // The drawer and navigation view are raised above sibling views and laid out again, so the
        // drawer draws on top of the list.
        drawer_layout_video.addDrawerListener(toggle)
        drawer_layout_video.bringToFront()
        nav_view_video.bringToFront()
        nav_view_video.requestLayout()
        drawer_layout_video.requestLayout()
        // Matches the toolbar toggle icon to the drawer's current open or closed state.
        toggle.syncState()
        nav_view_video.setNavigationItemSelectedListener(this)
        video_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // This list must be assigned before the adapter is built, because later code only clears
        // and refills it and never assigns a new one.
        vehiclestatusList = ArrayList()
        adapter = VehicleListAdapter(vehiclestatusList)
        // Must be read before callApiVehicleListStatus runs at the end of onCreate, since the
        // request sends it.
        userId= appUtils.getSharedPrefernce("userId")
        Log.e(TAG, "userid ==>> " + userId)
        video_list.adapter = adapter
        adapter.setRecyclerViewItemClickLister(this)
        swipe_to_refresh_live_video_list.setOnRefreshListener(this@LiveVideoList)
        callApiVehicleListStatus()
    }


    fun callApiVehicleListStatus() {
        // The page number goes up before every request. The first request after onCreate, and each
        // pull-to-refresh, sends page 1.
        pageNo++
        isConnected = appUtils.checkInternetConnection(this)
        // Offline, no request is sent, but pageNo stays incremented. For example, if the first
        // call is offline, pageNo is left at 1 and the next direct call sends 2, unless it comes
        // through onRefresh.
        if (isConnected as Boolean) getMovingVehicle(userId, listType, pageNo, appUtils.getPageSize())
        else {
            swipe_to_refresh_live_video_list.isRefreshing = false
            appUtils.showToastMessage(getString(R.string.nointernet))
        }
    }

    fun getMovingVehicle(userid: String, listType: String, pageNo: Int, pageSize: Int) {
        // The dialog goes up before the request, and each subscribe branch below takes it down.
        dialog.show()
        val userId_: String = Encrypted.encryptData(userid)
        val listType_: String = Encrypted.encryptData(listType)
        val pageNo_: String = Encrypted.encryptData(pageNo.toString())
        // Concatenating with an empty string turns the Int into its decimal text, the same as
        // toString.
        val pageSize_: String = Encrypted.encryptData("" + pageSize)

        val vectileStatusListModel = VehicleStatusListModel(userId_, listType_, pageNo_, pageSize_)
        Log.e(TAG,"getMovingVehicle: : GetVehicleStatusList " + userid +"   "+ listType)

        // The request runs on the IO scheduler and its result arrives on the main thread, so the
        // callbacks can touch views directly.
        disposable = mdvrApiServe.getVehicleStatusList(vectileStatusListModel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    val s = Encrypted.decryptData(result.status)
                    val msg = Encrypted.decryptData(result.message)
                    Log.e(
                        TAG,
                        "result of moving vehilce = = " + result.data + "  success == " + s + "  message == " + msg
                    )
                    // Only a status that decrypts to exactly "success" fills the list. Any other
                    // status goes to the else branch and shows the message.
                    if (s == "success") {
                        // The list is cleared on every successful reply, so rows from a later page
                        // replace the earlier ones instead of being appended.
                        vehiclestatusList.clear()
                        // Each row's string fields are decrypted in place on the reply object
                        // before the row is added.
                        for (i in result.data) {
                            i.drivername = Encrypted.decryptData(i.drivername)
                            i.slno = Encrypted.decryptData(i.slno)
                            i.datetime = Encrypted.decryptData(i.datetime)
                            i.vehicleno = Encrypted.decryptData(i.vehicleno)
                            i.location = Encrypted.decryptData(i.location)
                            i.lat = Encrypted.decryptData(i.lat)
                            i.vehiclename = Encrypted.decryptData(i.vehiclename)
                            i.temperature = Encrypted.decryptData(i.temperature)
                            i.lon = Encrypted.decryptData(i.lon)
                            i.username = Encrypted.decryptData(i.username)
                            i.mobileno = Encrypted.decryptData(i.mobileno)
                            i.vehiclestatus = Encrypted.decryptData(i.vehiclestatus)
                            i.speed = Encrypted.decryptData(i.speed)
                            i.ignition = Encrypted.decryptData(i.ignition)
                            i.duration = Encrypted.decryptData(i.duration)
                            i.isActive = Encrypted.decryptData(i.isActive)
                            i.mdvrunitno = Encrypted.decryptData(i.mdvrunitno)
                            i.mdvrmode = Encrypted.decryptData(i.mdvrmode)
                            vehiclestatusList.add(i)
                        }
                        adapter.notifyDataSetChanged()
                        dialog.dismiss()
                        swipe_to_refresh_live_video_list.isRefreshing= false

                        for (i in vehiclestatusList) {
                            val mdvrUnit = i.mdvrunitno
                            Log.e(TAG, "mdvrunit =====>>>$mdvrUnit")
                            if (mdvrUnit != null) {
                                if (mdvrUnit == "" || mdvrUnit == "NA" || mdvrUnit == "null")
                                {
                                }
                            }
                        }

                      // True when at least one row has a unit number other than null, "", "NA" or
                      // "null". For rows "NA" and "123" the list shows. If every row is "NA", the
                      // list is hidden and the no-video text shows. Visibility changes only on
                      // success.
                      val hasUnit = vehiclestatusList.any { it.mdvrunitno !in listOf(null, "", "NA", "null") }
                      video_list.visibility = if (hasUnit) View.VISIBLE else View.GONE
                      txt_novideo.visibility = if (hasUnit) View.GONE else View.VISIBLE

                    } else {
                        dialog.dismiss()
                        swipe_to_refresh_live_video_list.isRefreshing= false
                        // The server text "No Records found" is replaced by the localized string.
                        // Any other message is shown as it was decrypted.
                        if (msg=="No Records found") appUtils.showToastMessage(getString(R.string.No_Records_found))
                        else appUtils.showToastMessage(msg)
                    }
                }, {
                    // Network or parsing errors show a generic server-error toast and stop the
                    // refresh spinner.
                    Log.e(TAG, "Show error message" + it)
                    dialog.dismiss()
                    swipe_to_refresh_live_video_list.isRefreshing= false
                    appUtils.showToastMessage(getString(R.string.server_error))
                }
            )
    }

    override fun onClick(view: View?) {
        when (view?.id) {

        }
    }

    /**
     * The position indexes vehiclestatusList directly, so it must match the rows the adapter last
     * drew.
     */
    override fun onItemClick(position: Int, view: View) {
        val mdvrUnitNo: String? = vehiclestatusList[position].mdvrunitno
        val vehicleNo : String? = vehiclestatusList[position].vehicleno
        Log.e(TAG, "vehicleNo " + vehiclestatusList[position].mdvrmode)
        // The match is a case-sensitive substring check, so a mode such as "MDVR-4" opens
        // LiveUrlVideo. A null mode, or one without "VSS" or "MDVR", opens LiveVideo. Both screens
        // get the same two extras.
        if (vehiclestatusList[position].mdvrmode != null && (vehiclestatusList[position].mdvrmode.contains("VSS") || vehiclestatusList[position].mdvrmode.contains("MDVR"))) {
            val intent = Intent(this, LiveUrlVideo::class.java)
            Log.e(TAG, "vehicleNo $vehicleNo$mdvrUnitNo")
            intent.putExtra("vehicleNo", vehicleNo)
            intent.putExtra("mdvrUnitNo", vehiclestatusList[position].mdvrunitno)
            startActivity(intent)

        } else {
            val intent = Intent(this, LiveVideo::class.java)
            Log.e(TAG, "vehicleNo $vehicleNo$mdvrUnitNo")
            intent.putExtra("vehicleNo", vehicleNo)
            intent.putExtra("mdvrUnitNo", vehiclestatusList[position].mdvrunitno)
            startActivity(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the last stored subscription, so its callbacks do not reach this activity's
        // views after it is destroyed.
        disposable?.dispose()
    }

    override fun onRefresh() {
        // The spinner is turned on here. The offline path and each reply path of the request turn
        // it off.
        swipe_to_refresh_live_video_list.isRefreshing = true
        pageNo = 0
        callApiVehicleListStatus()
    }

    /**
     * Each entry starts its screen without finishing this one. nav_video starts another instance
     * of this same list. Logout only opens a confirmation.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val intent: Intent
        when (item.itemId) {
            R.id.nav_dashboard -> {
                intent = Intent(this, HomeActivity::class.java)
                startActivity(intent)
            }
            R.id.nav_track -> {
                intent = Intent(this, TrackActivity::class.java)
                startActivity(intent)
            }
            R.id.nav_video -> {
                intent = Intent(this, LiveVideoList::class.java)
                startActivity(intent)
            }
            R.id.nav_alerts -> {
                intent = Intent(this, Alerts::class.java)
                startActivity(intent)
            }
            R.id.nav_dynamic-> {
                intent = Intent(this, Dynamic::class.java)
                startActivity(intent)
            }
            R.id.nav_tmstatus -> {
                intent = Intent(this, TMStatus::class.java)
                startActivity(intent)
            }
            R.id.nav_setting -> {
                intent = Intent(this, SettingActivity::class.java)
                startActivity(intent)
            }
            R.id.nav_logout -> {
                showConfirmationDialog()
            }
        }
        // The drawer closes for every item, including ids not handled above, and returning true
        // marks the item as selected.
        drawer_layout_video.closeDrawer(GravityCompat.START)
        return true
    }
    private fun showConfirmationDialog() {
        // This dialog is built with the framework android.app.AlertDialog builder, unlike the
        // appcompat dialogs used elsewhere in this activity.
        val builder = android.app.AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.Are_you_sure_want_to_Logout))
        val positiveText = getString(R.string.yes)
        builder.setPositiveButton(positiveText,
            DialogInterface.OnClickListener { dialog, which -> // Do something when click positive button
                if (session.fcmEnabled){
                    callLogOutAPI()
                } else {
                    // baseUrl is read before the preferences are cleared and then written back, so
                    // it survives logout, and isClientLogin is set to "true" afterwards.
                    val baseUrl=appUtils.getSharedPrefernce("baseUrl")
                    // Clear the ShardPreferences
                    appUtils.clearSharedPreference()
                    appUtils.setSharedPreference("baseUrl", baseUrl)
                    appUtils.setSharedPreference("isClientLogin", "true")
                    session.isXTRAMIX=false
                    session.clear()
                    val intent = Intent(this, UserLogin::class.java)
                    // The login screen starts with CLEAR_TOP and NEW_TASK, and finish removes this
                    // activity as well.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                    finish()
                }

            })
        val negativeText = getString(R.string.no)
        builder.setNegativeButton(negativeText,
            DialogInterface.OnClickListener { dialog, which -> // Do something when click the negative button
                dialog.dismiss()
            })
        val dialog = builder.create()
        // Display the alert dialog on interface
        dialog.show()
    }

    private fun callLogOutAPI() {
        // This is a local lazy delegate, so a new service is created on each logout call, separate
        // from mdvrApiServe.
        val mdvrApiServe: MdvrApiService by lazy { MdvrApiService.create(true, this, "") }
        // The session user id is converted to text and then encrypted before it is sent.
        val userid = Encrypted.encryptData(session.userId.toString())
        val userModel = UserIdModel(userid)
        // Storing this subscription replaces the reference to any list request, so onDestroy can
        // no longer dispose that request.
        disposable = mdvrApiServe.logOut(userModel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    val s = Encrypted.decryptData(result.status)
                    val msg = Encrypted.decryptData(result.message)
                    Log.e(TAG, "result of alert detail list FCM = = " + " " +
                            " success == " + s + "  message == " + msg)
                    // On success, this runs the same clean-up and login redirect as the non-FCM
                    // branch of showConfirmationDialog.
                    if (s == "success") {
                        Log.e(TAG, "callLogOutAPI: Success")
                            val baseUrl=appUtils.getSharedPrefernce("baseUrl")
                            // Clear the ShardPreferences
                            appUtils.clearSharedPreference()
                            appUtils.setSharedPreference("baseUrl", baseUrl)
                            appUtils.setSharedPreference("isClientLogin", "true")
                            session.isXTRAMIX=false
                            session.clear()
                            val intent = Intent(this, UserLogin::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(intent)
                            finish()
                    }else if(s=="failure"){
                        Log.e(TAG, "callLogOutAPI: Failure")
                        Log.e(TAG, "callLogOutAPI: $msg" )
                        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show()
                        println(result)
                    }
                },
                {
                    // Request errors show the throwable's message in a toast, and local data is
                    // kept.
                    Log.e(TAG, "callLogOutAPI: "+it.message )
                    Toast.makeText(this,it.message,Toast.LENGTH_SHORT).show()
                }
            )

    }

    /**
     * Back always asks for confirmation and never simply leaves this screen. Yes calls
     * finishAffinity, which also closes the activities below this one with the same affinity. No
     * only closes the dialog.
     */
    override fun onBackPressed() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.exit))
            .setMessage(getString(R.string.Do_you_really_want_to_Exit_the_Application))
            .setIcon(R.drawable.ic_warning_dialog)
            .setPositiveButton(getString(R.string.yes)) { _, _ ->
                finishAffinity()
            }
            .setNegativeButton(getString(R.string.no), null)
            .show()
    }
}
