/*
 * Runs the settings screen: back closes it, and switching the client starts ClientLogin and
 * finishes this screen.
 */
package com.syrivan.mdvrfms

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import commonclasses.AppUtils

/**
 * Settings: switching the client marks "switchToClient", which Splash reads, so the next start
 * asks for the client login again.
 */
class SettingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        findViewById<ImageView>(R.id.image_back_setting).setOnClickListener { finish() }
        findViewById<Button>(R.id.btn_switch_client).setOnClickListener {
            val appUtils = AppUtils(this)
            // Only isUserLogin is removed here; every other stored preference stays as it is.
            appUtils.clearIndividualSharedPrefreence("isUserLogin")
            appUtils.setSharedPreference("switchToClient", "true")
            val intent = Intent(this, ClientLogin::class.java)
            // CLEAR_TOP with NEW_TASK, plus the finish below, keeps this screen off the back stack
            // once ClientLogin opens.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        }
    }
}
