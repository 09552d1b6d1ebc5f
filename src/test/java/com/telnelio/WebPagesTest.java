/*
 * Exercises the DefaultWebFragment pages inside MainActivity's news and diagnose screens and
 * inside DetailActivity. It calls their WebViewClient and WebChromeClient callbacks directly
 * through Robolectric's ShadowWebView instead of loading real pages. A page is found as a child
 * fragment of a screen fragment held by InterFragmentManager under a key, and a followed link is
 * read back as the next activity the host started. The tests cover link titles, tab switching, the
 * shared error view and refresh, the diagnose tab bar, file choosing, DetailActivity's title bar
 * and its back-key handling for shop URLs.
 */
package com.telnelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnelio.fragment.DefaultWebFragment;
import com.telnelio.template.InterFragmentManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

public class WebPagesTest extends AppHarness {
    /**
     * Shop base URL. In these tests DetailActivity's back handling and button visibility change
     * depending on which page under it is current.
     */
    private static final String SHOP = "http://www.shop.example/hdsx/mobile/";
    /**
     * Start URL of the first diagnose tab. Links under it load in place, and the tab bar shows
     * only for its #/portal-weibo/Twitter/ route.
     */
    private static final String TWITTER = "http://www.agri.example/portal-weibo/Twitter/";

    /**
     * Gets the screen fragment by key from the manager that newInstance() returns, then takes the
     * index-th child in getFragments() order. The screen must already exist, so MainActivity has
     * to be launched first or parent is null.
     */
    private static DefaultWebFragment page(String screen, int index) {
        Fragment parent = InterFragmentManager.newInstance().getFragmentByKey(screen);
        return (DefaultWebFragment) parent.getChildFragmentManager().getFragments().get(index);
    }

    /**
     * Robolectric shadow of the page's web view, which exposes the clients set on it and counts
     * its reload and goBack calls.
     */
    private static ShadowWebView web(Fragment page) {
        return shadowOf((WebView) page.getView().findViewById(R.id.fragment_default_web));
    }

    private static WebViewClient client(Fragment page) {
        return web(page).getWebViewClient();
    }

    private static boolean showsError(Fragment page) {
        return page.getView().findViewById(R.id.fragment_default_refresh).getVisibility() == View.VISIBLE;
    }

    /**
     * A link to another host must be taken over by the client, which returns true, and must start
     * an activity; the title extra of that intent is returned so each page's detail title can be
     * compared. The WebView argument is null, so the client must not use it for this URL.
     */
    private String titleOfLink(Activity from, Fragment page) {
        assertTrue(client(page).shouldOverrideUrlLoading(null, "http://www.agri-portal.example/a"));
        return shadowOf(from).getNextStartedActivity().getStringExtra(DetailActivity.PARAM_TITLE);
    }

    /**
     * Launches DetailActivity with url, the fixed title 标题 and the homeBack flag, leaving
     * PARAM_TITLE_SWITCH unset.
     */
    private DetailActivity detail(String url, boolean homeBack) {
        return launch(DetailActivity.class, new Intent().putExtra(DetailActivity.PARAM_URL, url)
                .putExtra(DetailActivity.PARAM_TITLE, "标题").putExtra(DetailActivity.PARAM_HOME_BACK, homeBack));
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Sends one back key-down and reports whether the activity is now finishing, so false means
     * the page consumed the key.
     */
    private static boolean back(Activity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        return activity.isFinishing();
    }

    @Test
    public void newsTabsLinksErrorsAndRefresh() {
        MainActivity main = launch(MainActivity.class, null);
        tap(main, R.id.activity_main_news);
        DefaultWebFragment latest = page("NewsFragment", 0);
        assertEquals("资讯详情", titleOfLink(main, latest));
        View hint = main.findViewById(R.id.fragment_news_tabs_hint_image);
        // Records the hint image's left margin on tab 1 so that the move to tab 2 can be checked
        // as a larger margin.
        int firstTab = ((RelativeLayout.LayoutParams) hint.getLayoutParams()).leftMargin;
        tap(main, R.id.fragment_news_tabs2);
        assertFalse(main.findViewById(R.id.fragment_news_tabs2).isEnabled());
        assertTrue(((RelativeLayout.LayoutParams) hint.getLayoutParams()).leftMargin > firstTab);
        DefaultWebFragment industry = page("NewsFragment", 1);
        // Switching tabs shows the second page and hides the first rather than replacing it, so
        // both pages stay in the child list.
        assertTrue(industry.isVisible() && latest.isHidden());
        assertEquals("行业详情", titleOfLink(main, industry));

        DefaultWebFragment diagnose = page("DiagnoseFragment", 0);
        // An error with code -2 on one page's main URL shows the error view on the diagnose page
        // as well. A single refresh tap then clears both views and reloads the diagnose web view
        // exactly once.
        client(industry).onReceivedError(null, -2, "网络错误", industry.getMainUrl());
        assertTrue(showsError(industry) && showsError(diagnose));
        industry.getView().findViewById(R.id.fragment_default_refresh).performClick();
        assertFalse(showsError(industry) || showsError(diagnose));
        assertEquals(1, web(diagnose).getReloadInvocations());
    }

    @Test
    public void diagnoseTabBarOnStartPageAndColumnLinksAndResults() {
        MainActivity main = launch(MainActivity.class, null);
        tap(main, R.id.activity_main_diagnose);
        DefaultWebFragment twitter = page("DiagnoseFragment", 0);
        // Returning false lets a URL under TWITTER load inside the same web view.
        assertFalse(client(twitter).shouldOverrideUrlLoading(null, TWITTER + "x"));
        // The tab bar follows the hash route: any other route hides it, and the Twitter route
        // shows it again.
        client(twitter).doUpdateVisitedHistory(null, TWITTER + "#/portal-weibo/other/", false);
        assertEquals(View.GONE, visibility(main, R.id.fragment_diagnose_tabs));
        client(twitter).doUpdateVisitedHistory(null, TWITTER + "#/portal-weibo/Twitter/", false);
        assertEquals(View.VISIBLE, visibility(main, R.id.fragment_diagnose_tabs));

        tap(main, R.id.fragment_diagnose_tabs2);
        DefaultWebFragment column = page("DiagnoseFragment", 1);
        assertEquals("专栏详情", titleOfLink(main, column));

        // The lambda can capture only effectively final locals, so the callback stores the chosen
        // URIs into this one-slot array instead.
        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> chosen[0] = uris;
        Intent picker = new Intent(Intent.ACTION_GET_CONTENT);
        // createIntent returns the prepared picker intent. The result delivered for that same
        // intent therefore reaches the callback with the content URI as its first element.
        web(column).getWebChromeClient().onShowFileChooser(null, callback, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[0]; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return picker; }
        });
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pic/1")));
        assertEquals(Uri.parse("content://pic/1"), chosen[0][0]);
    }

    @Test
    public void detailShowsTitleInAppFontOrHidesTitleBar() {
        // Without PARAM_TITLE_SWITCH the title bar shows the given title in the application's
        // typeface and the back button is hidden. With the switch false and homeBack true the bar
        // is gone, the back button shows, and tapping home finishes the activity.
        DetailActivity titled = detail(SHOP, false);
        TextView title = (TextView) titled.findViewById(R.id.activity_detail_title);
        assertEquals("标题", title.getText().toString());
        assertEquals(((NzzyApp) titled.getApplication()).getTtf(), title.getTypeface());
        assertEquals(View.GONE, visibility(titled, R.id.fragment_default_back));
        DetailActivity bare = launch(DetailActivity.class, new Intent().putExtra(DetailActivity.PARAM_URL, SHOP)
                .putExtra(DetailActivity.PARAM_TITLE_SWITCH, false).putExtra(DetailActivity.PARAM_HOME_BACK, true));
        assertEquals(View.GONE, visibility(bare, R.id.activity_detail_titlebar));
        assertEquals(View.VISIBLE, visibility(bare, R.id.fragment_default_back));
        tap(bare, R.id.fragment_default_home);
        assertTrue(bare.isFinishing());
    }

    @Test
    public void detailBackFollowsTheShopRules() {
        // A category page answers the first back by loading SHOP in the same page, and only the
        // second back finishes the activity.
        DetailActivity category = detail(SHOP + "divi.php?fenlei=165", false);
        DefaultWebFragment page = (DefaultWebFragment) category.getSupportFragmentManager().getFragments().get(0);
        assertFalse(back(category));
        assertEquals(SHOP, page.getUrl());
        assertTrue(back(category));

        // Back on the logout page is consumed and triggers exactly one reload instead of closing
        // the activity.
        DetailActivity logout = detail(SHOP + "user.php?act=logout", false);
        assertFalse(back(logout));
        DefaultWebFragment logoutPage = (DefaultWebFragment) logout.getSupportFragmentManager().getFragments().get(0);
        assertEquals(1, web(logoutPage).getReloadInvocations());

        DetailActivity goods = detail(SHOP + "goods.php?id=1", false);
        DefaultWebFragment goodsPage = (DefaultWebFragment) goods.getSupportFragmentManager().getFragments().get(0);
        // With history available, back calls goBack once and stays open. Without history, a volume
        // key leaves the activity open and back finishes it.
        web(goodsPage).setCanGoBack(true);
        assertFalse(back(goods));
        assertEquals(1, web(goodsPage).getGoBackInvocations());
        web(goodsPage).setCanGoBack(false);
        goods.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(goods.isFinishing());
        assertTrue(back(goods));
    }

    @Test
    public void alipayHidesButtonsAndCategoryIgnoresBack() {
        // The gateway URL hides both buttons. category.php hides only the back button and makes
        // the back key do nothing. Returning to SHOP restores the back button, and the back key
        // then finishes the activity.
        DetailActivity shop = detail(SHOP, true);
        WebViewClient client = client(shop.getSupportFragmentManager().getFragments().get(0));
        client.doUpdateVisitedHistory(null, "https://mapi.alipay.com/gateway.do", false);
        assertEquals(View.GONE, visibility(shop, R.id.fragment_default_back));
        assertEquals(View.GONE, visibility(shop, R.id.fragment_default_home));
        client.doUpdateVisitedHistory(null, SHOP + "category.php", false);
        assertEquals(View.GONE, visibility(shop, R.id.fragment_default_back));
        assertEquals(View.VISIBLE, visibility(shop, R.id.fragment_default_home));
        assertFalse(back(shop));
        client.doUpdateVisitedHistory(null, SHOP, false);
        assertEquals(View.VISIBLE, visibility(shop, R.id.fragment_default_back));
        assertTrue(back(shop));
    }
}
