/*
 * Splash screen that runs the intro once, then shows a downloaded loading image and checks for an
 * app update before starting MainActivity. On first run the intro starts for a result and
 * onActivityResult records it; otherwise initViews runs at once. Control then chains through
 * callbacks: load() downloads the image, the download callback shows it and starts the update
 * check, and the check callback either offers a download or schedules MainActivity after a delay.
 * Any network failure stops the chain and shows a refresh button that restarts load().
 */
package com.telnelio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.telnelio.asynctask.AppLocalDownloadTask;
import com.telnelio.asynctask.CheckAppTask;
import com.telnelio.listener.CheckCallBack;
import com.telnelio.listener.DownloadCallBack;
import com.telnelio.tools.Config;
import com.telnelio.tools.Maths;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class LoadingActivity extends Activity implements View.OnClickListener {
    /**
     * Request code of the intro; onActivityResult matches it to clear the first-run flag.
     */
    private static final int REQUESTCODE_INTRODUCTION = 0;
    /**
     * Delay before MainActivity opens, in milliseconds: 5000 is five seconds.
     */
    private static final long DELAY_MILLIS = 5000;
    private static final String LOADING_IMG = "http://images.example/loading.jpg";
    private static final String CHECK_UPDATE_URL = "https://update.example/allimg/version_info.xml";
    /**
     * The same runnable instance is always posted, so onDestroy can remove any pending start of
     * MainActivity.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            startActivity(new Intent(LoadingActivity.this, MainActivity.class));
            finish();
        }
    };
    /**
     * The progress bar layout, assigned in initViews; the update callbacks use it and only start
     * from load(), which runs after it is set.
     */
    private View view;

    private DownloadCallBack dldcbk = new DownloadCallBack() {

        @Override
        public void onPreExecute() {

        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }

        @Override
        public void onPostExecute(String result) {
            // A null result means the image download failed, so the update check is skipped and
            // the refresh button appears.
            if (result == null) {
                networkWrong();
            } else {
                FileInputStream fin = null;
                try {
                    // The result is a file name in the app's private storage, opened with
                    // openFileInput.
                    fin = openFileInput(result);
                    ((ImageView) findViewById(R.id.activity_loading_img))
                            .setImageBitmap(Maths
                                    .compressBitmapFromStream(fin, 540, 960,
                                            false));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (fin != null) {
                        try {
                            fin.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The update check starts only after the image step, whether or not the image
                // could be shown.
                new CheckAppTask(LoadingActivity.this).setCheckCallBack(ccbk)
                        .execute(CHECK_UPDATE_URL);
            }
        }

        @Override
        public void onCancelled() {

        }
    };
    private CheckCallBack ccbk = new CheckCallBack() {

        @Override
        public void onPreExecute() {
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onProgressUpdate(Integer... values) {

        }

        @Override
        public void onPostExecute(final String result) {
            view.setVisibility(View.GONE);
            if (result != null) {
                // The string "equal" means no update. Any other non-null result is taken as the
                // download URL of the new package.
                if (!result.equals("equal")) {
                    AlertDialog dialog = new AlertDialog.Builder(
                            LoadingActivity.this).setTitle("提示")
                            .setMessage("亲，有新版本哦!").setCancelable(false)
                            .setPositiveButton("下载", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(result));
                                    request.setMimeType("application/vnd.android.package-archive");
                                    // The package is saved under the public Downloads directory
                                    // with its mime type set so it can be installed.
                                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "nzzy/nzzy.apk");
                                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                    request.allowScanningByMediaScanner();
                                    long reference = dm.enqueue(request);
                                    // The download id is saved so UpdateReceiver can match it to
                                    // the completion broadcast.
                                    getSharedPreferences(Config.PREF_NAME, MODE_PRIVATE).edit().putLong(Config.PREF_DOWNLOAD_ID, reference).commit();
                                    // Whichever button is pressed, MainActivity still opens after
                                    // the delay.
                                    handler.postDelayed(runnable, DELAY_MILLIS);
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.postDelayed(runnable, DELAY_MILLIS);
                        }
                    }).create();
                    dialog.show();
                } else {
                    handler.postDelayed(runnable, DELAY_MILLIS);
                }
            } else {
                // A failed check schedules no navigation, so the user must tap refresh to try
                // again.
                networkWrong();
            }
        }

        @Override
        public void onCancelled() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default of true means a fresh install always sees the intro first.
        if (getSharedPreferences(Config.PREF_NAME, MODE_PRIVATE).getBoolean(
                Config.PREF_FIRST_TIME, true)) {
            startActivityForResult(new Intent(this, IntroActivity.class),
                    REQUESTCODE_INTRODUCTION);
        } else {
            initViews();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUESTCODE_INTRODUCTION:
                // The flag is cleared whatever result the intro returned, so it is shown only
                // once.
                getSharedPreferences(Config.PREF_NAME, MODE_PRIVATE).edit()
                        .putBoolean(Config.PREF_FIRST_TIME, false).commit();
                initViews();
                break;
        }
    }

    private void initViews() {
        // The layout is set only here, so while the intro runs this activity has no views yet.
        setContentView(R.layout.activity_loading);
        view = findViewById(R.id.activity_loading_barLayout);
        findViewById(R.id.activity_loading_refresh).setOnClickListener(this);
        load();
    }

    private void load() {
        // The refresh button is hidden at the start of each attempt and shown again only by
        // networkWrong().
        findViewById(R.id.activity_loading_refresh).setVisibility(View.GONE);
        if (Maths.isNetworkAvailable(getApplicationContext())) {
            new AppLocalDownloadTask(this).setDownloadCallBack(dldcbk).execute(
                    LOADING_IMG, Config.LOADING_IMG);
        } else {
            networkWrong();
        }
    }

    /**
     * Shows the refresh button and removes the loading image.
     */
    private void networkWrong() {
        findViewById(R.id.activity_loading_refresh).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.activity_loading_img))
                .setImageBitmap(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending start so MainActivity does not open after this screen is destroyed.
        handler.removeCallbacks(runnable);
        ImageView img = (ImageView) findViewById(R.id.activity_loading_img);
        if (img != null)// 引导页显示时布局还未设置
            img.setImageBitmap(null);
        System.gc();
    }

    @Override
    public void onClick(View v) {
        // Only the refresh button has this listener, so any click here retries the load.
        load();
    }
}
