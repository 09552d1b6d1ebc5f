/*
 * Tests the application's startup housekeeping and three custom views without going through the
 * splash flow. The first test moves the stored update_time back and reruns onCreate, checking that
 * cached files are removed only once more than thirty days have passed. Because the clearing is
 * not driven by the looper, it waits in real time. The other tests build views from attribute sets
 * and check child counts, selection and touch handling.
 */
package com.telnelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.telnelio.view.DotLayout;
import com.telnelio.view.FlashViewPager;
import com.telnelio.view.TagPager;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AppStartAndViewsTest extends AppHarness {
    /**
     * One day in milliseconds, 86,400,000; the final factor is a long, so the result is a long.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void appLoadsFontAndEmptiesCacheOnceThirtyDaysPassed() throws Exception {
        NzzyApp app = (NzzyApp) RuntimeEnvironment.getApplication();
        assertNotNull(app.getTtf());
        // The app's first onCreate has already stored a start time, which is used as the
        // reference.
        long started = prefs().getLong("update_time", 0);
        assertTrue(started > 0);
        File cached = new File(Environment.getExternalStorageDirectory(), "nzzy/cache/banner");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());

        // 29 days back is under the threshold, so onCreate keeps both the stored time and the
        // cached file.
        prefs().edit().putLong("update_time", started - 29 * DAY).commit();
        app.onCreate();
        assertEquals(started - 29 * DAY, prefs().getLong("update_time", 0));
        // A fixed 200 ms wait gives any background clearing time to run before the test checks
        // that nothing was removed.
        Thread.sleep(200);
        assertTrue(cached.exists());

        // 31 days back is past the threshold, so onCreate stores a new time no earlier than the
        // original one and clears the cache.
        prefs().edit().putLong("update_time", started - 31 * DAY).commit();
        app.onCreate();
        assertTrue(prefs().getLong("update_time", 0) >= started);
        // Polls up to 100 times, 50 ms apart, for about 5 s in all, waiting for the deletion.
        for (int i = 0; i < 100 && cached.exists(); i++) {
            Thread.sleep(50);
        }
        assertFalse(cached.exists());
    }

    @Test
    public void dotLayoutCountsFromAttributeAndSetAmountWithOneSelected() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        DotLayout dots = new DotLayout(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.amount, "3").build());
        // amount=3 from the attribute set gives three dots, with the first one selected.
        assertEquals(3, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());
        dots.setAmount(5);
        dots.redraw();
        assertEquals(5, dots.getChildCount());
        dots.setSelectPosition(4);
        // Position 5 is past the last of five dots; the loop below shows that dot 4 stays the only
        // one selected.
        dots.setSelectPosition(5);
        for (int i = 0; i < 5; i++) {
            assertEquals(i == 4, dots.getChildAt(i).isSelected());
        }
    }

    @Test
    public void tagPagerSwipesOnlyByItsAttributeAndFlashPagerTakesEveryTouch() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, 10, 10, 0);
        TagPager fixed = new TagPager(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.scroll, "false").build());
        assertFalse(fixed.enableScroll());
        // With scroll=false the pager does not intercept the down event, yet reports it consumed.
        assertFalse(fixed.onInterceptTouchEvent(down));
        assertTrue(fixed.onTouchEvent(down));
        assertTrue(new TagPager(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.scroll, "true").build()).enableScroll());
        // A FlashViewPager intercepts even a lone down event.
        assertTrue(new FlashViewPager(activity).onInterceptTouchEvent(down));
    }
}
