/*
 * Checks on a background thread whether the installed app is current, and passes the verdict to an
 * optional CheckCallBack through onPostExecute. doInBackground streams a small XML document from a
 * URL through an XmlPullParser and keeps the text of the version and url elements. It then
 * compares the version with the installed versionName and returns the sentinel "equal" or the url.
 * Network, parse and package-lookup failures all become a null result, and the stream is closed on
 * every path that opened it.
 */
package com.telnelio.asynctask;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Xml;

import com.telnelio.listener.CheckCallBack;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the version_info.xml at strings[0], which holds a version and the url of its APK.
 * Returns "equal" when the version is the app's own versionName, else the url; null when the check
 * fails.
 */
public class CheckAppTask extends AsyncTask<String, Integer, String> {
    private Context context;
    private CheckCallBack listener;

    public CheckAppTask(Context context) {
        this.context = context;
    }

    public CheckAppTask setCheckCallBack(CheckCallBack listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected String doInBackground(String... strings) {
        XmlPullParser parser = Xml.newPullParser();
        InputStream is = null;

        try {
            URLConnection con = new URL(strings[0]).openConnection();
            con.connect();
            is = con.getInputStream();
            // The encoding is given explicitly rather than taken from the response.
            parser.setInput(is, "utf-8");

            String version = null;
            String url = null;
            // A later occurrence of a tag overwrites an earlier one, and a missing tag leaves its
            // value null.
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    // Tags other than version and url are passed over; nextText reads the
                    // element's text and leaves the parser on its end tag.
                    switch (parser.getName()) {
                        case "version":
                            version = parser.nextText();
                            break;
                        case "url":
                            url = parser.nextText();
                            break;
                    }
                }
            }

            // Looks up this package's own versionName; NameNotFoundException is caught below with
            // the other failures.
            String own = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            // Worked example: installed "1.0" against document version "1.0" gives "equal";
            // installed "0.9" gives the url, which is null if the document had no url element. A
            // missing version tag makes equals false, so the url is returned.
            return own.equals(version) ? "equal" : url;
        } catch (IOException
                | XmlPullParserException
                | PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // null means the check itself failed, which is distinct from both "equal" and a url.
            return null;
        } finally {
            // Runs on success and on failure; is is still null when the connection failed before a
            // stream was obtained.
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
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
