/*
 * Shows one page of recent vehicle alerts in a list, with a navigation drawer, a text search and
 * an alert-type filter. onResume starts the first request through callAlertAPi, which advances
 * pageNo and calls getAlertList. The response is decrypted field by field into alertsList, and
 * filterValues then narrows it by the chosen types and the search text into filteredalertlist,
 * which is the list handed to the adapter. The search watcher and the filter dialog both feed
 * filterValues through the shared fields changedText and checkedItemList. Tapping a row reads
 * filteredalertlist at that position, stores that alert's details in the session and opens
 * LocateVehicle.
 */
package com.syrivan.mdvrfms

import adapter.AlertsAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.syrivan.mdvrfms.commonclasses.Encrypted
import com.syrivan.mdvrfms.model.UserIdModel
import com.syrivan.mdvrfms.services.SessionManager
import commonclasses.AppUtils
import callalia.MdvrApiService
import callalia.RecyclerViewOnItemClickListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_alerts.*
import model.AlertsModel

class Alerts : AppCompatActivity(), RecyclerViewOnItemClickListener, View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Holds the decrypted rows of the most recently loaded page; it is cleared and refilled on
     * each successful response, and it is the source for both the filter dialog and filterValues.
     */
    private var alertsList: MutableList<AlertsModel> = ArrayList()
    /**
     * Whatever list the adapter was last given; onItemClick indexes into it, so it must always be
     * the same list passed to adapter.filterList.
     */
    private var filteredalertlist: MutableList<AlertsModel> = ArrayList()

    private lateinit var adapter: AlertsAdapter
    lateinit var session: SessionManager
    private lateinit var dialog: AlertDialog
    private lateinit var appUtils: AppUtils
    private lateinit var filterDialog: AlertDialog.Builder
    var pageNo = 0
    private var isConnected: Boolean? = null

    var filterList: MutableList<AlertsModel> = ArrayList()
    var filteredList: MutableList<AlertsModel> = ArrayList()
    /**
     * Alert types ticked in the filter dialog; filterValues removes duplicates from it before
     * matching.
     */
    var checkedItemList: MutableList<String> = ArrayList()
    /**
     * The current search text; an empty string means no text filter.
     */
    var changedText: String = ""
    var firstTime: Boolean = true
    private var vehicleNo: String = ""
    private val TAG = javaClass.simpleName
    /**
     * Built on first use, so no service object exists until the first alert request.
     */
    val mdvrApiServe: MdvrApiService by lazy {
        MdvrApiService.create(true, context = this, otherUrl = "")
    }
    private var userId: String = ""
    /**
     * Holds only the most recent subscription, from either the alert request or the logout
     * request, so that onDestroy can dispose it.
     */
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alerts)

        session = SessionManager(this)
        appUtils = AppUtils(this)
        dialog = appUtils.showProgressDialog(this)
        // Drops any saved type selection, so a new instance of this screen opens unfiltered.
        appUtils.clearIndividualSharedPrefreence("checked")

        dialog = appUtils.showProgressDialog(this)
        dialog.setCanceledOnTouchOutside(false)
        filterDialog = AlertDialog.Builder(this)

        txt_filter.setOnClickListener(this)



        var headerView: View = nav_view_alert.inflateHeaderView(R.layout.nav_header_home)
        val menu: Menu = nav_view_alert.menu
        val nav_video = menu.findItem(R.id.nav_video)
        // The video item stays visible unless MDVR is disabled in the session, while the trip
        // status item follows the XTRAMIX flag in both directions.
        if (!session.getMdvrEnabled()) {
            nav_video.setVisible(false)
        }
        val nav_tripinfo: MenuItem = menu.findItem(R.id.nav_tmstatus)
        nav_tripinfo.setVisible(session.isXTRAMIX())

        headerView.findViewById<TextView>(R.id.nav_header_title).text =
            "${getString(R.string.Welcome)} ${appUtils.getSharedPrefernce("userName")}"



        try {
            // Reads this app's own version name for the drawer footer; the exception only occurs
            // if the package cannot be found, and then the label keeps its layout text.
            val pInfo = this.packageManager.getPackageInfo(this.packageName, 0)
            version_alerts.text = "${getString(R.string.Version)}: ${pInfo.versionName}"
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }


        // The toggle links the toolbar's hamburger icon to the drawer; syncState below sets the
        // icon to match the drawer's current open or closed state.
        val toggle: ActionBarDrawerToggle = ActionBarDrawerToggle(
            this,
            drawer_layout_alert,
            toolbar_app,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        drawer_layout_alert.addDrawerListener(toggle)
        drawer_layout_alert.bringToFront()
        nav_view_alert.bringToFront()
        nav_view_alert.requestLayout()
        drawer_layout_alert.requestLayout()
        toggle.syncState()
        nav_view_alert.setNavigationItemSelectedListener(this)


        // The adapter starts out with the still-empty alertsList; after each load or filter,
        // filterValues gives it a new list through filterList.
        adapter = AlertsAdapter(context = this, dataSet = alertsList)

        alerts_list_recyclerview.layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        alerts_list_recyclerview.adapter = adapter
        adapter.setRecyclerViewItemClickLister(this)

        // The stored user id is read once here and is used for every page request from this
        // screen.
        userId = appUtils.getSharedPrefernce("userId")

        edt_search_alert.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Every edit refilters the current page in memory; the search sends no request.
            override fun afterTextChanged(s: Editable?) {
                filter(s.toString())
            }
        })


        // Starts each new screen with an empty type selection, both in memory and in the saved
        // preference.
        checkedItemList.clear()
        appUtils.clearIndividualSharedPrefreence("checked")


    }


    override fun onResume() {
        super.onResume()

        // Only a resume with no page loaded yet asks for one, so coming back from an alert keeps
        // the page shown.
        if (pageNo == 0) callAlertAPi()
        // The load-more label requests the next page on each tap; it is hidden when a response is
        // not a success.
        LoadDataText.setOnClickListener {
            callAlertAPi()

        }
    }

    fun callAlertAPi() {
        // The page number goes up before every request, so the first request asks for page 1 and
        // each "load more" tap asks for the next page. The list is cleared on success, so only
        // the latest page is ever shown.
        pageNo++
        isConnected = appUtils.checkInternetConnection(this)
        // When there is no connection, the increment is undone, so the next try asks for the same
        // page.
        if (isConnected!!) {

            getAlertList(userId)
        } else {
            pageNo--
            appUtils.showToastMessage(getString(R.string.nointernet))
        }
    }

    /**
     * Only the filter label is routed here; taps on any other view are ignored.
     */
    override fun onClick(view: View?) {
        when (view?.id) {

            R.id.txt_filter -> createFilterDialog()
        }
    }

    /**
     * Stores the text so that later reloads and filter changes apply the same search.
     */
    fun filter(text: String) {
        changedText = text
        filterValues()
    }


    /**
     *
     * Description: this method makes a call to [getAlertsDetail] Api Service and fetches the list of all the recent alerts and displays them.
     *  @param userId
     */

    fun getAlertList(userId: String) {
        // The progress dialog is dismissed in each of the three outcomes: success, a non-success
        // status, or an error.
        dialog.show()
        // The user id, the page number and the page size are each sent encrypted, and the status
        // and message in the reply are decrypted before they are compared.
        val enc_user_id = Encrypted.encryptData(userId)
        val enc_page = Encrypted.encryptData("${pageNo}")
        val enc_record = Encrypted.encryptData("${appUtils.getPageSize()}")

        val request = AlertRequestModelNew(
            userid = enc_user_id,
            pageNo = enc_page,
            pageSize = enc_record
        )

        disposable =
        mdvrApiServe.getAlertsDetail(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    val success = Encrypted.decryptData(result.status)
                    val message = Encrypted.decryptData(result.message)
                    Log.e(
                        TAG,
                        "result of alert list = =   success == $success  message == $message" + "data ${result.data}"
                    )
                    // Only the exact decrypted string "success" counts as success; any other
                    // status takes the else branch.
                    if (success == "success") {

                        // Clearing the search box fires the text watcher, which runs filterValues
                        // with an empty search before the list is refilled.
                        edt_search_alert.setText("")
                        val validation = Validation()

                        alertsList.clear()
                        // Fields that are null become the NA string, and all others are decrypted
                        // and passed through checkValidation. The alert type, date, location,
                        // speed, latitude and longitude are decrypted directly, with no null
                        // check.
                        for (alertsModel in result.data) {

                            //Decrypt
                            alertsModel.vehicleno = if (alertsModel.vehicleno != null)
                                validation.checkValidation(Encrypted.decryptData(alertsModel.vehicleno), this)
                            else getString(R.string.NA)
                            alertsModel.vehiclename = if (alertsModel.vehiclename != null)
                                validation.checkValidation(Encrypted.decryptData(alertsModel.vehiclename), this)
                            else getString(R.string.NA)
                            alertsModel.alerttype = Encrypted.decryptData(alertsModel.alerttype)
                            alertsModel.drivername = if (alertsModel.drivername != null)
                                validation.checkValidation(Encrypted.decryptData(alertsModel.drivername), this)
                            else getString(R.string.NA)
                            alertsModel.temperature = if (alertsModel.temperature != null)
                                validation.checkValidation(Encrypted.decryptData(alertsModel.temperature), this)
                            else getString(R.string.NA)
                            alertsModel.mobileno = if (alertsModel.mobileno != null)
                                validation.checkValidation(Encrypted.decryptData(alertsModel.mobileno), this)
                            else getString(R.string.NA)
                            alertsModel.drivermobileno = if (alertsModel.drivermobileno != null)
                                validation.checkValidation(Encrypted.decryptData(alertsModel.drivermobileno), this)
                            else getString(R.string.NA)
                            alertsModel.fuellevel = if (alertsModel.fuellevel != null)
                                validation.checkValidation(Encrypted.decryptData(alertsModel.fuellevel), this)
                            else getString(R.string.NA)
                            alertsModel.duration = if (alertsModel.duration != null)
                                validation.checkValidation(Encrypted.decryptData(alertsModel.duration), this)
                            else getString(R.string.NA)

                            alertsModel.videopresent = if (alertsModel.videopresent != null)
                                validation.checkValidation(Encrypted.decryptData(alertsModel.videopresent), this)
                            else getString(R.string.NA)

                            alertsModel.alertdatetime =
                                Encrypted.decryptData(alertsModel.alertdatetime)
                            alertsModel.location = Encrypted.decryptData(alertsModel.location)
                            alertsModel.speed = Encrypted.decryptData(alertsModel.speed)
                            alertsModel.lat = Encrypted.decryptData(alertsModel.lat)
                            alertsModel.lon = Encrypted.decryptData(alertsModel.lon)
                            // After decryption, the raw values "ON" and "OFF" are replaced by
                            // localized strings; any other value is left as it is.
                            alertsModel.acstatus = Validation().checkValidation(
                                Encrypted.decryptData(alertsModel.acstatus), this
                            )
                            //AC STATUS VALUES
                            if(alertsModel.acstatus== "ON")alertsModel.acstatus = getString(R.string.on)
                            else if (alertsModel.acstatus== "OFF")alertsModel.acstatus = getString(R.string.off)
                            // isActive is only decrypted when it is present; when it is null, it
                            // stays null.
                            if (alertsModel.isActive != null)
                                alertsModel.isActive = Encrypted.decryptData(alertsModel.isActive)

                            Log.e(TAG, "===" + alertsModel)
                            alertsList.add(alertsModel)

                        }


                        // The fresh rows go through the kept type selection, so the adapter and
                        // item clicks use the same filtered list.
                        filteredalertlist = alertsList
                        filterValues()
                        // Enables the filter label only after a successful load.
                        txt_filter.isClickable = true
                        dialog.dismiss()
                        if (alertsList.size > 0) {
                            alerts_list_recyclerview.visibility = VISIBLE
                            noDataText.visibility = GONE
                        } else {
                            alerts_list_recyclerview.visibility = GONE
                            noDataText.visibility = VISIBLE
                        }
                        // After a successful page, the load-more label is shown so the next page
                        // can be requested.
                        LoadDataText.visibility = VISIBLE


                    } else {


                        // On a non-success status, pageNo stays advanced and load-more is hidden,
                        // while the previous page's rows stay in alertsList and are shown again.
                        LoadDataText.visibility = GONE
                        if (alertsList.size > 0) {
                            alerts_list_recyclerview.visibility = VISIBLE
                            noDataText.visibility = GONE
                        } else {
                            alerts_list_recyclerview.visibility = GONE
                            noDataText.visibility = VISIBLE
                        }
                        // The server text "No Records found" is replaced by its localized string;
                        // any other message is shown exactly as the server sent it.
                        if (message == "No Records found")
                            appUtils.showToastMessage(getString(R.string.No_Records_found))
                        else  appUtils.showToastMessage(message)

                        // Disables the filter label after a non-success response.
                        txt_filter.isClickable = false
                        dialog.dismiss()
                    }

                    // Runs after both branches, so the title shows the size of the whole page.
                    // This replaces the filtered count that filterValues wrote.
                    toolbar_text.text = "${getString(R.string.Recents_Alerts)} ( ${alertsList.size} )"


                }) { error ->

                Log.e(TAG, "" + error.message)
                // On a network or parse error, the list, the title and the controls stay as they
                // were, and the next request asks for the same page again.
                pageNo--
                dialog.dismiss()
                appUtils.showToastMessage(getString(R.string.server_error))

            }
    }

    /**
     * position comes from the adapter, which shows filteredalertlist, so the same index is valid
     * in both lists.
     */
    override fun onItemClick(position: Int, view: View) {
        val alerts = filteredalertlist[position]
        // The alert type id, video base URL, unit number and video files are still encrypted at
        // this point, because getAlertList does not decrypt them. The second setVideobaseurl call
        // replaces this raw value with the decrypted one.
        session.setVideobaseurl(alerts.videobaseurl)
        val validation = Validation()
        Log.e(TAG,"videopresent ===" + alerts.videopresent)
        session.setAlerttypeid(
            validation.checkValidation(Encrypted.decryptData(alerts.alerttypeid), this)
        )

        session.setVideoAvailable(alerts.videopresent)
        session.setVideobaseurl(
            validation.checkValidation(
                Encrypted.decryptData(alerts.videobaseurl),
                this
            )
        )

        session.setUnitNo(
            validation.checkValidation(
                Encrypted.decryptData(alerts.unitno),
                this
            )
        )

        session.setVideofiles(
            validation.checkValidation(
                Encrypted.decryptData(alerts.videofiles),
                this
            )
        )

        // Vehicle number and videopresent were already decrypted during loading, so they are
        // stored as they are.
        session.setVehicleno(alerts.vehicleno)
        Log.e(TAG,"===" + alerts)
        Log.e(TAG,"===" + session.isVideoAvailable())
        Log.e(TAG,"===" + session.getVideobaseurl())
        Log.e(TAG,"===" + session.getVideofiles())

        // The "from" extra tells LocateVehicle that it was opened from this screen.
        val intent = Intent(this, LocateVehicle::class.java)
        intent.putExtra("from", "alerts")
        // AlertsModel implements Serializable, so the Serializable overload of putExtra is used.
        intent.putExtra("list", alerts)
        startActivity(intent)

    }


    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops the pending callback from updating views after this activity is
        // destroyed.
        if (disposable != null){
            disposable?.dispose()
        }
    }

    fun createFilterDialog() {
        // Collects the alert type of each row on the current page; distinct below removes repeats,
        // so with the types A, A, B the dialog shows A and B.
        val arrayAlertName: Array<String> = Array(alertsList.size) { "" }
        val uniqueValues = mutableSetOf<String>()

        filterDialog.setTitle("Filters")

        for ((inex, element) in alertsList.withIndex()) {
            arrayAlertName[inex] = element.alerttype
        }

        var distinctList = arrayAlertName.distinct().toTypedArray()


        // Types saved by a previous OK press; they only tick boxes whose type appears on the
        // current page.
        var alertsFilters = appUtils.getSharedPrefernceList("checked")

        // Pre-check the alert types saved in the previous filter selection
        val checkedItems = BooleanArray(distinctList.size) { index ->
            val itemValue = distinctList[index]
            var check: Boolean = false
            for (savedType in alertsFilters) {
                if (itemValue == savedType) {
                    check = true
                }
            }
            check
        }
        // A single builder is reused, so each call replaces its items, its checked states and its
        // buttons before creating a new dialog.
        filterDialog.setMultiChoiceItems(distinctList, checkedItems) { _, which, isChecked ->
            checkedItems[which] = isChecked
            if (isChecked) {
                checkedItemList.add(distinctList[which])
            } else {
                checkedItemList.remove(distinctList[which])
            }


        }


        // Saving a set keeps each type only once; the stored selection is what pre-ticks the boxes
        // the next time the dialog opens.
        filterDialog.setPositiveButton("OK") { dialog, which ->
            uniqueValues.clear()
            uniqueValues.addAll(checkedItemList)
            appUtils.setSharedPreferenceList("checked", uniqueValues)

            firstTime = false


            filterValues()


        }
        filterDialog.setNegativeButton(getString(R.string.Cancel), null)

        // Cancel closes the dialog without saving, but any ticks made before it remain in
        // checkedItemList.
        filterDialog.create().show()


    }

    /**
     * Builds tempFliteredList from the ticked types, then keeps the rows whose vehicle number or
     * driver name contains the search text, ignoring case.
     */
    private fun filterValues() {

        val tempFliteredList: MutableList<AlertsModel> = ArrayList()

        filteredList = ArrayList()
        // Removes repeated types, so a row is never added twice because its type was ticked twice.
        checkedItemList = checkedItemList.toSet().toMutableList()
        var changedItemCount = 0

        // Rows are grouped by the order of the ticked types, not by their order in the page.
        for (f in checkedItemList) {
            Log.e(TAG,"checkedItemList   %%%%%%%== " + f)
            for (alert in alertsList) {
                if (alert.alerttype.equals(f)) {
                    tempFliteredList.add(alert)
                }
            }
        }



        // With no types ticked, the text search runs on the whole page.
        if (checkedItemList.size == 0) {
            for (alert in alertsList) {
                if (alert.vehicleno.toLowerCase().contains(changedText.toLowerCase())
                    || alert.drivername.toLowerCase().contains(changedText.toLowerCase())
                ) {
                    changedItemCount++
                    filteredList.add(alert)
                }
            }
        } else {
            for (alert in tempFliteredList) {
                if (alert.vehicleno.toLowerCase().contains(changedText.toLowerCase())
                    || alert.drivername.toLowerCase().contains(changedText.toLowerCase())
                ) {
                    changedItemCount++
                    filteredList.add(alert)
                }
            }
        }



        // An empty search shows either the whole page or the type-filtered rows. For example, with
        // rows of types A, A, B and only B ticked, one row is shown.
        if(changedText.isEmpty()) {
            if (checkedItemList.size == 0){
                filteredalertlist = alertsList
                adapter.filterList(filteredalertlist)
            }else {
                filteredalertlist = tempFliteredList
                adapter.filterList(filteredalertlist)
            }
        }else if (filteredList.size > 0){
            filteredalertlist = filteredList
            adapter.filterList(filteredalertlist)
        }else if (changedText.isNotEmpty() && changedItemCount == 0){
            // A non-empty search that matches nothing gives the adapter an empty list.
            filteredList = ArrayList()
            filteredalertlist = filteredList
            adapter.filterList(filteredalertlist)
        }else{
            // Shows the whole page unfiltered.
            filteredalertlist = alertsList
            adapter.filterList(filteredalertlist)
        }



        // Writes the count of rows actually shown.
        toolbar_text.text = getString(R.string.Recents_Alerts) + "( ${filteredalertlist.size} )"

    }

    /**
     * Returning true marks the chosen item as handled; the drawer closes after every choice,
     * including logout.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.nav_dashboard -> {
                val intent = Intent(this@Alerts, HomeActivity::class.java)
                startActivity(intent)
            }

            R.id.nav_dynamic -> {
                val intent = Intent(this@Alerts, Dynamic::class.java)
                startActivity(intent)

            }

            R.id.nav_setting -> {
                val intent = Intent(this@Alerts, SettingActivity::class.java)
                startActivity(intent)
            }

            R.id.nav_logout -> {

                showConfirmationDialog()

            }

            R.id.nav_alerts -> {

                // Opens a new instance of this screen, which starts again at page 1 with no
                // filter.
                val intent = Intent(this@Alerts, Alerts::class.java)
                startActivity(intent)

            }

            R.id.nav_track -> {
                val intent = Intent(this@Alerts, TrackActivity::class.java)
                startActivity(intent)
            }

            R.id.nav_video -> {
                val intent = Intent(this@Alerts, LiveVideoList::class.java)
                startActivity(intent)
            }

            R.id.nav_tmstatus -> {
                val intent = Intent(this@Alerts, TMStatus::class.java)
                startActivity(intent)
            }
        }

        drawer_layout_alert.closeDrawer(GravityCompat.START)

        return true

    }

    private fun showConfirmationDialog() {

        val builder = android.app.AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.Are_you_sure_want_to_Logout))
        // When FCM is enabled, the server is told about the logout first; otherwise the session is
        // cleared locally right away.
        builder.setPositiveButton(getString(R.string.yes)) { _, _ ->
            if (session.getFcmEnabled()) {
                callLogOutAPI()
            } else {
                // The base URL is read before the preferences are cleared and written back after,
                // so it survives the logout.
                val baseUrl = appUtils.getSharedPrefernce("baseUrl")
                appUtils.clearSharedPreference()
                appUtils.setSharedPreference("baseUrl", baseUrl)
                appUtils.setSharedPreference("isClientLogin", "true")
                session.setXTRAMIX(false)
                session.clear()

                val intent = Intent(this, UserLogin::class.java)
                // These flags together with finish start the login screen and close this one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                finish()
            }
        }
        builder.setNegativeButton(getString(R.string.no)) { dialog, _ ->
            dialog.dismiss()
        }
        builder.show()
    }


    /**
     * The local data is cleared only after the server returns "success"; a failure or an error
     * only shows a toast, and the user stays logged in.
     */
    private fun callLogOutAPI() {
        // This is a separate lazy instance, local to this call, not the mdvrApiServe field.
        val mdvrApiServe: MdvrApiService by lazy {
            MdvrApiService.create(true, context = this, otherUrl = "")
        }
        // The user id for logout comes from the session, not from the userId field.
        val enc_user = Encrypted.encryptData("${session.getUserId()}")
        val request = UserIdModel(userid = enc_user)

        disposable =
        mdvrApiServe.logOut(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->

                    val success = Encrypted.decryptData(result.status)
                    val message = Encrypted.decryptData(result.message)
                    Log.e(
                        TAG,
                        "result of alert detail list FCM = =   success == $success  message == $message"
                    )
                    if (success == "success") {
                        Log.e(TAG, "callLogOutAPI: Success")
                        val baseUrl = appUtils.getSharedPrefernce("baseUrl")
                        appUtils.clearSharedPreference()
                        appUtils.setSharedPreference("baseUrl", baseUrl)
                        appUtils.setSharedPreference("isClientLogin", "true")
                        session.setXTRAMIX(false)
                        session.clear()

                        val intent = Intent(this@Alerts, UserLogin::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                        finish()
                    } else if (success == "failure") {

                        // On failure, the decrypted message from the server is shown to the user.
                        Log.e(TAG, "callLogOutAPI: Failure")
                        Log.e(TAG, "callLogOutAPI: $message")
                        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                        println(result)
                    }

                }) { error ->

                Log.e(TAG, "callLogOutAPI: ${error.message}")
                // On an error, the raw error message is shown in a toast.
                Toast.makeText(this, error.message, Toast.LENGTH_SHORT).show()
            }
    }

    /**
     * Asks for confirmation first; yes calls finishAffinity, which closes every activity in this
     * task rather than going back to the previous screen.
     */
    override fun onBackPressed() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.exit))
            .setMessage(getString(R.string.Do_you_really_want_to_Exit_the_Application))
            .setIcon(R.drawable.ic_warning_dialog)
            .setPositiveButton(getString(R.string.yes)) { _, _ -> finishAffinity() }
            .setNegativeButton(getString(R.string.no), null)
            .show()
    }
}
