/*
 * Starts TemplateActivity under Robolectric with notifications built by hand and checks how the
 * fragment turns components into views. An image component gets its percent size and adjusted
 * biases. A Glide load fills it, hides the progress bar and adds one to the presenter's counter,
 * and the image stays invisible until its delay has passed. A web component loads its url with
 * JavaScript enabled, tapping an image opens its url, and an empty template list falls back to a
 * plain notification. The bias tests pin the arithmetic that moves a component away from the
 * centre by half its size, clamped to 0..1.
 */
package com.zennenix.sdk.core.template;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennenix.sdk.core.R;
import com.zennenix.sdk.core.service.models.Component;
import com.zennenix.sdk.core.service.models.Template;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TemplateFragmentTest {

    /**
     * A file on disk, so Glide can load it without a network.
     */
    private static final String IMAGE_URL = new File("src/main/res/drawable/icon.png").getAbsolutePath();

    private static Component component(int id, String type, String url, double bias, int delay) {
        // Every test component is half the screen wide and a quarter high, with the same bias on
        // both axes.
        return new Component(id, type, url, 0.5, 0.25, bias, bias, delay);
    }

    private static TemplateActivity start(List<Template> templates) {
        // The notification travels as a Serializable extra.
        Intent intent = new Intent().putExtra("notification",
                new com.zennenix.sdk.core.service.models.Notification("Sale", "Half price today", templates));
        return Robolectric.buildActivity(TemplateActivity.class, intent).setup().get();
    }

    private static TemplateActivity start(Component component) {
        return start(Collections.singletonList(new Template(Collections.singletonList(component))));
    }

    @Test
    public void anImageComponentIsPlacedSizedLoadedByGlideAndShownAfterItsDelay() throws Exception {
        // The test relies on this fragment's injected presenter being the same @Singleton instance
        // the activity's fragment uses, so its counter sees that fragment's loads.
        TemplatePresenter presenter = new TemplateFragment().presenter;
        // The counter is never reset, so the test takes a starting value and expects exactly one
        // more.
        int loads = presenter.getImageLoads().get();
        TemplateActivity activity = start(component(7, "image", IMAGE_URL, 0.8, 500));
        ImageView image = activity.findViewById(7);
        View progressBar = activity.findViewById(R.id.progressBar);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) image.getLayoutParams();
        assertEquals(0.5f, params.matchConstraintPercentWidth, 0f);
        assertEquals(0.25f, params.matchConstraintPercentHeight, 0f);
        // Bias 0.8 plus half the width 0.25 gives 1.05, clamped to 1.
        assertEquals(1f, params.horizontalBias, 0f);
        // Bias 0.8 plus half the height 0.125 gives 0.925.
        assertEquals(0.925f, params.verticalBias, 1e-6f);
        // Hidden until its 500 ms delay has passed.
        assertEquals(View.INVISIBLE, image.getVisibility());

        // Waits up to 100 rounds of 50 ms real time for Glide's threads, idling the main looper
        // each round so the result is delivered. The loop stops once the drawable is set and the
        // counter has moved.
        for (int i = 0; i < 100 && (image.getDrawable() == null || presenter.getImageLoads().get() == loads); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertNotNull(image.getDrawable());
        assertEquals(View.GONE, progressBar.getVisibility());
        assertEquals(loads + 1, presenter.getImageLoads().get());

        // Moving the fake clock on by the component's delay runs the task that shows it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, image.getVisibility());
    }

    @Test
    public void aWebComponentLoadsItsUrlWithJavaScriptAndHidesTheProgressBarWhenLoaded() {
        // Delay 0, so the view becomes visible as soon as the looper idles.
        TemplateActivity activity = start(component(8, "web", "https://zennenix.test/offer", 0.2, 0));
        WebView web = activity.findViewById(8);
        View progressBar = activity.findViewById(R.id.progressBar);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals("https://zennenix.test/offer", shadowOf(web).getLastLoadedUrl());
        // The bar stays up until the page reports finished.
        assertEquals(View.VISIBLE, progressBar.getVisibility());

        // The shadow WebView does not load pages, so the test calls the client's callback itself.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://zennenix.test/offer");
        assertEquals(View.GONE, progressBar.getVisibility());
        // Runs the zero-delay task that makes the view visible.
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void tappingAnImageOpensItsUrl() {
        TemplateActivity activity = start(component(9, "image", IMAGE_URL, 0.5, 0));
        activity.findViewById(9).performClick();
        // The tap's intent is recorded instead of launched.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The url is passed as the intent data unchanged.
        assertEquals(IMAGE_URL, opened.getDataString());
    }

    @Test
    public void anEmptyTemplateListIsShownAsAnOrdinaryNotification() {
        // With no templates, the fragment shows the title and message as an ordinary notification
        // instead of a layout.
        TemplateActivity activity = start(Collections.emptyList());
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected, so the first is the one checked.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Sale", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Half price today", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void biasesMoveAwayFromTheCentreByHalfTheSizeAndStayWithinZeroAndOne() {
        // The bias arithmetic needs no activity, so a bare fragment is enough.
        TemplateFragment fragment = new TemplateFragment();
        // width 0.5 moves horizontally by 0.25, height 0.25 vertically by 0.125
        assertEquals(0.05f, fragment.calcHorizontalBias(component(1, "image", "", 0.3, 0)), 1e-6f);
        // Above centre it rises: 0.675 + 0.25 = 0.925.
        assertEquals(0.925f, fragment.calcHorizontalBias(component(1, "image", "", 0.675, 0)), 1e-6f);
        assertEquals(0.5f, fragment.calcHorizontalBias(component(1, "image", "", 0.5, 0)), 0f);
        // 0.1 − 0.25 = −0.15 is clamped to 0.
        assertEquals(0f, fragment.calcHorizontalBias(component(1, "image", "", 0.1, 0)), 0f);
        // 0.9 + 0.25 = 1.15 is clamped to 1.
        assertEquals(1f, fragment.calcHorizontalBias(component(1, "image", "", 0.9, 0)), 0f);
        // 0.3 − 0.125 = 0.175.
        assertEquals(0.175f, fragment.calcVerticalBias(component(1, "image", "", 0.3, 0)), 1e-6f);
        assertEquals(0.825f, fragment.calcVerticalBias(component(1, "image", "", 0.7, 0)), 1e-6f);
        assertEquals(0.5f, fragment.calcVerticalBias(component(1, "image", "", 0.5, 0)), 0f);
        // 0.05 − 0.125 = −0.075 is clamped to 0.
        assertEquals(0f, fragment.calcVerticalBias(component(1, "image", "", 0.05, 0)), 0f);
        // 0.95 + 0.125 = 1.075 is clamped to 1.
        assertEquals(1f, fragment.calcVerticalBias(component(1, "image", "", 0.95, 0)), 0f);
    }
}
