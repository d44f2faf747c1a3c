/*
 * Runs the dashboard. On each resume it posts the encrypted user id, decrypts the per-status
 * counts and rebuilds statusList, which backs the adapter. A row tap stores that row's list type
 * in mSeletedListtype and then opens PieChartVehicleDetails. The drawer opens the other screens,
 * and session flags hide the video and TM status entries. Logout goes through the server first
 * when fcmEnabled is set. Back asks before the app closes, and onDestroy disposes the latest
 * request.
 */
package com.syrivan.mdvrfms

import adapter.VehicleStatusListAdapter
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callalia.MdvrApiService
import callalia.RecyclerViewOnItemClickListener
import com.google.android.material.navigation.NavigationView
import com.syrivan.mdvrfms.commonclasses.Encrypted
import com.syrivan.mdvrfms.model.UserIdModel
import com.syrivan.mdvrfms.services.SessionManager
import commonclasses.AppUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Dashboard after the user login: one row per vehicle status with its count; a tap opens the
 * vehicles of that status.
 */
class HomeActivity : AppCompatActivity(), RecyclerViewOnItemClickListener,
    NavigationView.OnNavigationItemSelectedListener {

    /**
     * onItemClick writes this just before it starts the next screen, so the value is the list type
     * of the row tapped last.
     */
    companion object {
        /** The list type PieChartVehicleDetails shows: M, I, S, IA, IO or NP. */
        var mSeletedListtype = ""
    }

    private val TAG = javaClass.simpleName
    private lateinit var session: SessionManager
    private lateinit var appUtils: AppUtils
    private lateinit var dialog: AlertDialog
    private lateinit var drawer: DrawerLayout
    private var disposable: Disposable? = null
    /**
     * getDashboardDetail clears this list and refills it, then calls notifyDataSetChanged on the
     * adapter built from it. onItemClick reads the tapped row's listtype from it by position.
     */
    private val statusList = ArrayList<HashMap<String, String>>()
    private val adapter = VehicleStatusListAdapter(statusList)
    /**
     * Created on first use rather than at construction, so the activity that is passed in is
     * already set up.
     */
    private val mdvrApiServe: MdvrApiService by lazy { MdvrApiService.create(true, this, "") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        session = SessionManager(this)
        appUtils = AppUtils(this)
        dialog = appUtils.showProgressDialog(this)
        // Touches outside do not close the progress dialog; both the success and the error handler
        // of getDashboardDetail dismiss it.
        dialog.setCanceledOnTouchOutside(false)
        drawer = findViewById(R.id.drawer_layout_home)
        val navigationView = findViewById<NavigationView>(R.id.nav_view_home)
        navigationView.inflateHeaderView(R.layout.nav_header_home).findViewById<TextView>(R.id.nav_header_title).text =
            getString(R.string.Welcome) + " " + appUtils.getSharedPrefernce("userName")
        // The video entry shows only when session.mdvrEnabled is true. The TM status entry shows
        // only when session.isXTRAMIX is true, which UserLogin sets from the login response's
        // ctype.
        navigationView.menu.findItem(R.id.nav_video).isVisible = session.mdvrEnabled
        navigationView.menu.findItem(R.id.nav_tmstatus).isVisible = session.isXTRAMIX
        navigationView.setNavigationItemSelectedListener(this)
        val toggle = ActionBarDrawerToggle(this, drawer, findViewById<Toolbar>(R.id.toolbar_home),
            R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer.addDrawerListener(toggle)
        // Keeps the toolbar's drawer icon in step with whether the drawer is open or closed.
        toggle.syncState()
        val recycler = findViewById<RecyclerView>(R.id.recycler_dashboard)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter
        adapter.setRecyclerViewItemClickLister(this)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the counts refresh when the user comes back from a detail
        // screen. With no connection only a toast is shown, and the rows keep their last values.
        if (appUtils.checkInternetConnection(this)) getDashboardDetail()
        else appUtils.showToastMessage(getString(R.string.nointernet))
    }

    private fun getDashboardDetail() {
        dialog.show()
        // The user id stored at login is read back from shared preferences and encrypted before it
        // is sent.
        val body = UserIdModel(Encrypted.encryptData(appUtils.getSharedPrefernce("userId")))
        disposable = mdvrApiServe.getDashboardDetail(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                dialog.dismiss()
                // A non-success status shows the server's decrypted message, and statusList is
                // left as it was.
                if (Encrypted.decryptData(result.status) != "success") {
                    appUtils.showToastMessage(Encrypted.decryptData(result.message))
                    return@subscribe
                }
                // Maps each decrypted listtype to its decrypted count. If a listtype repeats,
                // associate keeps the last count.
                val counts = result.data.associate { Encrypted.decryptData(it.listtype) to Encrypted.decryptData(it.count) }
                statusList.clear()
                // The six rows always appear in this fixed order. A type missing from the response
                // gets "0", and types outside these six are dropped. Example: a response with only
                // M=5 and S=2 gives the rows M 5, I 0, S 2, IA 0, IO 0 and NP 0.
                listOf(
                    Triple("M", R.string.Moving, "#2E7D32"), Triple("I", R.string.Idle, "#F9A825"),
                    Triple("S", R.string.Stopped, "#C62828"), Triple("IA", R.string.Inactive, "#757575"),
                    Triple("IO", R.string.Out_of_service, "#6A1B9A"), Triple("NP", R.string.Not_Polling, "#1565C0")
                ).forEach { (type, name, color) ->
                    statusList.add(hashMapOf("listtype" to type, "statusNames" to getString(name),
                        "value" to (counts[type] ?: "0"), "color" to color))
                }
                adapter.notifyDataSetChanged()
            }, {
                // On a network or parse error the dialog closes, a generic server error is shown,
                // and the rows are left unchanged.
                Log.e(TAG, "getDashboardDetail: ${it.message}")
                dialog.dismiss()
                appUtils.showToastMessage(getString(R.string.server_error))
            })
    }

    override fun onItemClick(position: Int, view: View) {
        // The position indexes statusList directly, because the adapter's rows are that same list
        // in the same order.
        mSeletedListtype = statusList[position]["listtype"].toString()
        startActivity(Intent(this, PieChartVehicleDetails::class.java))
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_track -> startActivity(Intent(this, TrackActivity::class.java))
            R.id.nav_alerts -> startActivity(Intent(this, Alerts::class.java))
            R.id.nav_dynamic -> startActivity(Intent(this, Dynamic::class.java))
            R.id.nav_video -> startActivity(Intent(this, LiveVideoList::class.java))
            R.id.nav_tmstatus -> startActivity(Intent(this, TMStatus::class.java))
            R.id.nav_setting -> startActivity(Intent(this, SettingActivity::class.java))
            R.id.nav_logout -> showLogoutDialog()
        }
        // The drawer closes after every item. For logout, the confirmation dialog stays on screen
        // above it.
        drawer.closeDrawer(GravityCompat.START)
        return true
    }

    private fun showLogoutDialog() {
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.Are_you_sure_want_to_Logout))
            .setPositiveButton(getString(R.string.yes)) { _, _ ->
                if (session.fcmEnabled) {
                    // With fcmEnabled set, the server logout has to report success before the
                    // local state is cleared. Otherwise the server's message, or a server error,
                    // is shown and the user stays logged in.
                    disposable = mdvrApiServe.logOut(UserIdModel(Encrypted.encryptData(session.userId.toString())))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            if (Encrypted.decryptData(it.status) == "success") logOutLocally()
                            else appUtils.showToastMessage(Encrypted.decryptData(it.message))
                        }, { appUtils.showToastMessage(getString(R.string.server_error)) })
                } else {
                    // Without fcmEnabled, no server call is made and the local logout runs at
                    // once.
                    logOutLocally()
                }
            }
            .setNegativeButton(getString(R.string.no), null)
            .show()
    }

    private fun logOutLocally() {
        // baseUrl is read before the clear and written back afterwards. Together with
        // isClientLogin set to true, this keeps the client-level values, while every other stored
        // entry is removed.
        val baseURL = appUtils.getSharedPrefernce("baseUrl")
        appUtils.clearSharedPreference()
        appUtils.setSharedPreference("baseUrl", baseURL)
        appUtils.setSharedPreference("isClientLogin", "true")
        session.clear()
        val intent = Intent(this, UserLogin::class.java)
        // Starts UserLogin with CLEAR_TOP and NEW_TASK, and finish then takes this screen off the
        // back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }

    /**
     * Back never leaves right away. Yes calls finishAffinity, which finishes this activity and
     * those below it in the task.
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

    override fun onDestroy() {
        super.onDestroy()
        // Only the request stored last is held, so that is the one this call disposes.
        disposable?.dispose()
    }
}
