package com.telnelio.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

/**
 * A DynamicImgDownloadTask that sets the loaded image on the ImageView it was given.
 */
public class StaticImgDownloadTask extends DynamicImgDownloadTask {
    private View view;

    public StaticImgDownloadTask(Context context, View view, int width, int height) {
        super(context, width, height);
        this.view = view;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if (bitmap != null)
            ((ImageView) view).setImageBitmap(bitmap);
    }
}
