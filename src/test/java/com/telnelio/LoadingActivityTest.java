/*
 * Tests the splash screen's flow against the stub server. It covers the first-run intro, the
 * downloaded splash image, the refresh control on missing network or failed requests, the update
 * dialog when the installed version differs, and the installer started when the enqueued update
 * finishes. Helpers mark a later launch in the prefs, shift the installed versionName, and check
 * that the main screen arrives five seconds after the splash. One test also exercises FileUtil and
 * Maths directly.
 */
package com.telnelio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.telnelio.storage.FileUtil;
import com.telnelio.tools.Maths;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class LoadingActivityTest extends AppHarness {
    /**
     * Set by updateDialog, so the test that called it can still reach the activity.
     */
    private LoadingActivity loading;

    private static boolean showsImage(Activity loading) {
        Drawable image = ((ImageView) loading.findViewById(R.id.activity_loading_img)).getDrawable();
        // A BitmapDrawable with no bitmap counts as no image.
        return image != null && ((BitmapDrawable) image).getBitmap() != null;
    }

    private static View refresh(Activity loading) {
        return loading.findViewById(R.id.activity_loading_refresh);
    }

    private LoadingActivity laterLaunch() {
        // first_time false means the splash starts no intro and goes straight to its checks.
        prefs().edit().putBoolean("first_time", false).commit();
        return launch(LoadingActivity.class, null);
    }

    private void assertMainAfterFiveSeconds(Activity loading) throws Exception {
        // Nothing has started at 4.9 s, and 100 ms later the main screen has, which pins the delay
        // to that 100 ms window.
        idle(4900);
        assertNull(shadowOf(loading).peekNextStartedActivity());
        idle(100);
        // follow takes the started intent off the queue and launches it.
        assertTrue(follow(loading) instanceof MainActivity);
        assertTrue(loading.isFinishing());
    }

    /** Launches the splash with the app's version differing from the server's; the dialog shown. */
    private AlertDialog updateDialog() {
        Context app = RuntimeEnvironment.getApplication();
        // Sets the installed versionName to 0.9 so that it differs from the served version and the
        // check returns the APK url.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        loading = laterLaunch();
        // The dialog Robolectric recorded most recently, which is the update prompt.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void firstRunSwipesThroughIntroThenSplashGoesOn() throws Exception {
        LoadingActivity loading = launch(LoadingActivity.class, null);
        // On a first run the splash starts the intro for a result; the same intent is used later
        // to return that result.
        Intent intent = shadowOf(loading).getNextStartedActivityForResult().intent;
        IntroActivity intro = launch(IntroActivity.class, intent);
        ViewPager pager = (ViewPager) intro.findViewById(R.id.activity_intro_pagers);
        assertEquals(3, pager.getAdapter().getCount());
        // Before each of the three swipes the intro is still open; after the third it has
        // finished.
        for (int page = 0; page < 3; page++) {
            assertFalse(intro.isFinishing());
            Start.swipeLeft(pager);
        }
        assertTrue(intro.isFinishing());
        // Returns the intro's result to the splash, which then records that the first run is over
        // and shows its image.
        shadowOf(loading).receiveResult(intent, shadowOf(intro).getResultCode(), null);
        idle(0);
        assertFalse(prefs().getBoolean("first_time", true));
        assertTrue(showsImage(loading));

        // A second launch, with first_time now false, asks for no intro.
        assertNull(shadowOf(laterLaunch()).getNextStartedActivityForResult());
    }

    @Test
    public void splashShowsDownloadedImageThenMainScreen() throws Exception {
        LoadingActivity loading = laterLaunch();
        // The image is saved as loading.jpg among the app's private files.
        assertTrue(new File(loading.getFilesDir(), "loading.jpg").isFile());
        assertTrue(showsImage(loading));
        assertEquals(View.GONE, refresh(loading).getVisibility());
        assertMainAfterFiveSeconds(loading);
    }

    @Test
    public void withoutNetworkTheRefreshControlShows() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every known network is marked disconnected, so no connectivity check finds one.
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(cm).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, info.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
        }
        LoadingActivity loading = laterLaunch();
        assertEquals(View.VISIBLE, refresh(loading).getVisibility());
        // The image file is never written.
        assertFalse(new File(loading.getFilesDir(), "loading.jpg").exists());
    }

    @Test
    public void failedDownloadShowsRefreshAndATapTriesAgain() throws Exception {
        // Stopping the server before launch makes the download fail.
        server.stop();
        LoadingActivity loading = laterLaunch();
        assertEquals(View.VISIBLE, refresh(loading).getVisibility());
        assertFalse(showsImage(loading));

        // A fresh server with all the stubs lets the retry tap succeed.
        serve(STUBS);
        refresh(loading).performClick();
        idle(0);
        assertEquals(View.GONE, refresh(loading).getVisibility());
        assertTrue(showsImage(loading));
    }

    @Test
    public void failedCheckShowsRefreshAndStays() throws Exception {
        // Only the image is served, so the download succeeds while the version check fails: the
        // refresh control shows, no dialog opens and no screen follows even after 6 s.
        serve(only("loading.jpg"));
        LoadingActivity loading = laterLaunch();
        assertEquals(View.VISIBLE, refresh(loading).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        idle(6000);
        assertNull(shadowOf(loading).peekNextStartedActivity());
    }

    @Test
    public void newVersionDownloadEnqueuesTheApkAndGoesOn() throws Exception {
        AlertDialog dialog = updateDialog();
        assertTrue(dialog.isShowing());
        // The positive button enqueues the APK with DownloadManager and stores the request id
        // under download_id.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        long id = prefs().getLong("download_id", -1);
        DownloadManager.Request request = shadowOf((DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
        // The enqueued URI is the one that the served version document named.
        assertEquals("https://update.example/allimg/nzzy.apk", shadowOf(request).getUri().toString());
        // served lists the URLs that were requested, which confirms the version check was fetched
        // as well.
        assertTrue(server.served().contains("https://update.example/allimg/version_info.xml"));
        assertMainAfterFiveSeconds(loading);
    }

    @Test
    public void newVersionCancelGoesOnWithoutDownload() throws Exception {
        AlertDialog dialog = updateDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // -1 is the default value, so no download id was stored.
        assertEquals(-1, prefs().getLong("download_id", -1));
        assertMainAfterFiveSeconds(loading);
    }

    @Test
    public void fileCopiesIntoTheGivenStreamAndStreamImagesDecodeScaled() throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // write copies every byte, in order, into the stream it is handed.
        new FileUtil(RuntimeEnvironment.getApplication(), "copy").write(new ByteArrayInputStream(new byte[] {1, 2, 3}), os);
        assertArrayEquals(new byte[] {1, 2, 3}, os.toByteArray());
        try (FileInputStream image = new FileInputStream(new File(STUBS, "loading.jpg"))) {
            // Asking for 270 x 480 gives a bitmap 270 pixels wide.
            assertEquals(270, Maths.compressBitmapFromStream(image, 270, 480, true).getWidth());
        }
    }

    @Test
    public void destroyedWhileTheIntroShows() {
        // Destroying the splash right after setup, while it still waits for the intro's result,
        // must not throw.
        Robolectric.buildActivity(LoadingActivity.class).setup().destroy();
    }

    @Test
    public void downloadCompleteWithStoredIdStartsInstaller() {
        Context app = RuntimeEnvironment.getApplication();
        // The request is enqueued with the shadow DownloadManager so that a real id exists to
        // store.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("https://update.example/allimg/nzzy.apk"));
        long id = ((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        prefs().edit().putLong("download_id", id).commit();
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The status is successful, so the only reason no installer starts next is the mismatched
        // id.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // id + 1 is not the stored id, so no installer starts.
        app.sendBroadcast(complete.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        idle(0);
        assertNull(shadowOf((android.app.Application) app).getNextStartedActivity());
        shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
        // This broadcast carries the stored id, but the download has failed, so nothing starts
        // here either.
        app.sendBroadcast(complete.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle(0);
        assertNull(shadowOf((android.app.Application) app).getNextStartedActivity());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The intent still carries the stored id from the previous putExtra, and the status is now
        // successful.
        app.sendBroadcast(complete);
        idle(0);
        Intent install = shadowOf((android.app.Application) app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertNotNull(install.getData());
        // The installer is requested by ACTION_VIEW with the APK MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
