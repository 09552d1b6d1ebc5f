/*
 * Application object that loads one shared typeface at startup, which DetailActivity reads through
 * getTtf(). On each launch it also checks a saved time and, once 30 days have passed since the
 * last clear, deletes the files in a cache directory on external storage on a background thread.
 */
package com.telnelio;

import android.app.Application;
import android.graphics.Typeface;
import android.os.Environment;

import com.telnelio.tools.Config;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class NzzyApp extends Application {
    private Typeface ttf;

    public Typeface getTtf() {
        return ttf;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ttf = Typeface.createFromAsset(getResources().getAssets(), "fonts/wryh.ttf");
        clearTime();
    }

    private void clearTime(){
        // A missing time reads as 0, so on first launch the clear is always due.
        long pretime = getSharedPreferences(Config.PREF_NAME, MODE_PRIVATE).getLong(Config.PREF_UPDATE_TIME, 0);
        long nowtime = System.currentTimeMillis();
        long time = pretime;
        Date date = new Date(time);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Due when the stored time T plus 30 calendar days is at or before now.
        c.add(Calendar.DAY_OF_MONTH, 30);
        if (c.getTime().getTime() <= nowtime) {
            // The time is saved before the deletion starts, so the next clear waits another 30
            // days even if the thread fails.
            getSharedPreferences(Config.PREF_NAME, MODE_PRIVATE).edit().putLong(Config.PREF_UPDATE_TIME, nowtime).commit();
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // Deletion runs off the main thread so startup does not wait on file input and
                // output.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        File file = new File(Environment
                                .getExternalStorageDirectory().getPath()
                                + File.separator + Config.SD_CACHE_HOME);
                        if (file.exists()) {
                            File[] files = file.listFiles();
                            if (files != null) {
                                // Only direct children are deleted; File.delete does not remove a
                                // directory that still has content.
                                for (File f : files) {
                                    f.delete();
                                }
                            }
                        }
                    }
                }).start();
            }
        }
    }

}
