/*
 * Fetches a URL into an app-private file on a background thread and relays the task's lifecycle to
 * an optional DownloadCallBack. doInBackground passes its two string arguments to the static
 * download method, which DynamicImgDownloadTask also calls directly. Any IOException becomes a
 * null result for onPostExecute. Each hook checks the listener for null, so the task may run
 * without one, but it must be set before execute for onPreExecute to reach it.
 */
package com.telnelio.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.telnelio.listener.DownloadCallBack;
import com.telnelio.storage.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads the URL at strings[0] into the app's private file strings[1]. Returns that file name,
 * or null when the download fails.
 */
public class AppLocalDownloadTask extends AsyncTask<String, Integer, String> {
    private Context context;
    private DownloadCallBack listener;

    public AppLocalDownloadTask(Context context) {
        this.context = context;
    }

    public AppLocalDownloadTask setDownloadCallBack(DownloadCallBack listener) {
        this.listener = listener;
        // Returns this so the setter can be chained onto the constructor before execute.
        return this;
    }

    /**
     * Writes what the URL answers into file. The response is opened first, so a failed request
     * leaves no file behind.
     */
    static void download(String url, FileUtil file) throws IOException {
        URLConnection con = new URL(url).openConnection();
        con.connect();
        InputStream is = con.getInputStream();
        OutputStream os = null;
        try {
            os = file.openFileOutput();
            file.write(is, os);
        } finally {
            is.close();
            // os stays null when openFileOutput itself throws, so only a stream that was actually
            // opened is closed.
            if (os != null)
                os.close();
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            download(strings[0], new FileUtil(context, strings[1]));
            // The second argument is returned as the success value, so a non-null result means the
            // bytes reached that file.
            return strings[1];
        } catch (IOException e) {
            e.printStackTrace();
            // null is the only failure signal onPostExecute receives; the stack trace is only
            // printed.
            return null;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Each lifecycle hook forwards to the listener only when one was set.
        if (listener != null)
            listener.onPreExecute();
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (listener != null)
            listener.onPostExecute(s);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (listener != null)
            listener.onProgressUpdate(values);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (listener != null)
            listener.onCancelled();
    }
}
