/*
 * Runs the two demo screens under Robolectric and prints to standard output what they show.
 * radio() starts MainActivity and lists the notifications it posted. template() builds a
 * notification from a JSON file, starts TemplateActivity with it, lets time pass while Glide
 * loads, then prints each child of the template layout with its position, size, constraint
 * percentages, biases, visibility and content. print() lists every notification the shadow
 * NotificationManager holds, with the title and icon name of each action button.
 */
package com.miralio.preview;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennenix.sdk.core.service.models.Component;
import com.zennenix.sdk.core.service.models.Template;
import com.zennenix.sdk.core.template.TemplateActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start commands, kept out of the test suite by the name: each starts an activity under
 * Robolectric and prints what a person would see.
 */
@RunWith(RobolectricTestRunner.class)
public class Preview {

    @Test
    public void radio() {
        // setup() runs create, start and resume, so onCreate has posted the notification before
        // print() reads it.
        print(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** The notification comes from the JSON file that -Dnotification names; a url naming a file here is read from it. */
    @Test
    public void template() throws Exception {
        // Without the notification system property, the path is null and the test fails here.
        JSONObject json = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("notification")))));
        List<Template> templates = new ArrayList<>();
        // Every key read with a getX call is required; a missing one throws JSONException.
        JSONArray jsonTemplates = json.getJSONArray("templates");
        for (int i = 0; i < jsonTemplates.length(); i++) {
            List<Component> components = new ArrayList<>();
            JSONArray jsonComponents = jsonTemplates.getJSONObject(i).getJSONArray("components");
            for (int j = 0; j < jsonComponents.length(); j++) {
                JSONObject c = jsonComponents.getJSONObject(j);
                // A url naming an existing local file becomes its absolute path, so Glide loads it
                // from disk; any other url is kept as written.
                File file = new File(c.getString("url"));
                components.add(new Component(c.getInt("id"), c.getString("type"), file.exists() ? file.getAbsolutePath() : c.getString("url"),
                        c.getDouble("width"), c.getDouble("height"), c.getDouble("horizontalBias"), c.getDouble("verticalBias"), c.getInt("delay")));
            }
            templates.add(new Template(components));
        }
        // optString gives an empty string when title or message is missing, so those two keys are
        // optional.
        Intent intent = new Intent().putExtra("notification",
                new com.zennenix.sdk.core.service.models.Notification(json.optString("title"), json.optString("message"), templates));
        TemplateActivity activity = Robolectric.buildActivity(TemplateActivity.class, intent).setup().get();
        // Glide loads on its own threads; the clock runs 10 s on, past the components' delays
        for (int i = 0; i < 40; i++) {
            // The real sleep gives Glide's background threads time to finish; idleFor then moves
            // the main looper's fake clock on 250 ms, running posted results and delayed tasks
            // that have come due.
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        ViewGroup layout = activity.findViewById(com.zennenix.sdk.core.R.id.templateConstraintLayout);
        System.out.printf("screen %dx%d%n", layout.getWidth(), layout.getHeight());
        for (int i = 0; i < layout.getChildCount(); i++) {
            View view = layout.getChildAt(i);
            // An ImageView reports whether its drawable has been set, a WebView reports the last
            // url it was asked to load, and any other view reports nothing.
            String shows = view instanceof ImageView ? (((ImageView) view).getDrawable() == null ? "no image" : "image loaded")
                    : view instanceof WebView ? "page " + shadowOf((WebView) view).getLastLoadedUrl() : "";
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) view.getLayoutParams();
            // Constraint percentages are fractions, printed times 100; a width of 0.5 prints as
            // 50%.
            System.out.printf("%s id=%d at (%d, %d) size %dx%d (%.0f%% x %.0f%%, bias %.3f, %.3f) %s %s%n", view.getClass().getSimpleName(),
                    view.getId(), view.getLeft(), view.getTop(), view.getWidth(), view.getHeight(),
                    100 * params.matchConstraintPercentWidth, 100 * params.matchConstraintPercentHeight, params.horizontalBias, params.verticalBias,
                    view.getVisibility() == View.VISIBLE ? "visible" : view.getVisibility() == View.GONE ? "gone" : "invisible", shows);
        }
        print(activity);
    }

    private static void print(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            // actions is null for a notification without buttons, so the check sits in the loop
            // condition.
            for (int i = 0; notification.actions != null && i < notification.actions.length; i++) {
                // The icon's resource id is printed as its entry name, such as
                // ic_pause_white_48dp.
                System.out.println("  action: " + notification.actions[i].title
                        + " [" + context.getResources().getResourceEntryName(notification.actions[i].getIcon().getResId()) + "]");
            }
        }
    }
}
