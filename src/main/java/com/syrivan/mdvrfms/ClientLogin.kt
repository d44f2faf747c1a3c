/*
 * Signs a client account in against the server and stores the client settings it returns before
 * moving on to the user login screen. A button tap reads both text fields, validateField stops on
 * empty input or no connection, and requestForLogin encrypts the name and password into a
 * ClientLoginModel and sends it on an IO thread. Each response field is decrypted on the main
 * thread. A "failure" status shows a toast; any other status writes flags, base URL, language and
 * device address to SessionManager and shared preferences, then starts UserLogin and closes this
 * screen. The progress dialog is dismissed on the failure, success and error paths.
 */
package com.syrivan.mdvrfms

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.syrivan.mdvrfms.commonclasses.Encrypted
import com.syrivan.mdvrfms.model.ClientLoginModel
import com.syrivan.mdvrfms.services.SessionManager
import commonclasses.AppUtils
import callalia.MdvrApiService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Locale

class ClientLogin : AppCompatActivity(), View.OnClickListener, TextWatcher {


    private var isConnected: Boolean? = false

    //Reactive
    private var disposable: Disposable? = null
    private var observable: Void? = null

    //dialog
    private lateinit var dialog: AlertDialog

    /**
     * Assigned in onCreate; the success callback in requestForLogin writes most settings through
     * it.
     */
    lateinit var sessionManager: SessionManager
    private lateinit var appUtils: AppUtils
    /**
     * Refreshed from the text fields on each login tap, then passed on to validateField.
     */
    private var clientName: String = ""
    private var password: String = ""
    private val TAG = javaClass.simpleName

    /*Creating service class for server call*/
    val mdvrApiServe: MdvrApiService by lazy { MdvrApiService.Companion.create( false, this,"") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.syrivan.mdvrfms.R.layout.activity_client_login)

        sessionManager = SessionManager(this@ClientLogin)

        appUtils = AppUtils(this@ClientLogin)
        // One dialog instance is created here and shown again for every login attempt.
        dialog = appUtils.showProgressDialog(this)
        dialog.setCanceledOnTouchOutside(false)

        // The login button is the only view wired to onClick.
        findViewById<Button>(com.syrivan.mdvrfms.R.id.btn_client_login).setOnClickListener(this)

    }

    override fun onClick(v: View?) {

        // A null view has no id, so it matches no branch and the tap is ignored.
        when (v?.id) {
            com.syrivan.mdvrfms.R.id.btn_client_login -> {

                clientName = findViewById<EditText>(com.syrivan.mdvrfms.R.id.edt_clinet_name_login).text.toString()
                password = findViewById<EditText>(com.syrivan.mdvrfms.R.id.edt_client_password_login).text.toString()

                Log.e(TAG, clientName)

                validateField(clientName, password)

            }
        }
    }

    override fun afterTextChanged(editable: Editable?) {
        TODO("not implemented")
    }

    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
        TODO("not implemented")
    }

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
        TODO("not implemented")
    }


    /**
     * Checks run in order and stop at the first failure. For example, with both fields empty only
     * the client-name toast appears. The network is checked, and the request sent, only when both
     * fields are non-empty.
     */
    fun validateField(clientName: String, password: String) {

        Log.e(TAG, "" + clientName.length)

        if (clientName.length <= 0) {

            appUtils.showToastMessage(getString(com.syrivan.mdvrfms.R.string.Client_name_should_not_be_empty))

        } else if (password.length <= 0) {

            appUtils.showToastMessage(getString(com.syrivan.mdvrfms.R.string.Password_should_not_be_empty))
        } else {

            isConnected = appUtils.checkInternetConnection(this@ClientLogin)
            if (isConnected!!) {

                requestForLogin(clientName, password)
            } else
                appUtils.showToastMessage(getString(com.syrivan.mdvrfms.R.string.nointernet))

        }
    }


    fun requestForLogin(clientName: String, password: String) {

        dialog.show()
        Log.e(TAG, "CLIENT LOGIN REQUEST: $clientName")

        // Both values are encrypted before being wrapped. The response fields come back encrypted
        // as well and are decrypted one by one below.
        var encryptedAccount = Encrypted.encryptData(clientName)
        var encryptedPassword = Encrypted.encryptData(password)

        var loginModel = ClientLoginModel(encryptedAccount, encryptedPassword)

        Log.e(TAG, "CLIENT LOGIN REQUEST: $clientName")
        // The subscription is kept so onDestroy can cancel it. Work is subscribed on the IO
        // scheduler and observed on the main thread because the callbacks touch the dialog, toasts
        // and activities.
        disposable = mdvrApiServe.requestClientLogin(loginModel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    var status = Encrypted.decryptData(it.status)
                    var message = Encrypted.decryptData(it.message)
                    var baseurl = Encrypted.decryptData(it.url)
                    Log.e(TAG, "URL = $baseurl")
                    var languageId = Encrypted.decryptData(it.languageid)
                    var mdvrIpAddress = Encrypted.decryptData(it.mdvripaddress)
                    Log.e(TAG, "mdvripaddress: $mdvrIpAddress")
                    // toInt throws on non-numeric text. Inside the RxJava lambda subscriber that
                    // exception is routed to the error handler below, which shows the server-error
                    // toast.
                    var fcm = Encrypted.decryptData(it.fcmenabled).toInt()

                    var mdvr = Encrypted.decryptData(it.mdvrenabled).toInt()
                    Log.e(TAG, "mdvrenabled: $mdvr")
                    var passwordValidation = Encrypted.decryptData(it.passwordvalidation).toInt()

                    Log.e(TAG, "$status  $message $baseurl")
                    Log.e(TAG, "Client Response base baseurl: $baseurl")

                    // Only the exact text "failure" counts as a rejection; any other status value
                    // takes the success path.
                    if (status == "failure") {
                        appUtils.showToastMessage(getString(com.syrivan.mdvrfms.R.string.Please_enter_valid_clientname_and_password))
                        dialog.dismiss()
                    } else {
                        dialog.dismiss()

                        appUtils.setSharedPreference("isClientLogin", "true")
                        appUtils.setSharedPreference("baseUrl", baseurl)
                        //setFcmEnabled
                        when (fcm) {
                            0 -> sessionManager.setFcmEnabled(false)
                            1 -> sessionManager.setFcmEnabled(true)
                        }

                        // Only "ja" and "en" are acted on; any other code leaves the stored
                        // language and the current locale as they were.
                        if (languageId == "ja") {
                            sessionManager.setLanguageId("ja")
                            setLocale("ja")
                        } else if (languageId == "en") {
                            sessionManager.setLanguageId("en")
                            setLocale("en")
                        }

                        // The marker "NA" is stored as an empty address; any other text is stored
                        // as received.
                        when (mdvrIpAddress) {
                            "NA" -> sessionManager.setMdvripaddress("")
                            else -> sessionManager.setMdvripaddress(mdvrIpAddress)
                        }

                        when (mdvr) {
                            0 -> sessionManager.setMdvrEnabled(false)
                            1 -> sessionManager.setMdvrEnabled(true)
                        }

                        when (passwordValidation) {
                            0 -> sessionManager.setPasswordValidation(false)
                            1 -> sessionManager.setPasswordValidation(true)
                        }

                        // clientName here is the method parameter, saved as plain text, while the
                        // password is encrypted again before it is stored.
                        appUtils.setSharedPreference("account", clientName)
                        appUtils.setSharedPreference("password", Encrypted.encryptData(password))

                        appUtils.clearIndividualSharedPrefreence("switchToClient")

                        startActivity(Intent(this@ClientLogin, UserLogin::class.java))
                        // finish removes this screen from the back stack, so pressing back from
                        // UserLogin does not return here.
                        finish()

                    }
                },
                {
                    Log.e(TAG, "error while login = ${it.message}")
                    dialog.dismiss()
                    appUtils.showToastMessage(getString(R.string.server_error))
                }
            )
    }

    /**
     * Changes the locale on this activity's Resources object in place. Strings looked up
     * afterwards through these resources use the new language.
     */
    fun setLocale(lang: String) {
        val myLocale = Locale(lang)
        val res = resources
        val dm = res.displayMetrics
        val conf = res.configuration
        conf.locale = myLocale
        res.updateConfiguration(conf, dm)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Disposing cancels an in-flight request, so its callbacks do not run against a destroyed
        // activity.
        disposable?.dispose()
    }
}
