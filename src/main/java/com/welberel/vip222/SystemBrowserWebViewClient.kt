/*
 * Serves popup windows: cancels any page load that hits an SSL error and sends every navigation to
 * the system browser through the owning H5Activity, returning true so the popup view itself loads
 * nothing.
 */
package com.welberel.vip222

import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

internal class SystemBrowserWebViewClient(private val activity: H5Activity) :
    WebViewClient() {
    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        handler.cancel()
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url = request.url
        activity.openSystemBrowser(url)
        return true
    }
}
