/*
 * A Glide request listener for one image component of a template; whether the load succeeds or
 * fails, it asks the owning fragment to hide its progress bar, so the bar never stays up after a
 * finished request.
 */
package com.zennenix.sdk.core.template

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.zennenix.sdk.core.service.models.Component
import com.zennenix.sdk.core.service.models.Template

/** Hides the template's progress bar once an image component has loaded or failed, and lets Glide show it. */
class ImageLoadListener(
        private val fragment: TemplateFragment,
        val template: Template,
        val component: Component
) : RequestListener<Drawable> {

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        fragment.hideProgressBar()
        // Returning false leaves Glide to put the error drawable, if any, on the target itself.
        return false
    }

    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        fragment.hideProgressBar()
        // False lets Glide set the loaded drawable on the ImageView as usual.
        return false
    }
}
