package com.telnelio.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.telnelio.listener.ImgDownloadCallBack;
import com.telnelio.storage.FileUtil;
import com.telnelio.tools.Maths;

import java.io.IOException;

/**
 * Loads the image at strings[0] through the file strings[2] of group strings[1] (see FileUtil),
 * downloading it only when that file is missing, and returns it decoded to about width x height;
 * null on failure.
 */
public class DynamicImgDownloadTask extends AsyncTask<String, Integer, Bitmap> {
    private Context context;
    private int width;
    private int height;
    private ImgDownloadCallBack listener;

    public DynamicImgDownloadTask(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
    }

    public DynamicImgDownloadTask setDownloadCallBack(ImgDownloadCallBack listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected Bitmap doInBackground(String... strings) {
        FileUtil file = new FileUtil(context, strings[1], strings[2]);
        try {
            if (!file.exists())
                AppLocalDownloadTask.download(strings[0], file);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // exists() and openFileOutput() fall back to the private files when external storage fails
        String path = file.isFromlocal() ? context.getFileStreamPath(file.getName()).getPath()
                : file.getPath();
        return Maths.compressBitmapFromFile(path, width, height, true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null)
            listener.onPreExecute();
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if (listener != null)
            listener.onPostExecute(bitmap);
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
