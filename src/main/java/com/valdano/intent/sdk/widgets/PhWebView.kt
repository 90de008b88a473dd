/*
 * @JvmOverloads gives both the code constructor and the XML inflation constructor, and both run
 * init, so every instance has JavaScript on.
 */
package com.valdano.intent.sdk.widgets

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * The web view of the payment screen; the pages it shows need JavaScript.
 */
class PhWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {
    init {
        settings.javaScriptEnabled = true
    }
}
