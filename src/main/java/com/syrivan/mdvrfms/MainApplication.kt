/*
 * Keeps the Application instance in a static field, so code without a Context can get the
 * application context. The field is set in init, so it is available from construction, before
 * onCreate.
 */
package com.syrivan.mdvrfms

import android.app.Application
import android.content.Context

class MainApplication : Application() {



    override fun onCreate() {
        super.onCreate()

        applicationContext()
    }

    init {
        instance = this
    }

    companion object {
        private var instance: MainApplication? = null

        /**
         * Uses !!, so calling it before the Application object is constructed throws.
         */
        fun applicationContext() : Context {
            return instance!!.applicationContext
        }
    }
}
