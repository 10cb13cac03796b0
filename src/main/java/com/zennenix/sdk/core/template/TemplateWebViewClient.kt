package com.zennenix.sdk.core.template

import android.webkit.WebView
import android.webkit.WebViewClient
import com.zennenix.sdk.core.service.models.Component
import com.zennenix.sdk.core.service.models.Template

/** Hides the template's progress bar once a web component's page has loaded. */
class TemplateWebViewClient(
        private val fragment: TemplateFragment,
        val component: Component,
        val template: Template
) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        fragment.hideProgressBar()
    }
}
