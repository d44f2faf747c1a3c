/*
 * Startup screen that sets the language, shows the animated splash image, and then routes the user
 * by one of two paths. If the launch intent carries a push "message" extra, the alert it names is
 * fetched, decrypted and stored in the session, and the vehicle locator screen opens. Otherwise
 * each onResume checks runtime permissions, then connectivity, then asks the server whether a
 * forced update is needed. When no update is needed, saved login flags pick the next screen after
 * a short delay, or stored credentials are used to log in again. The postExecute flag keeps the
 * two paths apart.
 */
package com.syrivan.mdvrfms

import android.Manifest
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.syrivan.mdvrfms.commonclasses.Encrypted
import com.syrivan.mdvrfms.model.AlertDetailModel
import com.syrivan.mdvrfms.model.CheckAppUpdateModel
import com.syrivan.mdvrfms.model.UserLoginModel
import com.syrivan.mdvrfms.services.SessionManager

import commonclasses.AppUtils

import callalia.MdvrApiService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Locale

import model.AlertsModel

import org.json.JSONException
import org.json.JSONObject

class Splash : AppCompatActivity(), View.OnClickListener {

    lateinit var session: SessionManager
    var imageView: ImageView? = null
    private val TAG = javaClass.simpleName

    private lateinit var appUtils: AppUtils

    /**
     * Holds only the most recent subscription, because each API call below overwrites it;
     * onDestroy disposes whatever is stored here at that moment.
     */
    private var disposable: Disposable? = null

    /**
     * Every entry is checked on each resume; any that is not granted is requested again.
     */
    private var appPermission = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.INTERNET,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    private val PERMISSION_REQUEST_CODE = 1240
    /**
     * Cleared in onCreate when a push alert is being handled, so the onResume that follows does
     * not also start the update check and login routing. It is set back to true only after the
     * alert fetch succeeds.
     */
    private var postExecute = true

    /**
     * Built on first use, and only requestForLogin uses it; the other two calls build their own
     * service locally, one of them with false as the first argument.
     */
    val mdvrApiServe: MdvrApiService by lazy {
        MdvrApiService.create(true, this, "")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        session = SessionManager(this)
        appUtils = AppUtils(this)

        // Only "ja" and "en" change the locale; any other stored value leaves the device locale as
        // is. Text fetched after this point, such as the version label, uses the new locale.
        if (session.languageId == "ja") {
            setLocale("ja")
        } else if (session.languageId == "en") {
            setLocale("en")
        }
        Log.e(TAG, "LanguageId: ${session.languageId}")

        findViewById<TextView>(R.id.version_name).text = "${getString(R.string.Version)}: 1.2.14"

        imageView = findViewById(R.id.img_gif)

        Glide.with(this)
            .load(R.drawable.splash_screen)
            .into(findViewById<ImageView>(R.id.img_gif))

        if (intent != null) {
            val extras = intent.extras
            if (extras != null) {
                Log.e(TAG, "Alerts API: $extras")
                // The payload is expected to be a JSON string whose "message" field holds
                // pipe-separated parts.
                val data = extras.getString("message")
                if (data != null) {
                    try {
                        val jsonObject = JSONObject(data)
                        // The value is discarded, but getString throws JSONException when "title"
                        // is absent, which skips the alert fetch and leaves postExecute true.
                        jsonObject.getString("title")
                        val message = jsonObject.getString("message")

                        val splitMessage = message.split("|")

                        // The alert id is the second pipe-separated part. For example,
                        // "Overspeed|42" yields "42", and a message with no pipe yields an empty
                        // id, which is still sent.
                        val alert = splitMessage.getOrElse(1) { "" }
                        Log.e(TAG, "FCMResponse: alert $alert")
                        postExecute = false
                        callAlertsAPI(alert)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Sends the encrypted user id and alert id to the server. On "success", the first returned
     * alert has each field decrypted in place and is stored in the session as JSON, and the
     * vehicle locator screen opens. On "failure" or a request error, the home screen opens
     * instead. fcmNavigation is set to 1 or 0 to record which outcome occurred.
     */
    private fun callAlertsAPI(alertId: String) {
        val mdvrApi: MdvrApiService by lazy {
            MdvrApiService.create(true, this, "")
        }
        val userIdEncrypted = Encrypted.encryptData(session.userId.toString())
        val alertIdEncrypted = Encrypted.encryptData(alertId)
        val alertDetailModel = AlertDetailModel(userIdEncrypted, alertIdEncrypted)
        disposable = mdvrApi.getAlertDataFCM(alertDetailModel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    val status = Encrypted.decryptData(result.status)
                    val message = Encrypted.decryptData(result.message)

                    Log.e(
                        TAG,
                        "result of alert detail list FCM = =   success == $status  message == $message" +
                            "data ${result.data}"
                    )
                    // A status other than "success" or "failure" takes neither branch, so no
                    // screen is opened.
                    if (status == "success") {
                        session.fcmNavigation = 1
                        // Only the first element of the returned list is used.
                        val alertsModel: AlertsModel = result.data[0]

                        alertsModel.vehicleno = Encrypted.decryptData(alertsModel.vehicleno)
                        alertsModel.vehiclename = Encrypted.decryptData(alertsModel.vehiclename)
                        alertsModel.alerttype = Encrypted.decryptData(alertsModel.alerttype)
                        alertsModel.username = Encrypted.decryptData(alertsModel.username)
                        alertsModel.temperature = Encrypted.decryptData(alertsModel.temperature)
                        alertsModel.mobileno = Encrypted.decryptData(alertsModel.mobileno)
                        alertsModel.alertdatetime = Encrypted.decryptData(alertsModel.alertdatetime)
                        alertsModel.location = Encrypted.decryptData(alertsModel.location)
                        alertsModel.speed = Encrypted.decryptData(alertsModel.speed)
                        alertsModel.lat = Encrypted.decryptData(alertsModel.lat)
                        alertsModel.lon = Encrypted.decryptData(alertsModel.lon)
                        alertsModel.isActive = Encrypted.decryptData(alertsModel.isActive)
                        alertsModel.duration = Encrypted.decryptData(alertsModel.duration)
                        alertsModel.fuellevel = Encrypted.decryptData(alertsModel.fuellevel)

                        // The decrypted model is serialized as a whole, so the screen that reads
                        // alertDetails gets plain values.
                        val alertJson = Gson().toJson(alertsModel)
                        Log.e(TAG, "Alerts API Original: $alertsModel")
                        Log.e(TAG, "Alerts API String: $alertJson")
                        session.alertDetails = alertJson
                        // Re-arms the normal startup path for any later resume of this activity.
                        postExecute = true
                        val intent = Intent(this, LocateVehicle::class.java)
                        intent.putExtra("from", "alertsFCM")
                        startActivity(intent)
                    } else if (status == "failure") {
                        appUtils.showToastMessage(message)

                        // If failure navigate to Home Activity
                        val intent = Intent(applicationContext, HomeActivity::class.java)
                        startActivity(intent)
                        session.fcmNavigation = 0
                    }
                },
                { e ->
                    Log.e(TAG, "FCMResponseError: Response is null")
                    val intent = Intent(applicationContext, HomeActivity::class.java)
                    startActivity(intent)
                    session.fcmNavigation = 0
                }
            )
    }

    /**
     * Runs after onCreate and again after the permission prompt closes. The API runs only when
     * every permission is already granted and no push alert is pending. The retry listener is
     * attached on every resume.
     */
    override fun onResume() {
        super.onResume()
        if (checkAndRrequestPermission()) {
            if (postExecute) {
                callAPI()
            }
        }
        findViewById<CardView>(R.id.card_try_again).setOnClickListener(this)
    }

    /**
     * Reports the installed version to the server. On "success", a forceupdate value of 1 shows
     * the blocking update dialog and clears the session; any other value continues to initApp. On
     * "failure" or a request error, the retry layout is shown.
     */
    private fun callForcedUpdatedAPI() {

        var appVersionName = ""
        var appCodeName = ""
        try {
            // If the package lookup fails, both version strings stay empty and are still sent.
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            appVersionName = packageInfo.versionName
            // longVersionCode exists only from API 28 (P); older devices use the int versionCode.
            appCodeName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode.toString()
            } else {
                packageInfo.versionCode.toString()
            }
            logError("TAG", "appSubVersion $appVersionName")
            logError("TAG", "appCode $appCodeName")
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        val mdvrApiService: MdvrApiService by lazy {
            MdvrApiService.create(false, this, "")
        }
        val appTypeEncrypt = Encrypted.encryptData("V3")
        val appSubVersionEncrypt = Encrypted.encryptData(appVersionName)
        val appCodeEncrypt = Encrypted.encryptData(appCodeName)
        val appNameEncrypt = Encrypted.encryptData("ANDROID")
        val checkAppUpdateModel = CheckAppUpdateModel(
            appTypeEncrypt,
            appSubVersionEncrypt,
            appCodeEncrypt,
            appNameEncrypt
        )

        // Save the disposable
        disposable = mdvrApiService.checkAppUpdate(checkAppUpdateModel)
            // Send it off on an IO thread so the main looper is free to process UI interactions
            .subscribeOn(Schedulers.io())
            // Process the returned data on the main looper so we can update UI elements
            .observeOn(AndroidSchedulers.mainThread())
            // Subscribe to the returned Observable
            // Our lambda will be called once the result of the API call is available
            .subscribe(
                { result ->
                    val status = Encrypted.decryptData(result.status)
                    val message = Encrypted.decryptData(result.message)
                    // The decrypted forceupdate field must be an integer string for toInt to
                    // succeed.
                    val forceUpdate = Encrypted.decryptData(result.forceupdate).toInt()

                    Log.e(
                        TAG,
                        "result of alert detail list FCM = =   success == $status  message == $message"
                    )

                    if (status == "success") {
                        Log.e(TAG, "callSendTokenAPI: Success")
                        if (forceUpdate == 1) {
                            showDailog()
                            // The session is cleared as soon as the dialog is shown, before the
                            // user picks either button.
                            session.clear()

                        } else {
                            // Delay timer
                            initApp(this)
                        }
                    } else if (status == "failure") {
                        Log.e(TAG, "callSendTokenAPI: Failure")
                        Log.e(TAG, "callSendTokenAPI: $message")
                        // The no-connection layout doubles as the retry screen, because its
                        // try-again card calls callAPI.
                        findViewById<View>(R.id.layout_no_internt_connection).visibility = View.VISIBLE
                    }
                },
                { e ->
                    Log.e(TAG, "callSendTokenAPI: ${e.message}")
                    findViewById<View>(R.id.layout_no_internt_connection).visibility = View.VISIBLE
                }
            )
    }

    /**
     * Checks connectivity first, so the retry card and onResume share one gate. Without a
     * connection, the retry layout is shown and no request is made.
     */
    fun callAPI() {
        if (appUtils.checkInternetConnection(this)) {
            findViewById<View>(R.id.layout_no_internt_connection).visibility = View.GONE


            callForcedUpdatedAPI()
        } else {
            findViewById<View>(R.id.layout_no_internt_connection).visibility = View.VISIBLE
        }
    }

    /**
     * Only the try-again card is handled; clicks from any other view are ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.card_try_again -> {
                callAPI()
            }
        }
    }

    /**
     * Returns true only when every listed permission is already granted. Otherwise it starts the
     * system prompt and returns false, so the caller waits for the next onResume to re-check.
     */
    fun checkAndRrequestPermission(): Boolean {
        val listPermissionRequired = ArrayList<String>()

        for (permission in appPermission) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                listPermissionRequired.add(permission)
            }
        }
        if (listPermissionRequired.isNotEmpty()) {
            // toArray copies the list into the supplied array because its size matches exactly, so
            // the placeholder strings are all overwritten.
            ActivityCompat.requestPermissions(
                this, listPermissionRequired.toArray(Array(listPermissionRequired.size) { "it = $it" }),
                PERMISSION_REQUEST_CODE
            )
            return false
        }

        return true
    }

    /**
     * Records the denied permissions by name. When nothing is denied, nothing happens here, and
     * the next onResume continues startup.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            val deniedPermissionList = HashMap<String, Int>()
            var deniedCount = 0

            for (i in grantResults.indices) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    deniedPermissionList[permissions[i]] = grantResults[i]
                    deniedCount++
                }
            }

            if (deniedCount == 0) {
                // onResume, which follows the prompt, calls the API.
            } else {
                // Only one denied entry is examined, because of the break, and HashMap iteration
                // order is unspecified, so which permission decides the dialog can vary. If a
                // rationale may be shown, the permission can still be asked for; otherwise the
                // user has to grant it in system settings.
                for ((permName, _) in deniedPermissionList) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permName)) {
                        showPermissionDialog()
                    } else {
                        showManualSettingDialog()
                    }
                    break
                }
            }
        }
    }

    /**
     * "Yes" runs the permission request again, and its result comes back through
     * onRequestPermissionsResult; "No" closes the activity.
     */
    fun showPermissionDialog() {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setMessage("This app required permission in ordre to work properly")
        alertDialog.setPositiveButton("Yes") { dialog, _ ->
            dialog.dismiss()
            checkAndRrequestPermission()
        }
        alertDialog.setNegativeButton("No EXit app") { dialog, _ ->
            dialog.dismiss()
            finish()
        }
        alertDialog.show()
    }

    /**
     * Either button finishes this activity, so after changing settings the user has to start the
     * app again.
     */
    fun showManualSettingDialog() {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setMessage("You have denied some permission allow all permission")
        alertDialog.setPositiveButton("Yes") { dialog, _ ->

            val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // The package URI makes the settings screen open on this app's own details page.
            intent.data = Uri.fromParts("package", packageName, null)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            dialog.dismiss()
            finish()
        }
        alertDialog.setNegativeButton("No EXit app") { dialog, _ ->
            dialog.dismiss()
            finish()
        }
        alertDialog.show()
    }

    /**
     * Replaces the locale in the shared Resources configuration, which affects strings loaded
     * after the call.
     */
    fun setLocale(lang: String) {
        val myLocale = Locale(lang)
        val res = resources
        val dm = res.displayMetrics
        val conf = res.configuration
        conf.locale = myLocale
        res.updateConfiguration(conf, dm)
    }

    /**
     * Waits 500 ms on the main looper (Handler() binds to the calling thread) before reading the
     * saved login flags. Both flags "true" leads to an automatic login. A client login alone, with
     * no switch-to-client flag, opens the user login screen. Every other combination opens the
     * client login screen. For example, client "true", user "false" and switch "true" opens
     * ClientLogin.
     */
    fun initApp(activity: Splash) {
        Handler().postDelayed({
            val isClientLogin = appUtils.getSharedPrefernce("isClientLogin")
            val isUserLogin = appUtils.getSharedPrefernce("isUserLogin")
            var isSwitchToClient = appUtils.getSharedPrefernce("switchToClient")
            val userName = appUtils.getSharedPrefernce("userName")
            val userPassword = Encrypted.decryptData(appUtils.getSharedPrefernce("userPassword"))
            Log.e(TAG, "$isClientLogin $isUserLogin")
            if (isClientLogin == "true" &&
                isUserLogin == "true"
            ) {
                requestForLogin(userName, userPassword, activity)
            } else if (isClientLogin == "true" &&
                isUserLogin != "true" &&
                isSwitchToClient != "true"
            ) {
                // NEW_TASK is required because the start goes through the application context
                // rather than the activity; the splash then finishes so Back does not return to
                // it.
                val intent = Intent(activity.applicationContext, UserLogin::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                ContextCompat.startActivity(activity.applicationContext, intent, null)
                activity.finish()
            } else {
                val intent = Intent(activity.applicationContext, ClientLogin::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                ContextCompat.startActivity(activity.applicationContext, intent, null)
                activity.finish()
            }
        }, 500)
    }

    /**
     * Logs in with the stored name and the decrypted stored password, encrypting each before
     * sending. A "failure" status returns the user to client login, and any other status opens the
     * home screen. The other decrypted fields are only logged.
     */
    fun requestForLogin(userName: String, password: String, activity: Splash) {
        val mdvrApi = mdvrApiServe
        val userNameEncrypted = Encrypted.encryptData(userName)
        val passwordEncrypted = Encrypted.encryptData(password)
        val userLoginModel = UserLoginModel(userNameEncrypted, passwordEncrypted)
        Log.e(TAG, "USERLOGIN REQUEST USERNAME: $userName")
        Log.e(TAG, "USERLOGIN REQUEST USERNAME: $userNameEncrypted")
        disposable = mdvrApi.requestUserLogin(userLoginModel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { loginResponse ->
                    val status = Encrypted.decryptData(loginResponse.status)
                    val message = Encrypted.decryptData(loginResponse.message)
                    val enableData = Encrypted.decryptData(loginResponse.isgroupenable)
                    val id = Encrypted.decryptData(loginResponse.userid)
                    Encrypted.decryptData(loginResponse.ctype)
                    Log.e(TAG, "USERLOGIN RESPONSE: $id  $status  $message $enableData")
                    if (status == "failure") {
                        val intent = Intent(activity.applicationContext, ClientLogin::class.java).apply {
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        }
                        ContextCompat.startActivity(activity.applicationContext, intent, null)
                        activity.finish()
                    } else {
                        val intent = Intent(activity.applicationContext, HomeActivity::class.java).apply {
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        }
                        ContextCompat.startActivity(activity.applicationContext, intent, null)
                        activity.finish()
                    }
                },
                { e ->
                    Log.e(TAG, "error while  User login = $e")
                    // On a request error the user stays on the splash and can retry through the
                    // card, which restarts the update check rather than the login.
                    appUtils.showToastMessage(getString(R.string.server_error))
                    findViewById<View>(R.id.layout_no_internt_connection).visibility = View.VISIBLE
                }
            )
    }

    /**
     * Stops delivery of the last pending response so its callbacks do not start screens after this
     * activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }

    /**
     * The dialog cannot be dismissed by Back or an outside tap, so the user must choose Exit or
     * Update. Update does not dismiss it, so it stays up when the user returns from the store.
     */
    fun showDailog() {
        AlertDialog.Builder(this).setTitle("Update Required!").setCancelable(false)
            .setMessage(
                "" +
                    this.resources.getString(R.string.app_upto_date)
            )
            .setNegativeButton("Exit") { dialog, _ -> dialog.dismiss()
                finish()
            }
            .setPositiveButton("Update") { _, _ ->
                val appPackageName = this.packageName // getPackageName() from Context or Activity object
                // Tries the store app's market URI first; if no activity can handle it, the same
                // listing opens as a web URL.
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
                } catch (anfe: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                        )
                    )
                }
            }
            .setIcon(android.R.drawable.ic_dialog_alert).show()
    }
}
