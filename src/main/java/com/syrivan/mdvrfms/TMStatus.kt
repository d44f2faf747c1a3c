/*
 * Loads the TM status list once, in onCreate. It posts the encrypted user id, decrypts each
 * returned vehicle into four text lines for a TextRowsAdapter, and shows the row count in the
 * title. Rows cannot be tapped here. Offline, failed and non-success requests leave the list empty
 * and show a toast. The request is disposed on destroy.
 */
package com.syrivan.mdvrfms

import adapter.TextRowsAdapter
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
import com.syrivan.mdvrfms.model.UserIdModel
import commonclasses.AppUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Transit-mixer status of the logged-in user's vehicles.
 */
class TMStatus : AppCompatActivity() {

    private val TAG = javaClass.simpleName
    private lateinit var appUtils: AppUtils
    private lateinit var dialog: AlertDialog
    private var disposable: Disposable? = null
    /**
     * Built with no click callback, so the default empty lambda makes taps do nothing.
     */
    private val adapter = TextRowsAdapter(ArrayList())
    private val mdvrApiServe: MdvrApiService by lazy { MdvrApiService.create(true, this, "") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tmstatus)
        appUtils = AppUtils(this)
        dialog = appUtils.showProgressDialog(this)
        findViewById<TextView>(R.id.text_title_tmstatus).text = getString(R.string.tm_status)
        findViewById<ImageView>(R.id.image_back_tmstatus).setOnClickListener { finish() }
        val recycler = findViewById<RecyclerView>(R.id.recycler_tmstatus)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter
        // Fetched only here, so the list does not refresh on resume.
        if (appUtils.checkInternetConnection(this)) getTMStatusDetails()
        else appUtils.showToastMessage(getString(R.string.nointernet))
    }

    private fun getTMStatusDetails() {
        dialog.show()
        disposable = mdvrApiServe.getTMStatusDetails(UserIdModel(Encrypted.encryptData(appUtils.getSharedPrefernce("userId"))))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                dialog.dismiss()
                // When the message equals Constants.No_Records_found, the app's own
                // No_Records_found text is shown instead. Any other message is shown as decrypted.
                val message = Encrypted.decryptData(result.message)
                if (Encrypted.decryptData(result.status) != "success") {
                    appUtils.showToastMessage(
                        if (message == Constants.No_Records_found) getString(R.string.No_Records_found) else message)
                    return@subscribe
                }
                // The rows are replaced rather than appended. Each vehicle becomes four lines:
                // vehicle number, TM status, location and time.
                adapter.rows = result.data.map {
                    listOf(Encrypted.decryptData(it.vehicleno), Encrypted.decryptData(it.tmstatus),
                        Encrypted.decryptData(it.location), Encrypted.decryptData(it.datetime))
                }
                // Example: three vehicles give the tm_status text followed by " ( 3 )".
                findViewById<TextView>(R.id.text_title_tmstatus).text = getString(R.string.tm_status) + " ( " + adapter.rows.size + " )"
                adapter.notifyDataSetChanged()
            }, {
                // On error the dialog closes, a server-error toast is shown and the list stays
                // empty.
                Log.e(TAG, "getTMStatusDetails: ${it.message}")
                dialog.dismiss()
                appUtils.showToastMessage(getString(R.string.server_error))
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }
}
