/*
 * Hosts a WebView inside a fragment and configures it from setters that must be called before the
 * view is created, because onCreateView reads them once to build the settings and load mainUrl. A
 * WebViewClient routes link clicks, history changes and load errors to the two optional listeners.
 * A WebChromeClient turns a page's file picker into an activity request whose result returns
 * through onActivityResult. The error state lives in the wrong flag, so networkWrong and reload
 * work whether or not the view exists yet.
 */
package com.telnelio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.telnelio.R;

/**
 * Shows one web page, loading the URL given to setUrl once its view exists. With setOutside,
 * links can be handed to an OnNetListener instead of followed, and load errors and refreshes
 * reported to it; the URL of every page shown, in-page (#) changes included, goes to the
 * OnSpecialListener.
 */
public class DefaultWebFragment extends Fragment implements View.OnClickListener {
    /**
     * Request code that ties onActivityResult back to the chooser started from onShowFileChooser.
     */
    private static final int REQUESTCODE_FILE_CHOOSER = 1;

    private String mainUrl;
    private boolean javaScript;
    private boolean zoom;
    private boolean domStorage;
    private boolean outside;
    private boolean report;
    // 出错时还没有视图，则在视图创建后显示出错状态
    private boolean wrong;
    private OnNetListener netListener;
    private OnSpecialListener specialListener;
    /**
     * The page's pending file-input answer, held between onShowFileChooser and onActivityResult
     * and cleared once answered so it is answered only once.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private WebView web;
    private TextView refresh;

    /**
     * For the shop's pages: JavaScript and DOM storage on.
     */
    public DefaultWebFragment setUrl(String url) {
        return setUrl(url, true);
    }

    public DefaultWebFragment setUrl(String url, boolean javaScript) {
        // Fills in zoom off and DOM storage on; the one-argument setUrl above also turns
        // JavaScript on.
        return setUrl(url, javaScript, false, true);
    }

    /**
     * Only stores values, which take effect when onCreateView builds the WebView; calling this
     * afterwards changes neither the settings nor the loaded page.
     */
    public DefaultWebFragment setUrl(String url, boolean javaScript, boolean zoom, boolean domStorage) {
        this.mainUrl = url;
        this.javaScript = javaScript;
        this.zoom = zoom;
        this.domStorage = domStorage;
        return this;
    }

    /**
     * @param outside links to other pages go to listener.interceptUrl instead of being followed
     * @param report  load errors and the user's refreshes are reported to listener
     */
    public DefaultWebFragment setOutside(boolean outside, OnNetListener listener, boolean report) {
        // Unlike the setUrl values, these are read each time an event arrives, so they still take
        // effect after the view exists.
        this.outside = outside;
        this.netListener = listener;
        this.report = report;
        return this;
    }

    /**
     * Read on every history update, so it can be set or replaced at any time.
     */
    public void setOnSpecialListener(OnSpecialListener listener) {
        this.specialListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_default, container, false);
        refresh = (TextView) rootView.findViewById(R.id.fragment_default_refresh);
        refresh.setOnClickListener(this);
        web = (WebView) rootView.findViewById(R.id.fragment_default_web);
        WebSettings settings = web.getSettings();
        settings.setJavaScriptEnabled(javaScript);
        settings.setBuiltInZoomControls(zoom);
        settings.setDomStorageEnabled(domStorage);
        web.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels the WebView's own navigation; with outside off or no
                // listener, false lets the page follow the link itself.
                if (outside && netListener != null) {
                    netListener.interceptUrl(url);
                    return true;
                }
                return false;
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                if (specialListener != null) {
                    // Each listener resets what it hides on other pages, so the one that this page
                    // concerns is told last: category before alipay on a payment page.
                    boolean payment = url != null && url.contains("alipay");
                    // For a URL containing the payment marker the calls run special, category,
                    // alipay; for any other URL, including null, they run special, alipay,
                    // category.
                    specialListener.special(url);
                    if (!payment)
                        specialListener.alipay(url);
                    specialListener.category(url);
                    if (payment)
                        specialListener.alipay(url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The error state is shown whether or not report is on, and before the listener
                // hears of it.
                networkWrong(description);
                if (report && netListener != null) {
                    netListener.onReceivedError();
                }
            }
        });
        web.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback,
                                             FileChooserParams params) {
                // The callback is kept for onActivityResult; returning true tells the WebView the
                // request was taken, so the callback must be answered later.
                filePathCallback = callback;
                // createIntent builds the picker intent from the page's file-input parameters.
                startActivityForResult(params.createIntent(), REQUESTCODE_FILE_CHOOSER);
                return true;
            }
        });
        // Loads only after both clients are attached, so the first page's events reach them.
        web.loadUrl(mainUrl);
        // An error reported before the view existed only set wrong; it is replayed here with no
        // description, so the refresh text keeps its layout text.
        if (wrong) {
            networkWrong(null);
        }
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, or a result with no pending callback, are ignored.
        if (requestCode == REQUESTCODE_FILE_CHOOSER && filePathCallback != null) {
            Uri picked = data == null ? null : data.getData();
            // A cancelled or empty pick is answered with null, so the page's request is still
            // closed out.
            filePathCallback.onReceiveValue(resultCode == Activity.RESULT_OK && picked != null
                    ? new Uri[]{picked} : null);
            filePathCallback = null;
        }
    }

    /**
     * Shows the error state, whose control reloads the page; description, when given, is shown on it.
     */
    public void networkWrong(String description) {
        // Set even without a view, so onCreateView can replay the error state later.
        wrong = true;
        if (web != null) {
            web.setVisibility(View.GONE);
            refresh.setVisibility(View.VISIBLE);
            if (description != null) {
                refresh.setText(description);
            }
        }
    }

    public void reload() {
        // Clearing wrong stops a view created later from coming up in the error state.
        wrong = false;
        if (web != null) {
            refresh.setVisibility(View.GONE);
            web.setVisibility(View.VISIBLE);
            web.reload();
        }
    }

    @Override
    public void onClick(View v) {
        // reload runs before refreshing is reported, so the listener is told after the page has
        // already begun reloading.
        reload();
        if (report && netListener != null) {
            netListener.refreshing();
        }
    }

    public String getUrl() {
        // null until onCreateView has run.
        return web != null ? web.getUrl() : null;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public void loadUrl(String url) {
        // Must be called only after onCreateView, as must goBack: both use web without the null
        // check the neighbouring methods have.
        web.loadUrl(url);
    }

    public boolean canGoBack() {
        // false before the view exists.
        return web != null && web.canGoBack();
    }

    public void goBack() {
        web.goBack();
    }

    public void clearHistory() {
        if (web != null) {
            web.clearHistory();
        }
    }

    public void clearCache() {
        if (web != null) {
            // true also removes the cached files on disk, not only those in memory.
            web.clearCache(true);
        }
    }

    /**
     * Receives intercepted links, load errors and refresh taps; the last two arrive only when
     * setOutside's report flag is on.
     */
    public interface OnNetListener {
        void interceptUrl(String url);

        void onReceivedError();

        void refreshing();
    }

    /**
     * The three hooks are called on each history update in the order doUpdateVisitedHistory
     * chooses.
     */
    public interface OnSpecialListener {
        void special(String url);

        void alipay(String url);

        void category(String url);
    }
}
