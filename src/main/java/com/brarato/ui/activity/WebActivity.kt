package com.brarato.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.brarato.R
import com.brarato.base.ui.BaseActivity

/**
 * Shows a web page: the intent's data URL, or the HTML of the extra "web" (a contract preview).
 * The extra "title" is the toolbar title; without it the page's own title is shown.
 */
class WebActivity : BaseActivity() {

    private lateinit var webView: WebView

    override fun buildView() = R.layout.activity_web

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = intent.getStringExtra("title")
        setToolbar(title ?: "")
        webView = findViewById(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                if (title == null) findViewById<TextView>(R.id.toolbarTxt).text = view.title.orEmpty()
            }
        }
        val html = intent.getStringExtra("web")
        val url = intent.data
        when {
            html != null -> webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
            url != null -> webView.loadUrl(url.toString())
        }
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }
}
