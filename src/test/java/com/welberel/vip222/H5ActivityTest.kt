/*
 * Drives H5Activity under Robolectric and checks how it sets up its WebView and handles its
 * callbacks. open starts the screen with an optional h5_url extra. Each test reads the loaded URL,
 * the settings, the registered bridge and the clients through the web view's shadow, then calls
 * those clients as a WebView would. It checks the intents, dialogs, logs and view states that
 * follow. startedBrowser reads the next started intent, so each call consumes one launch.
 */
package com.welberel.vip222

import android.content.Intent
import android.net.Uri
import android.net.http.SslCertificate
import android.net.http.SslError
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import device.DeviceInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowWebSettings

@RunWith(RobolectricTestRunner::class)
class H5ActivityTest {
    /**
     * Without a url, no extra is added and the screen falls back to its own default address.
     */
    private fun open(url: String? = null): H5Activity {
        val intent = Intent(RuntimeEnvironment.getApplication(), H5Activity::class.java)
        url?.let { intent.putExtra("h5_url", it) }
        return Robolectric.buildActivity(H5Activity::class.java, intent).setup().get()
    }

    private fun H5Activity.web() = shadowOf(viewBinding.wvH5)

    /**
     * A null component means an implicit intent that the system resolves, and CATEGORY_BROWSABLE
     * limits it to apps that open web links.
     */
    private fun H5Activity.startedBrowser(url: String) {
        val started = shadowOf(this).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(Uri.parse(url), started.data)
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE))
        assertNull(started.component)
    }

    @Test
    fun loadsTheGivenUrlWithItsSettings() {
        val screen = open("https://example.org/a")
        assertEquals("https://example.org/a", screen.web().lastLoadedUrl)
        val settings = screen.viewBinding.wvH5.settings
        assertTrue(settings.javaScriptEnabled && settings.domStorageEnabled && settings.useWideViewPort)
        assertTrue(settings.supportMultipleWindows() && settings.javaScriptCanOpenWindowsAutomatically)
        assertFalse(settings.mediaPlaybackRequiresUserGesture)
        assertTrue(screen.web().getJavascriptInterface("Android") is H5Activity.JsBridge)
        // The user agent ends with the device brand, the shell version 1000 and this
        // installation's stored UUID, which stays the same across reads.
        assertTrue(settings.userAgentString.endsWith("/${Build.BRAND} AppShellVer:1000 UUID/${DeviceInfo.uuid}"))
    }

    @Test
    fun userAgentHidesTheWebViewMarkAndEscapesNonAscii() {
        val screen = open()
        ShadowWebSettings.setDefaultUserAgent("Mozilla/5.0 (Linux; Android 15; wv) Café")
        assertEquals(
            "Mozilla/5.0 (Linux; Android 15; xx-xx) Caf\\u00e9/${Build.BRAND} AppShellVer:1000 UUID/u-1",
            screen.getUserAgent(screen, "1000", "u-1")
        )
    }

    @Test
    fun webLinksStayAndOtherSchemesLeave() {
        val screen = open()
        val webView = screen.viewBinding.wvH5
        val client = screen.web().webViewClient
        // Returning true means the screen loads the https link into the same web view itself.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.org/b"))
        assertEquals("https://example.org/b", screen.web().lastLoadedUrl)

        // A non-web scheme returns false, yet the screen still launches it through ACTION_VIEW. It
        // also hides the web view and finishes.
        assertFalse(client.shouldOverrideUrlLoading(webView, "tel:123"))
        val started = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(Uri.parse("tel:123"), started.data)
        // The flags must be exactly FLAG_ACTIVITY_NEW_TASK, with no others added.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.flags)
        assertEquals(View.GONE, webView.visibility)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun progressShowsUntilTheFullPage() {
        val screen = open()
        val chrome = screen.web().webChromeClient
        // At 40 the seek bar takes that progress and both bar and loading image show. At 100 both
        // are hidden.
        chrome.onProgressChanged(screen.viewBinding.wvH5, 40)
        assertEquals(40, screen.viewBinding.sbSeek.progress)
        assertEquals(View.VISIBLE, screen.viewBinding.sbSeek.visibility)
        assertEquals(View.VISIBLE, screen.viewBinding.ivLoading.visibility)
        chrome.onProgressChanged(screen.viewBinding.wvH5, 100)
        assertEquals(View.GONE, screen.viewBinding.sbSeek.visibility)
        assertEquals(View.GONE, screen.viewBinding.ivLoading.visibility)
    }

    @Test
    fun alertBecomesADialogAndConsoleIsLoggedAsJson() {
        val screen = open()
        val chrome = screen.web().webChromeClient
        // The listener does nothing; the shadow records whether the result was cancelled or
        // confirmed.
        val result = JsResult {}
        assertTrue(chrome.onJsAlert(screen.viewBinding.wvH5, "https://example.org/", "Hello", result))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Hello", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
        // No button has been pressed, yet the result already counts as cancelled, so the page's
        // alert returns at once.
        assertTrue(shadowOf(result).wasCancelled())

        chrome.onConsoleMessage(ConsoleMessage("page ready", "app.js", 7, ConsoleMessage.MessageLevel.LOG))
        val logged = ShadowLog.getLogsForTag("tag_h5").last().msg
        // The logged text is passed as the assertion message so that a failure shows what was
        // written.
        assertTrue(logged, logged.startsWith("{") && logged.contains("\"page ready\"") && logged.contains("app.js"))
    }

    @Test
    fun newWindowsOpenInTheSystemBrowserAndRefuseBadCertificates() {
        val screen = open()
        // onCreateWindow is expected to put a new WebView into this transport, which the message
        // carries as its obj.
        val transport = screen.viewBinding.wvH5.WebViewTransport()
        val message = Message.obtain(Handler(Looper.getMainLooper()), 0, transport)
        assertTrue(screen.web().webChromeClient.onCreateWindow(screen.viewBinding.wvH5, false, true, message))
        val window = transport.webView
        val client = shadowOf(window).webViewClient
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://example.org/c")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // The new window's client hands its URL to the system browser and returns true, so the
        // window itself loads nothing.
        assertTrue(client.shouldOverrideUrlLoading(window, request))
        screen.startedBrowser("https://example.org/c")

        var cancelled = false
        val handler = object : SslErrorHandler() {
            override fun cancel() {
                cancelled = true
            }
        }
        val certificate = SslCertificate("example.org", "example.org", "", "")
        // An untrusted certificate must lead to cancel rather than proceed.
        client.onReceivedSslError(window, handler, SslError(SslError.SSL_UNTRUSTED, certificate, "https://example.org/c"))
        assertTrue(cancelled)
    }

    @Test
    fun downloadsOpenTheFileInTheSystemBrowser() {
        val screen = open("https://example.org/page")
        // The user agent, content disposition and mime type are empty, and the length is 1; only
        // the URL decides what is opened.
        screen.web().downloadListener.onDownloadStart("https://example.org/file.apk", "", "", "", 1)
        screen.startedBrowser("https://example.org/file.apk")
    }

    @Test
    fun bridgeOpensNewScreensFromTheTopActivityOrTheSystemBrowser() {
        val screen = open()
        val bridge = screen.web().getJavascriptInterface("Android") as H5Activity.JsBridge
        // An empty URL starts no screen at all.
        bridge.openWebView("")
        assertNull(shadowOf(screen).nextStartedActivity)
        bridge.openWebView("https://example.org/d")
        val started = shadowOf(screen).nextStartedActivity
        // openWebView starts another H5Activity carrying the URL in h5_url, while openAndroid
        // sends its URL to the system browser.
        assertEquals(H5Activity::class.java.name, started.component!!.className)
        assertEquals("https://example.org/d", started.getStringExtra("h5_url"))
        bridge.openAndroid("https://example.org/e")
        screen.startedBrowser("https://example.org/e")
    }

    @Test
    fun backStepsThroughThePageThenLeaves() {
        val screen = open()
        // The history holds a, b and c, with c current.
        listOf("a", "b", "c").forEach { screen.web().pushEntryToHistory("https://example.org/$it") }
        // Trace: the back key goes from c to b and returns true, and onBackPressed goes to a, so
        // goBack runs twice. With no page left behind a, the next back finishes the screen.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        screen.onBackPressed()
        assertEquals(2, screen.web().goBackInvocations)
        assertFalse(screen.isFinishing)
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
    }
}
