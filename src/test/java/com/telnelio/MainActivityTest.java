/*
 * Drives MainActivity under Robolectric through its bottom bar, the back key, the home banners and
 * advertisements, and the home shortcut buttons. Each test checks which pager page is current,
 * which bar button is checked and which DetailActivity intent was started last. Every test calls
 * main() first, because that stores the launched activity in the main field that all helpers read.
 * The page numbers these tests observe are news 0, diagnose 1 and home 2, and home is the page
 * shown on launch.
 */
package com.telnelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.Checkable;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppHarness {
    /**
     * Activity under test. It is set only by main(), so it is null until a test calls main(), and
     * every helper reads it.
     */
    private MainActivity main;

    /**
     * Launches a fresh MainActivity with no intent, then both returns it and stores it in main so
     * that the helpers act on this test's activity.
     */
    private MainActivity main() {
        return main = launch(MainActivity.class, null);
    }

    /**
     * Index of the page the main pager shows. In these tests 0 follows a news tap, 1 follows a
     * diagnose tap, and 2 is the page shown on launch.
     */
    private int page() {
        return ((ViewPager) main.findViewById(R.id.activity_main_pagers)).getCurrentItem();
    }

    /**
     * The cast requires id to name a Checkable view such as a bottom bar button; any other view
     * ends the test with a ClassCastException.
     */
    private boolean checked(int id) {
        return ((Checkable) main.findViewById(id)).isChecked();
    }

    /** A selected tab is bold and disabled; Robolectric's Paint keeps no bold, so this reads the latter. */
    private boolean selectedTab(int id) {
        return !main.findViewById(id).isEnabled();
    }

    /**
     * True only when the ImageView holds a BitmapDrawable with a bitmap. An empty view gives
     * false, while a drawable of another type fails the cast.
     */
    private boolean shows(int id) {
        BitmapDrawable image = (BitmapDrawable) ((ImageView) main.findViewById(id)).getDrawable();
        return image != null && image.getBitmap() != null;
    }

    /** Asserts that the last activity started is the detail page of url, and returns its intent. */
    private Intent detail(String url) {
        // Each call consumes the next entry in Robolectric's queue of started activities, so
        // successive calls check successive starts. With nothing pending the intent is null and
        // getComponent() throws.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra(DetailActivity.PARAM_URL));
        return intent;
    }

    @Test
    public void barSwitchesPagerAndShopButtonsOpenDetailPages() {
        // Launch shows page 2. News and diagnose only switch the pager, while store and personal
        // start a DetailActivity and leave the pager on diagnose, which stays checked at page 1.
        main();
        assertEquals(2, page());
        tap(main, R.id.activity_main_news);
        assertEquals(0, page());
        tap(main, R.id.activity_main_diagnose);
        assertEquals(1, page());
        tap(main, R.id.activity_main_store);
        Intent store = detail("http://www.shop.example/hdsx/mobile/");
        // Each default passed is the opposite of the expected value, so a missing extra fails the
        // assertion instead of passing on its default.
        assertFalse(store.getBooleanExtra(DetailActivity.PARAM_TITLE_SWITCH, true));
        assertTrue(store.getBooleanExtra(DetailActivity.PARAM_HOME_BACK, false));
        tap(main, R.id.activity_main_personal);
        detail("http://www.shop.example//hdsx/mobile/user.php");
        assertTrue(checked(R.id.activity_main_diagnose));
        assertEquals(1, page());
    }

    @Test
    public void backReturnsHomeThenAsksToExit() {
        main();
        tap(main, R.id.activity_main_news);
        // The first back on a non-home page returns to home page 2 and shows no dialog. Only a
        // second back, on home, raises the dialog, and onKeyDown reports that key as handled.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(checked(R.id.activity_main_home));
        assertEquals(2, page());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Clicking the negative button must leave the activity running.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(main.isFinishing());
    }

    @Test
    public void homeShowsBannersWithDotsAndAdsByPos() {
        main();
        ViewPager banners = (ViewPager) main.findViewById(R.id.fragment_home_pager);
        android.view.ViewGroup dots = (android.view.ViewGroup) main.findViewById(R.id.fragment_home_dots);
        // Two banners give two dots, with the first dot selected. After idle(2000) the pager is on
        // banner 1 and the selection has moved to the second dot.
        assertEquals(2, banners.getAdapter().getCount());
        assertEquals(2, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());
        assertTrue(shows(R.id.fragment_home_flash_image));
        idle(2000);
        assertEquals(1, banners.getCurrentItem());
        assertTrue(dots.getChildAt(1).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());

        assertTrue(shows(R.id.fragment_home_advertise1) && shows(R.id.fragment_home_advertise2)
                && shows(R.id.fragment_home_advertise3));
        // The bottom advertisement image is written under external storage at nzzy/cache with this
        // file name; cachedImagesAreNotFetchedAgain seeds the same path.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "nzzy/cache/bottom120261201").isFile());
        tap(main, R.id.fragment_home_advertise1);
        detail("http://www.agri-portal.example/hdsx/mobile/divi.php?fenlei=165");
        tap(main, R.id.fragment_home_advertise3);
        detail("http://www.agri-portal.example/hdsx/mobile/divi.php?fenlei=155");
    }

    @Test
    public void cachedImagesAreNotFetchedAgain() throws Exception {
        // Seeds the cache with bottom1.png under the name the home test saw written, then serves
        // only index_info.xml. That way advertise1 can show its image only from the cache, while
        // advertise2, with nothing cached, stays empty.
        File cache = new File(Environment.getExternalStorageDirectory(), "nzzy/cache");
        cache.mkdirs();
        Files.copy(new File(STUBS, "allimg/bottom1.png").toPath(), new File(cache, "bottom120261201").toPath());
        serve(only("allimg/index_info.xml"));
        main();
        assertTrue(shows(R.id.fragment_home_advertise1));
        assertFalse(shows(R.id.fragment_home_advertise2));
        // An advertisement without an image still carries its link and opens user.php.
        tap(main, R.id.fragment_home_advertise2);
        detail("http://www.agri-portal.example/hdsx/mobile/user.php");
    }

    @Test
    public void homeShortcutsOpenPagesAndTabs() {
        main();
        // Shortcut buttons 1, 3, 4 and 8 start detail pages at HomeFragment's URL constants, and
        // button 1 also passes a title extra. Button 7 only shows a toast.
        tap(main, R.id.fragment_home_btn_1);
        assertEquals("公司简介", detail(com.telnelio.fragment.HomeFragment.GSJJ_URL).getStringExtra("title"));
        tap(main, R.id.fragment_home_btn_3);
        detail(com.telnelio.fragment.HomeFragment.NZSC_URL);
        tap(main, R.id.fragment_home_btn_4);
        detail(com.telnelio.fragment.HomeFragment.NCP_URL);
        tap(main, R.id.fragment_home_btn_8);
        detail(com.telnelio.fragment.HomeFragment.GRZX_URL);
        tap(main, R.id.fragment_home_btn_7);
        assertEquals("物联卓豪，敬请期待", ShadowToast.getTextOfLatestToast());

        // Button 5 opens the diagnose page with its second tab selected, and button 6 opens it
        // with its first. Home is tapped in between so that button 6 is reached from the home
        // page.
        tap(main, R.id.fragment_home_btn_5);
        assertTrue(checked(R.id.activity_main_diagnose));
        assertEquals(1, page());
        assertTrue(selectedTab(R.id.fragment_diagnose_tabs2));
        tap(main, R.id.activity_main_home);
        tap(main, R.id.fragment_home_btn_6);
        assertEquals(1, page());
        assertTrue(selectedTab(R.id.fragment_diagnose_tabs1));
        assertFalse(selectedTab(R.id.fragment_diagnose_tabs2));
        // Selecting news tab 2 first shows that button 2 resets the news page to tab 1, rather
        // than leaving whatever tab was already selected.
        tap(main, R.id.activity_main_news);
        tap(main, R.id.fragment_news_tabs2);
        tap(main, R.id.activity_main_home);
        tap(main, R.id.fragment_home_btn_2);
        assertTrue(checked(R.id.activity_main_news));
        assertEquals(0, page());
        assertTrue(selectedTab(R.id.fragment_news_tabs1));
    }
}
