/*
 * Hosts one web page fragment in a screen set up from intent extras: title, URL, whether the title
 * bar shows, and whether back and home buttons appear. The hardware back key goes through the same
 * click path as the on-screen back button, so both reach back(). back() compares the current and
 * main URLs to decide whether to load the shop root, reload, step back in web history or close the
 * screen. The fragment reports the pages it shows through alipay() and category(), which hide
 * buttons and set notAllowedBack, the flag onKeyDown reads before it forwards a back press.
 */
package com.telnelio;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.telnelio.fragment.DefaultWebFragment;

public class DetailActivity extends FragmentActivity implements View.OnClickListener,
        DefaultWebFragment.OnSpecialListener {
    /**
     * Intent extra keys read in onCreate; MainActivity builds its intents with these same
     * constants.
     */
    public static final String PARAM_TITLE = "title";
    public static final String PARAM_URL = "url";
    public static final String PARAM_TITLE_SWITCH = "title_switch";
    public static final String PARAM_HOME_BACK = "home_back";
    public static final String PARAM_FULLSCREEN = "fullscreen";
    /**
     * Stays null when the intent carries no URL, so every use below checks it first.
     */
    private DefaultWebFragment webfrag;
    /**
     * Copied from PARAM_HOME_BACK; the fragment callbacks change button visibility only when this
     * is true.
     */
    private boolean home_back;
    boolean isMove = true;

    /**
     * True while the fragment shows a category page; onKeyDown then ignores the back key instead
     * of running back().
     */
    private boolean notAllowedBack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        String title = getIntent().getStringExtra(PARAM_TITLE);
        String url = getIntent().getStringExtra(PARAM_URL);
        // Defaults to true, so the title bar is hidden only when a caller passes false, as
        // MainActivity does.
        boolean title_switch = getIntent().getBooleanExtra(PARAM_TITLE_SWITCH,
                true);
        if (!title_switch) {
            findViewById(R.id.activity_detail_titlebar).setVisibility(View.GONE);
        }
        // The typeface comes from the application object, so this cast needs the application class
        // to be NzzyApp.
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.activity_detail_title)).setText(title);
            ((TextView) findViewById(R.id.activity_detail_title)).setTypeface(((NzzyApp) getApplicationContext()).getTtf());
        }
        // With an empty URL no fragment is added and webfrag stays null, so back() and onDestroy
        // do nothing with it.
        if (!TextUtils.isEmpty(url)) {
            webfrag = new DefaultWebFragment();
            webfrag.setUrl(url);
            // The listener is set before the commit, so page callbacks from the fragment reach
            // alipay() and category() here.
            webfrag.setOnSpecialListener(this);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_detail_container, webfrag).commit();
        }
        // Defaults to false; without it the back and home buttons get no click listener and keep
        // their layout visibility.
        home_back = getIntent().getBooleanExtra(PARAM_HOME_BACK, false);
        if (home_back) {
            findViewById(R.id.fragment_default_back).setVisibility(View.VISIBLE);
            findViewById(R.id.fragment_default_home).setVisibility(View.VISIBLE);
            findViewById(R.id.fragment_default_back).setOnClickListener(this);
            findViewById(R.id.fragment_default_home).setOnClickListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // History and cache are cleared only when a fragment was created in onCreate.
        if (webfrag != null) {
            webfrag.clearHistory();
            webfrag.clearCache();
        }
    }

    /**
     * Checks run in order and the first match wins. For example, a URL containing "divi.php" loads
     * the shop root rather than stepping back, and the root or index page closes the screen even
     * if web history remains.
     */
    public void back(View v) {
        if (v != null) {
            if (webfrag != null) {
                String url = webfrag.getUrl();
                String mainUrl = webfrag.getMainUrl();
                if (!TextUtils.isEmpty(url) && url.contains("divi.php")) {
                    webfrag.loadUrl("http://www.shop.example/hdsx/mobile/");
                } else if ("http://www.shop.example/hdsx/mobile/user.php"
                        .equals(mainUrl)
                        && "http://www.shop.example/hdsx/mobile/user.php"
                        .equals(url)) {
                    finish();
                    System.gc();
                } else if ("http://www.shop.example/hdsx/mobile/".equals(url)
                        || "http://www.shop.example/hdsx/mobile/index.php"
                        .equals(url)) {
                    finish();
                    System.gc();
                } else if (!TextUtils.isEmpty(url) && url.contains("user.php") && url.contains("act=logout")) {
                    webfrag.reload();
                } else if (!TextUtils.isEmpty(url) && url.contains("flow.php") && (url.contains("step=ok") || url.contains("step=done"))) {
                    webfrag.reload();
                } else {
                    // Any other page steps back in web history, and the screen closes only when
                    // there is nothing left to go back to.
                    if (webfrag.canGoBack()) {
                        webfrag.goBack();
                    } else {
                        finish();
                        System.gc();
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than back keep the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK)
            return super.onKeyDown(keyCode, event);
        // While notAllowedBack is set, a back press does nothing.
        if (!notAllowedBack) {
            View v = findViewById(R.id.fragment_default_back);
            if (v != null) {
                // performClick runs onClick with this non-null view, which routes to back(). If
                // home_back was false the button has no listener, so the click has no effect.
                v.performClick();
            }
        }
        // The result is false whether or not the click ran.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_default_back:
                back(v);
                break;
            case R.id.fragment_default_home:
                finish();
                System.gc();
                break;
        }
    }

    /**
     * No action is taken for this callback.
     */
    @Override
    public void special(String url) {
    }

    @Override
    public void alipay(String url) {
        if (home_back) {// 是否需要回退按钮
            // Both buttons hide on any URL containing "alipay", for example a payment page, and
            // any other URL shows them again.
            if (url != null && url.contains("alipay")) {// 如果支付宝界面
                findViewById(R.id.fragment_default_back).setVisibility(View.GONE);
                findViewById(R.id.fragment_default_home).setVisibility(View.GONE);
            } else {
                findViewById(R.id.fragment_default_back).setVisibility(View.VISIBLE);
                findViewById(R.id.fragment_default_home).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void category(String url) {
        if (home_back) {// 是否需要回退按钮
            // Only the back button hides on a category page, and the home button stays. The flag
            // stops the hardware back key at the same time.
            if (url != null && url.contains("category.php")) {
                findViewById(R.id.fragment_default_back).setVisibility(View.GONE);
                notAllowedBack = true;
            } else {
                findViewById(R.id.fragment_default_back).setVisibility(View.VISIBLE);
                notAllowedBack = false;
            }
        }
    }

}
