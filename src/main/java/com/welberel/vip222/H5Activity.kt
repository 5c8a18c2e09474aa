/*
 * Hosts a WebView that loads the page given in the "h5_url" extra, or a fixed default address, and
 * bridges it to native code. initData configures the view: JavaScript and DOM storage on, a
 * rewritten user agent, a client that keeps http(s) links in the view and hands other schemes to
 * the system, and a chrome client that shows alerts, drives the progress bar, logs console output
 * and routes popup windows to SystemBrowserWebViewClient. Page script calls JsBridge through the
 * "Android" object to track events, open the system browser or start another H5Activity via
 * launch. Back navigation walks WebView history before closing the activity.
 */
package com.welberel.vip222

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AlertDialog

import com.welberel.vip222.base.BaseViewModel
import com.welberel.vip222.base.MyApplication
import com.welberel.vip222.base.ui.BaseActivity
import com.welberel.vip222.databinding.ActivityH5Binding

import device.DeviceInfo
import json.JsonHelper
import logging.Logger

class H5Activity : BaseActivity<ActivityH5Binding, BaseViewModel>() {
    /**
     * Parsing as an intent URI accepts both plain links and intent: links; adding
     * CATEGORY_BROWSABLE and clearing the component leaves the choice of app to the system. Parse
     * or launch failures are only printed.
     */
    fun openSystemBrowser(uri: Uri?) {
        val intent: Intent
        try {
            intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.component = null
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Takes the WebView default user agent, or the http.agent property if that throws, escapes it
     * to printable ASCII, replaces "; wv" with "; xx-xx", then appends brand, version and uuid.
     * For example a default containing "; wv) Chrome" with version "1000" gives "...; xx-xx)
     * Chrome.../<brand> AppShellVer:1000 UUID/<uuid>".
     */
    fun getUserAgent(context: Context, version: String, uuid: String): String {
        var userAgent: String? = try {
            WebSettings.getDefaultUserAgent(context)
        } catch (e: Exception) {
            System.getProperty("http.agent")
        }
        val sb = StringBuilder()
        var i = 0
        // The !! throws NullPointerException if both sources gave null.
        val length = userAgent!!.length
        while (i < length) {
            val c = userAgent[i]
            if (c.code > 31 && c.code < 127) {
                sb.append(c)
            } else {
                sb.append(String.format("\\u%04x", c.code))
            }
            i++
        }
        userAgent = sb.toString()
        val finalUserAgent = userAgent.replace("; wv", "; xx-xx")
        return String.format("%s/%s AppShellVer:%s UUID/%s", finalUserAgent, Build.BRAND, version, uuid)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initData() {
        // Used when the activity was started without the extra.
        var url = intent.getStringExtra("h5_url")
        if (url == null) {
            url = "https://www.app.example/m/index.html?affiliateCode=AFFILIATE_CODE&fbPixelId=FB_PIXEL_ID"
        }
        Logger.logger.log("tag_h5", "url:$url")
        viewBinding.wvH5.setWebViewClient(object : WebViewClient() {
            // Returning true after loadUrl keeps http and https links in this view; any other
            // scheme is offered to the system as ACTION_VIEW, and if that starts, the view is
            // hidden and the activity finished.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("http") || url.startsWith("https")) {
                    view.loadUrl(url)
                } else {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                        viewBinding.wvH5.visibility = View.GONE
                        finish()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Returned even when the launch threw, so the WebView then tries the URL
                    // itself.
                    return false
                }
                return true
            }
        })
        val webSetting = viewBinding.wvH5.settings

        //启用Javascript交互，默认是禁用的
        webSetting.javaScriptEnabled = true
        webSetting.domStorageEnabled = true
        //自适应屏幕
        webSetting.useWideViewPort = true
        webSetting.loadWithOverviewMode = true
        webSetting.setSupportZoom(true)

        //允许http和https混合内容
        webSetting.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW

        //设置javaScript调用Android代码
        viewBinding.wvH5.addJavascriptInterface(JsBridge(), "Android")
        // Together with setSupportMultipleWindows below, lets window.open from script reach
        // onCreateWindow without a user gesture.
        viewBinding.wvH5.settings.javaScriptCanOpenWindowsAutomatically = true
        viewBinding.wvH5.webChromeClient = object : WebChromeClient() {
            // Shows the message in a native dialog; result.cancel answers the script's alert at
            // once, so the page runs on without waiting for OK.
            override fun onJsAlert(webView: WebView?, url: String?, message: String?, result: JsResult): Boolean {
                AlertDialog.Builder(this@H5Activity)
                    .setMessage(message)
                    .setPositiveButton(
                        "OK"
                    ) { dialog, _ -> dialog.dismiss() }
                    .show()
                result.cancel()
                return true
            }

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // At 100 the bar and loading image are hidden; any lower value shows both, e.g. 40
                // sets the bar to 40.
                if (newProgress > 99) {
                    viewBinding.sbSeek.visibility = View.GONE
                    viewBinding.ivLoading.visibility = View.GONE
                } else {
                    viewBinding.sbSeek.progress = newProgress
                    viewBinding.sbSeek.visibility = View.VISIBLE
                    viewBinding.ivLoading.visibility = View.VISIBLE
                }
            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                Logger.logger.log("tag_h5", JsonHelper.instance.toJson(consoleMessage))
                return super.onConsoleMessage(consoleMessage)
            }

            // The popup goes to a WebView that is never added to the layout; its client sends the
            // popup's navigations to the system browser, so window.open targets open outside the
            // app.
            override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
                val newWebView = WebView(this@H5Activity)
                newWebView.webViewClient = SystemBrowserWebViewClient(this@H5Activity)
                val transport = resultMsg.obj as WebView.WebViewTransport
                transport.webView = newWebView
                resultMsg.sendToTarget()
                return true
            }
        }
        //设置是否支持多窗口，如果支持，在WebChromeClient实现窗口的创建。具体实现看上方的onCreateWindow
        viewBinding.wvH5.settings.setSupportMultipleWindows(true)
        //设置UserAgent
        viewBinding.wvH5.settings.userAgentString =
            getUserAgent(this, "1000", DeviceInfo.uuid)
        // Lets pages start media playback without a tap.
        viewBinding.wvH5.settings.mediaPlaybackRequiresUserGesture = false

        //下载时用系统浏览器打开下载链接
        viewBinding.wvH5.setDownloadListener { url, _, _, _, _ ->
            openSystemBrowser(
                Uri.parse(
                    url
                )
            )
        }
        //加载页面
        viewBinding.wvH5.loadUrl(url)
    }

    override fun initView() {}
    /**
     * Steps back through WebView history first and closes the activity only when none is left;
     * onKeyDown below applies the same rule to the back key.
     */
    override fun onBackPressed() {
        if (viewBinding.wvH5.canGoBack()) {
            viewBinding.wvH5.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && viewBinding.wvH5.canGoBack()) {
            viewBinding.wvH5.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Exposed to page script as "Android"; WebView calls these methods on a background thread, not
     * the UI thread.
     */
    inner class JsBridge {
        @JavascriptInterface
        fun eventTracker(name: String?, properties: String?) {
            // Null or empty names are logged and ignored.
            if (name == null || name.isEmpty()) {
                Logger.logger.log("tag_h5_interface", "埋点名称为空")
                return
            }
            Logger.logger.log("tag_h5_interface", "埋点名称:$name")
            // Properties are parsed only to log each entry; a null parse result becomes an empty
            // map. Only the name reaches AdjustTracker, which drops names without a registered
            // token.
            val map = JsonHelper.instance
                .fromJson<Map<String, Any?>?>(properties, MapTypeToken().type) ?: emptyMap()
            for ((key, value) in map) {
                Logger.logger.log("tag_h5_entry", "$key : $value")
            }
            AdjustTracker.trackEvent(name)
        }

        @JavascriptInterface
        fun openAndroid(url: String) {
            Logger.logger.log("tag_h5_interface", "原生浏览器打开")
            openSystemBrowser(Uri.parse(url))
        }

        @JavascriptInterface
        fun openWebView(url: String?) {
            // Null or empty URLs are rejected; any other opens a new H5Activity stacked on the
            // current one.
            if (url == null || url.isEmpty()) {
                Logger.logger.log("tag_h5_interface", "空页面禁止打开")
                return
            }
            Logger.logger.log("tag_h5_interface", "打开新WebView")
            launch(url)
        }
    }

    companion object {
        fun launch(url: String) {
            // Starts from the application's top activity rather than a passed context; the !!
            // throws if the application instance is null.
            val context = MyApplication.getInstance()!!.getTopActivity()
            val intent = Intent(context, H5Activity::class.java)
            intent.putExtra("h5_url", url)
            context.startActivity(intent)
        }
    }
}
