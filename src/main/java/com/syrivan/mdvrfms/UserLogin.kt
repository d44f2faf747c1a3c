/*
 * Logs the user in after the client login. onClick checks the fields and the connection, then
 * requestForLogin posts the encrypted name and password. On success it stores the user's details
 * in shared preferences and the session. When fcmEnabled is set, sendToken then registers the
 * device token, the dashboard opens and this screen finishes. Both requests are held in one
 * CompositeDisposable, which is cleared on destroy.
 */
package com.syrivan.mdvrfms

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.syrivan.mdvrfms.commonclasses.Encrypted
import com.syrivan.mdvrfms.model.UserLoginModel
import com.syrivan.mdvrfms.services.SessionManager
import commonclasses.AppUtils
import callalia.MdvrApiService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * User login after the client login: stores what Splash and the drawer screens read, sends the
 * stored FCM token when FCM is enabled, then opens the dashboard.
 */
class UserLogin : AppCompatActivity(), View.OnClickListener {

    /**
     * Holds both the login request and the token update, so clearing it in onDestroy disposes
     * whichever is still pending.
     */
    private val disposables = CompositeDisposable()
    private lateinit var dialog: AlertDialog
    private lateinit var session: SessionManager
    private lateinit var appUtils: AppUtils
    private val TAG = javaClass.simpleName

    val mdvrApiServe: MdvrApiService by lazy { MdvrApiService.create(true, this, "") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_login)
        session = SessionManager(this)
        appUtils = AppUtils(this)
        dialog = appUtils.showProgressDialog(this)
        // Touches outside do not close the progress dialog; both login handlers dismiss it.
        dialog.setCanceledOnTouchOutside(false)
        findViewById<Button>(R.id.btn_user_login).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val userName = findViewById<EditText>(R.id.edt_user_name_login).text.toString()
        val password = findViewById<EditText>(R.id.edt_user_password_login).text.toString()
        // Checks run in order, and only the first failure is reported. Example: with both fields
        // empty, only the user name message shows and no request is sent.
        when {
            userName.isEmpty() -> appUtils.showToastMessage(getString(R.string.User_name_should_not_be_empty))
            password.isEmpty() -> appUtils.showToastMessage(getString(R.string.Password_should_not_be_empty))
            !appUtils.checkInternetConnection(this) -> appUtils.showToastMessage(getString(R.string.nointernet))
            else -> requestForLogin(userName, password)
        }
    }

    private fun requestForLogin(userName: String, password: String) {
        dialog.show()
        // Both credentials are encrypted before they go in the request body.
        val model = UserLoginModel(Encrypted.encryptData(userName), Encrypted.encryptData(password))
        disposables.add(mdvrApiServe.requestUserLogin(model)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dialog.dismiss()
                // Any non-success status shows the same invalid-credentials text; the server's own
                // message is not shown.
                if (Encrypted.decryptData(it.status) != "success") {
                    appUtils.showToastMessage(getString(R.string.Please_enter_valid_username_and_password))
                    return@subscribe
                }
                val id = Encrypted.decryptData(it.userid)
                // isUserLogin, userName, the encrypted password and userId are stored for the
                // screens that read them later.
                appUtils.setSharedPreference("isUserLogin", "true")
                appUtils.setSharedPreference("userName", userName)
                appUtils.setSharedPreference("userPassword", Encrypted.encryptData(password))
                appUtils.setSharedPreference("userId", id)
                session.userId = id
                // True only when the decrypted ctype equals "XTRAMIX" exactly; HomeActivity uses
                // it to show the TM status entry.
                session.isXTRAMIX = Encrypted.decryptData(it.ctype) == "XTRAMIX"
                // The token call is started but not waited for; the dashboard opens at once,
                // whatever its result.
                if (session.fcmEnabled) {
                    sendToken(id)
                }
                startActivity(Intent(this, HomeActivity::class.java))
                finish()
            }, {
                Log.e(TAG, "error while user login = ${it.message}")
                dialog.dismiss()
                appUtils.showToastMessage(getString(R.string.server_error))
            }))
    }

    private fun sendToken(userId: String) {
        // Every value is encrypted. deviceType and appVersion are fixed strings, and appSubVersion
        // is the installed package's versionName.
        val body = HashMap<String, Any>()
        body["userid"] = Encrypted.encryptData(userId)
        body["deviceToken"] = Encrypted.encryptData(session.fcmToken)
        body["deviceType"] = Encrypted.encryptData("ANDROID")
        body["appVersion"] = Encrypted.encryptData("V3")
        body["appSubVersion"] = Encrypted.encryptData(packageManager.getPackageInfo(packageName, 0).versionName)
        // No observeOn is set, so both handlers run on the io scheduler. They only log the outcome
        // and never touch the UI.
        disposables.add(mdvrApiServe.updateToken(body)
            .subscribeOn(Schedulers.io())
            .subscribe({ Log.e(TAG, "updateToken: ${Encrypted.decryptData(it.status)}") },
                { Log.e(TAG, "updateToken: ${it.message}") }))
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear disposes any pending call; the CompositeDisposable itself stays usable.
        disposables.clear()
    }
}
