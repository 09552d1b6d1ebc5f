/*
 * Downloads an XML feed from the URL given as the first execute argument and walks it with a pull
 * parser off the main thread. Each pic element becomes a Pic that is handed to progress updates
 * one at a time. The lifecycle callbacks that AsyncTask runs on the main thread are forwarded to
 * an optional ParserCallBack. A caller sets the listener before execute, then gets each Pic
 * through onProgressUpdate and the overall success flag through onPostExecute.
 */
package com.telnelio.asynctask;

import android.os.AsyncTask;
import android.util.Xml;

import com.telnelio.listener.ParserCallBack;
import com.telnelio.model.Pic;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlUriParserTask extends AsyncTask<String,Object,Boolean> {
    private ParserCallBack listener;

    /**
     * Returns this so the call can be chained, e.g. new
     * XmlUriParserTask().setParserCallBack(cb).execute(url); while no listener is set, the
     * forwarded callbacks do nothing.
     */
    public XmlUriParserTask setParserCallBack(ParserCallBack listener){
        this.listener = listener;
        return this;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        XmlPullParser parser = Xml.newPullParser();
        InputStream is = null;

        try {
            URL url = new URL(strings[0]);
            URLConnection con = url.openConnection();
            con.connect();
            is = con.getInputStream();
            parser.setInput(is,"utf-8");

            // toptime and bottomtime persist across pic elements: each new Pic is stamped with the
            // values read so far, so these tags must come before the pic elements they apply to.
            Pic pic = null;
            String toptime = null;
            String bottomtime = null;
            while (parser.getEventType()!= XmlPullParser.END_DOCUMENT){
                String node = parser.getName();
                switch (parser.getEventType()){
                    case XmlPullParser.START_TAG:
                        // Each nextText call leaves the parser on the matching END_TAG, so the
                        // parser.next at the bottom of the loop steps past it and those END_TAGs
                        // never reach the END_TAG branch; pic has no nextText call, which is why
                        // its END_TAG still arrives there.
                        switch (node){
                            case "pic":
                                pic = new Pic();
                                pic.setToptime(toptime);
                                pic.setBottomtime(bottomtime);
                                break;
                            case "style":
                                if (pic!=null)
                                    pic.setStyle(parser.nextText());
                                break;
                            case "name":
                                if (pic!=null)
                                    pic.setName(parser.nextText());
                                break;
                            case "picurl":
                                if (pic!=null)
                                    pic.setPicurl(parser.nextText());
                                break;
                            case "linkurl":
                                if (pic!=null)
                                    pic.setLinkurl(parser.nextText());
                                break;
                            case "pos":
                                if (pic!=null)
                                    pic.setPos(Integer.valueOf(parser.nextText()));
                                break;
                            case "toptime":
                                // Every dash is removed, so a value such as 12-34 is stored as
                                // 1234.
                                toptime = parser.nextText().replaceAll("-","");
                                break;
                            case "bottomtime":
                                bottomtime = parser.nextText().replaceAll("-","");
                                break;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (node.equals("pic")){
                            // Fires on each closing pic tag, so the listener receives the objects
                            // one by one in document order, all before onPostExecute.
                            publishProgress(pic);
                        }
                        break;
                }
                parser.next();
            }

            return Boolean.TRUE;
        }
        catch (NullPointerException
                | IOException
                | XmlPullParserException e){
            e.printStackTrace();
            // Network, parse and null-pointer failures end the task with FALSE, which reaches the
            // listener through onPostExecute.
            return Boolean.FALSE;
        }
        finally {
            // Runs on both the success and the failure path; is stays null when the connection
            // fails before the stream opens, and then nothing is closed.
            try {
                if (is!=null)
                    is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener!=null)
            listener.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (listener!=null)
            listener.onPostExecute(aBoolean);
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
        if (listener!=null)
            listener.onProgressUpdate(values);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (listener!=null)
            listener.onCancelled();
    }
}
