package com.syrivan.mdvrfms

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start (README): the app against the stand-in fleet server; prints the screen showing. */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val driver = AppDriver()
        val screen = driver.start()
        println("Screen: " + screen.javaClass.simpleName)
        driver.texts(screen).forEach { println("  " + it) }
        driver.stop()
    }
}
