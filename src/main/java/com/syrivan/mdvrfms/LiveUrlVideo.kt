/*
 * Plays the live video page for one device inside a WebView. onCreate reads the vehicle and unit
 * numbers from the intent extras and builds the page address, putting the unit number in the
 * deviceId query parameter. onResume loads that page every time the screen returns to the
 * foreground. The attached WebViewClient keeps navigation inside the view, shows a progress bar
 * while a page loads, and cancels any load that hits an SSL certificate error after logging the
 * reason.
 */
package com.syrivan.mdvrfms

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.syrivan.mdvrfms.services.SessionManager

class LiveUrlVideo : AppCompatActivity() {


    lateinit var videoUrl: String
    lateinit var vehicleNo: String
    lateinit var mdvrUnitNo: String

    lateinit var sessionManager: SessionManager

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sessionManager = SessionManager(this)

        setContentView(R.layout.activity_live_url_video)

        // If an extra is missing, the safe call yields null and toString turns it into the literal
        // text "null".
        vehicleNo = intent.extras?.getString("vehicleNo").toString()
        mdvrUnitNo = intent.extras?.getString("mdvrUnitNo").toString()

        // Only the deviceId part varies; the host, path and other query values are fixed.
        videoUrl = "http://203.0.113.10:9966/vss/apiPage/RealVideo.html?token=undefined&deviceId=" + mdvrUnitNo +"&chs=1_2_3_4&stream=0&wnum=2&panel=1&buffer=0"

        Log.e("LIVEVIDEOURL", "onCreate: $videoUrl")

    }

    override fun onResume() {
        super.onResume()

        // Because this runs on every resume, returning to the screen reloads the page and restarts
        // the stream.
        loadWebView()

    }


    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    private fun loadWebView() {

        // Script support is switched on before the first loadUrl call below.
        findViewById<WebView>(R.id.webViewVideo).settings.javaScriptEnabled = true

        findViewById<WebView>(R.id.webViewVideo).loadUrl(videoUrl)
        findViewById<WebView>(R.id.webViewVideo).clearView()
        findViewById<WebView>(R.id.webViewVideo).measure(100, 100)
        findViewById<WebView>(R.id.webViewVideo).settings.useWideViewPort = true
        findViewById<WebView>(R.id.webViewVideo).settings.loadWithOverviewMode = true

        findViewById<WebView>(R.id.webViewVideo).webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // Loading the URL in the same view and returning true keeps every followed link
                // inside this WebView instead of passing it to another app.
                val url = request?.url.toString()
                view?.loadUrl(url)
                return true // then it is not handled by default action
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // Shown at each page start and hidden again in onPageFinished, so the bar tracks
                // the current load.
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                super.onPageFinished(view, url)

            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                // Maps the primary SSL error code to a readable reason, used only for the log
                // line.
                val errorMessage =
                    when (error!!.primaryError) {

                        SslError.SSL_UNTRUSTED -> "The certificate authority is not trusted."

                        SslError.SSL_EXPIRED -> "The certificate has expired."
                        SslError.SSL_IDMISMATCH -> "The certificate Hostname mismatch."
                        SslError.SSL_NOTYETVALID -> "The certificate is not yet valid."
                        else -> "SSL Certificate error."


                    }
                Log.e("ANDROID_WEB_PAGE", "onReceivedError: $errorMessage")


                // Cancelling stops the load, so a page with a certificate problem is never shown.
                handler?.cancel()
            }
        }

    }


}
