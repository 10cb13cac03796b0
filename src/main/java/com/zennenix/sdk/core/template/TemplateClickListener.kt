package com.zennenix.sdk.core.template

import android.content.Intent
import android.net.Uri
import android.view.View
import com.zennenix.sdk.core.service.models.Component
import com.zennenix.sdk.core.service.models.Template

/** Opens the tapped component's url in the app that views it. */
class TemplateClickListener(
        private val fragment: TemplateFragment,
        val template: Template,
        private val component: Component
) : View.OnClickListener {

    override fun onClick(view: View) {
        fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(component.url)))
    }
}
