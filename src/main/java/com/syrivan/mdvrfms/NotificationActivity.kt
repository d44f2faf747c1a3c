/*
 * Screen with a back button that loads every stored notification from the local database and logs
 * the list.
 */
package com.syrivan.mdvrfms

import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import databases.MdvrDataBase
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class NotificationActivity : AppCompatActivity() {
    var imageBack: ImageView? =  null
    val TAG = "NotificationActivity"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)
        imageBack  = findViewById(R.id.image_back)
        imageBack?.setOnClickListener {
            finish()
        }


        // The query runs on the io scheduler and the result arrives on the main thread. The
        // returned subscription is not kept.
        MdvrDataBase.getDataBase(this).notificationDao().getAll()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    Log.e(TAG,"list of message == "+it)
                }


    }

}
