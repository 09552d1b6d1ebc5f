package com.telnelio;

import android.app.Application;
import android.graphics.Typeface;
import android.os.Environment;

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
        long pretime = getSharedPreferences("nzzy", MODE_PRIVATE).getLong("update_time", 0);
        long nowtime = System.currentTimeMillis();
        long time = pretime;
        Date date = new Date(time);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_MONTH, 30);
        if (c.getTime().getTime() <= nowtime) {
            getSharedPreferences("nzzy", MODE_PRIVATE).edit().putLong("update_time", nowtime).commit();
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        File file = new File(Environment
                                .getExternalStorageDirectory().getPath()
                                + File.separator + "nzzy/cache");
                        if (file.exists()) {
                            File[] files = file.listFiles();
                            if (files != null) {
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
