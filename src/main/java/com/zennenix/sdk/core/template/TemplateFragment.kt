/*
 * Builds a notification's template screen at runtime. It reads a Notification from the host
 * activity's intent, picks one template by the fragment's "position" argument, and adds an
 * ImageView or WebView for each component to the inflated ConstraintLayout. Each view is sized as
 * a percentage of the layout, placed by a bias derived from the component's size, kept invisible,
 * and revealed on the main thread after the component's delay. onCreateView must inflate the
 * layout before onActivityCreated reaches progressBar and templateConstraintLayout. When there are
 * no templates, the notification goes to zennenixTemplateUtils.showNotification instead.
 */
package com.zennenix.sdk.core.template

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import com.zennenix.sdk.core.Zennenix
import com.zennenix.sdk.core.R
import com.zennenix.sdk.core.service.models.Component
import com.zennenix.sdk.core.service.models.Notification
import com.zennenix.sdk.core.service.models.hasTemplate
import com.zennenix.sdk.core.template.ZennenixTemplateUtils.ComponentType
import java.util.Locale
import javax.inject.Inject
import kotlinx.android.synthetic.main.template_fragment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TemplateFragment : Fragment() {

    companion object {
        /**
         * The position is kept in the arguments. onActivityCreated reads it with a default of 0,
         * so a fragment built without this factory shows the first template.
         */
        fun newInstance(position: Int): TemplateFragment {
            val fragment = TemplateFragment()
            fragment.arguments = Bundle().apply {
                putInt("position", position)
            }
            return fragment
        }
    }

    @Inject
    lateinit var presenter: TemplatePresenter

    private val TAG: String? by lazy { TemplateFragment::class.simpleName }

    /**
     * Assigned only in onActivityCreated when the activity has an intent. Reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var notification: Notification

    @Inject
    lateinit var zennenixTemplateUtils: ZennenixTemplateUtils

    /**
     * Injection runs at construction, so presenter and zennenixTemplateUtils are set before
     * onActivityCreated uses them.
     */
    init {
        Zennenix.component.inject(this)
    }

    fun hideProgressBar() {
        // The null check covers the synthetic view lookup when no view exists yet or it has been
        // destroyed. Only a visible spinner is changed.
        if (progressBar != null && progressBar.visibility == View.VISIBLE) {
            progressBar.visibility = View.GONE
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        activity?.intent?.let { intent ->

            notification = intent.extras?.get("notification") as Notification

            // A non-empty template list takes the building path, and an empty list falls through
            // to showNotification.
            if (notification.templates?.isNotEmpty()!!) {
                if (notification.hasTemplate()) {
                    if (progressBar != null) {
                        progressBar.visibility = View.VISIBLE
                        // Raises the spinner above the children present now, while the components
                        // load.
                        progressBar.bringToFront()
                    }

                    val position = arguments?.getInt("position", 0)
                    // The argument selects one template. An index past the end of the list throws
                    // IndexOutOfBoundsException.
                    notification.templates?.get(position!!)?.let { template ->
                        template.components?.let { components ->
                            for (component in components) {
                                // Component types other than IMAGE and WEB add no view.
                                when (component.type) {
                                    ComponentType.IMAGE.type -> {
                                        val imageView = ImageView(activity)
                                        with(imageView) {
                                            // The ConstraintSet below finds the view by this id,
                                            // so components in one template need distinct ids or
                                            // their constraints land on the wrong view.
                                            id = component.id
                                            scaleType = ImageView.ScaleType.FIT_CENTER
                                            visibility = View.INVISIBLE
                                            // Launched without waiting, so it has no set order
                                            // relative to the Glide load below.
                                            GlobalScope.launch {
                                                presenter.loadTemplateImage()
                                            }
                                            // A preview at 10% of full size appears first. The
                                            // listener is told of the load result along with the
                                            // template and component.
                                            GlideApp.with(activity!!)
                                                    .load(component.url)
                                                    .listener(ImageLoadListener(this@TemplateFragment, template, component))
                                                    .thumbnail(0.1f)
                                                    .into(this)
                                        }
                                        imageView.layoutParams = ConstraintLayout.LayoutParams(
                                                ConstraintSet.WRAP_CONTENT,
                                                ConstraintSet.WRAP_CONTENT
                                        )
                                        // The view must be in the layout before clone, or the
                                        // cloned set would hold nothing for its id.
                                        templateConstraintLayout.addView(imageView)

                                        val set = ConstraintSet()
                                        // Cloning copies every existing child's constraints, so
                                        // applyTo keeps the views added for earlier components in
                                        // place.
                                        set.clone(templateConstraintLayout)
                                        set.constrainWidth(imageView.id, ConstraintSet.MATCH_CONSTRAINT)
                                        set.constrainHeight(imageView.id, ConstraintSet.MATCH_CONSTRAINT)

                                        // With MATCH_CONSTRAINT, a width of 0.4 makes the view 40%
                                        // of the layout's width.
                                        set.constrainPercentWidth(imageView.id, component.width.toFloat())
                                        set.constrainPercentHeight(imageView.id, component.height.toFloat())

                                        // For example, horizontalBias 0.3 and width 0.4 give 0.3 -
                                        // 0.2 = 0.1.
                                        set.setHorizontalBias(imageView.id, calcHorizontalBias(component))
                                        set.setVerticalBias(imageView.id, calcVerticalBias(component))
                                        // Tying all four sides to the parent is what lets the
                                        // biases share out the space left around the view.
                                        set.connect(imageView.id, ConstraintSet.START, templateConstraintLayout.id, ConstraintSet.START, 0)
                                        set.connect(imageView.id, ConstraintSet.END, templateConstraintLayout.id, ConstraintSet.END, 0)
                                        set.connect(imageView.id, ConstraintSet.TOP, templateConstraintLayout.id, ConstraintSet.TOP, 0)
                                        set.connect(imageView.id, ConstraintSet.BOTTOM, templateConstraintLayout.id, ConstraintSet.BOTTOM, 0)

                                        set.applyTo(templateConstraintLayout)

                                        // Only image components receive a click handler.
                                        imageView.setOnClickListener(TemplateClickListener(this, template, component))

                                        // The delay is in milliseconds, because kotlinx delay
                                        // takes millis.
                                        showAfterDelay(component.delay.toLong(), imageView)
                                    }
                                    ComponentType.WEB.type -> {
                                        val webView = WebView(activity)
                                        with(webView) {
                                            id = component.id
                                            visibility = View.INVISIBLE
                                            layoutParams = ConstraintLayout.LayoutParams(ConstraintSet.WRAP_CONTENT, ConstraintSet.WRAP_CONTENT)
                                            // Page events go to this client together with the
                                            // component and template.
                                            webViewClient = TemplateWebViewClient(this@TemplateFragment, component, template)
                                            settings.javaScriptEnabled = true

                                            loadUrl(component.url)
                                        }
                                        // From here on the web view follows the same add, clone,
                                        // size, bias and apply steps as the image path.
                                        templateConstraintLayout.addView(webView)

                                        val set = ConstraintSet()
                                        set.clone(templateConstraintLayout)
                                        set.constrainWidth(webView.id, ConstraintSet.MATCH_CONSTRAINT)
                                        set.constrainHeight(webView.id, ConstraintSet.MATCH_CONSTRAINT)

                                        set.constrainPercentWidth(webView.id, component.width.toFloat())
                                        set.constrainPercentHeight(webView.id, component.height.toFloat())

                                        set.setHorizontalBias(webView.id, calcHorizontalBias(component))
                                        set.setVerticalBias(webView.id, calcVerticalBias(component))
                                        set.connect(webView.id, ConstraintSet.START, templateConstraintLayout.id, ConstraintSet.START, 0)
                                        set.connect(webView.id, ConstraintSet.END, templateConstraintLayout.id, ConstraintSet.END, 0)
                                        set.connect(webView.id, ConstraintSet.TOP, templateConstraintLayout.id, ConstraintSet.TOP, 0)
                                        set.connect(webView.id, ConstraintSet.BOTTOM, templateConstraintLayout.id, ConstraintSet.BOTTOM, 0)

                                        set.applyTo(templateConstraintLayout)

                                        showAfterDelay(component.delay.toLong(), webView)
                                    }
                                }

                            }
                        }
                    }
                }
            } else {
                // Without templates, no views are built and the notification is shown through the
                // utility.
                zennenixTemplateUtils.showNotification(activity!!, notification, null, null)
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.template_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun showAfterDelay(delay: Long, view: View) {
        // Visibility is changed on Dispatchers.Main because views must be touched on the UI
        // thread. A delay of 0 shows the view on the next dispatch.
        GlobalScope.launch(Dispatchers.Main) {
            delay(delay)
            view.visibility = View.VISIBLE
        }
    }

    // Moves the bias away from the center by half the component's height, clamped to [0, 1].
    fun calcVerticalBias(component: Component): Float {
        var verticalBias: Double = component.verticalBias
        val top = String.format(Locale.ENGLISH, "%.3f", component.height / 2.0)
        // A bias of exactly 0.5 is left centered, unchanged.
        if (verticalBias < 0.5) {
            verticalBias -= top.toDouble()
        } else if (verticalBias > 0.5) {
            verticalBias += top.toDouble()
        }

        // For example, bias 0.9 with height 0.4 gives 1.1, which is clamped to 1.0.
        verticalBias = when {
            verticalBias < 0 -> 0.0
            verticalBias > 1 -> 1.0
            else -> verticalBias
        }

        return verticalBias.toFloat()
    }

    // Moves the bias away from the center by half the component's width, clamped to [0, 1].
    fun calcHorizontalBias(component: Component): Float {
        var horizontalBias: Double = component.horizontalBias
        // Rounded to three decimals the same way as in calcVerticalBias. For example, width 0.3
        // gives "0.150".
        val left = String.format(Locale.ENGLISH, "%.3f", component.width / 2.0)
        if (horizontalBias < 0.5) {
            horizontalBias -= left.toDouble()
        } else if (horizontalBias > 0.5) {
            horizontalBias += left.toDouble()
        }

        // For example, bias 0.1 with width 0.4 gives -0.1, which is clamped to 0.0 so the view
        // sits at the start edge.
        horizontalBias = when {
            horizontalBias < 0 -> 0.0
            horizontalBias > 1 -> 1.0
            else -> horizontalBias
        }

        return horizontalBias.toFloat()
    }

}
