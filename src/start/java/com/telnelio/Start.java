/*
 * Drives a full app start under Robolectric and prints the visible view tree of each screen. The
 * one test starts each activity by hand from the intent the previous screen recorded, returns the
 * intro's result to the splash, and advances the main looper's clock past timed steps. swipeLeft
 * and waitFor are its two ways of letting time pass: fixed fake frames for the pager animation,
 * and polling with real sleeps for background work. print walks the content view recursively,
 * skipping hidden views and off-screen pager pages.
 */
package com.telnelio;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnelio.stubs.ContentServer;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app as a device runs it, under Robolectric, with its content servers answered by
 * stubs' ContentServer: the launcher activity first, then each activity that the app asks for,
 * handing back results; swipes the intro as a first-run user does and prints what each screen
 * shows, up to the main screen's home page. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Started before any activity, so requests made during activity setup are answered.
        ContentServer server = new ContentServer(new File("stubs/files")).useAsProxy();
        // Reports external storage as mounted, so the app sees it as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context app = RuntimeEnvironment.getApplication();
        // The manifest's launcher intent makes the run begin where a device would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity loading = start(launch);

        // On a first run the splash asks for the intro; the intent is kept so the result can be
        // returned against it.
        Intent introIntent = shadowOf(loading).getNextStartedActivity();
        Activity intro = start(introIntent);
        ViewPager pager = (ViewPager) intro.findViewById(R.id.activity_intro_pagers);
        // With three intro pages, the loop prints pages 1 to 3 and ends once the third swipe makes
        // the intro finish itself.
        while (!intro.isFinishing()) {
            System.out.println("== IntroActivity, page " + (pager.getCurrentItem() + 1) + " of "
                    + pager.getAdapter().getCount() + ": a swipe to the left");
            swipeLeft(pager);
        }
        // The intro's result code is handed to the splash's onActivityResult by hand, matched by
        // the original intent.
        shadowOf(loading).receiveResult(introIntent, shadowOf(intro).getResultCode(), null);

        // The splash counts as ready when its progress bar is gone and an image is set; waitFor
        // idles the main looper between checks so posted results are applied.
        waitFor(() -> loading.findViewById(R.id.activity_loading_barLayout).getVisibility() == View.GONE
                && ((ImageView) loading.findViewById(R.id.activity_loading_img)).getDrawable() != null);
        print(loading);
        System.out.println("== 5 s later");
        // Advances the main looper's clock by the splash's 5 s delay, after which it has started
        // the main screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent mainIntent = shadowOf(loading).getNextStartedActivity();
        Activity main = start(mainIntent);
        // The home page is taken as loaded once its advertise3 image is set.
        waitFor(() -> ((ImageView) main.findViewById(R.id.fragment_home_advertise3)).getDrawable() != null);
        print(main);
        server.stop();
    }

    /** Creates and shows the activity that intent names, as the system does. */
    private static Activity start(Intent intent) throws ClassNotFoundException {
        // Loads the component's class by reflection; asSubclass throws at once if it is not an
        // Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("== starting " + type.getSimpleName());
        // setup drives the activity through create, start, resume and visible, as the system
        // would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * A finger dragging the pager 60% of its width to the left, then the settling frames.
     */
    static void swipeLeft(ViewPager pager) {
        pager.beginFakeDrag();
        // Worked numbers: on a 480 px pager, each call drags 144 px left, 288 px in all, with 100
        // ms between the two steps.
        pager.fakeDragBy(-pager.getWidth() * 0.3f);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        pager.fakeDragBy(-pager.getWidth() * 0.3f);
        pager.endFakeDrag();
        // Sixty 16 ms frames, about one second, let the settle scroll run; computeScroll is called
        // by hand to apply each step.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 tries 50 ms apart, about 10 s; it returns without error when time runs out,
        // leaving the check to whatever follows.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        // Starts from the content frame, so the window decor is left out.
        print(activity.findViewById(android.R.id.content), "");
    }

    private static void print(View view, String indent) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // Only positive ids are looked up, and an id with no resource entry is left off the line.
        if (view.getId() > 0) {
            try {
                line.append(" ").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException ignored) {
            }
        }
        if (view instanceof TextView) {
            // A line then reads, for example, indent, class name, id entry and the quoted text,
            // followed by the flags below.
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof Checkable && ((Checkable) view).isChecked()) {
            line.append(" [checked]");
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            // Prints the drawable's intrinsic size, not the size of the view.
            line.append(" [image ").append(((ImageView) view).getDrawable().getIntrinsicWidth()).append('x')
                    .append(((ImageView) view).getDrawable().getIntrinsicHeight()).append(']');
        }
        if (view.isSelected()) {
            line.append(" [selected]");
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                // a pager shows only the page at its scroll position
                if (!(view instanceof ViewPager) || child.getLeft() == view.getScrollX()) {
                    // Each child is indented two spaces deeper than its parent.
                    print(child, indent + "  ");
                }
            }
        }
    }
}
