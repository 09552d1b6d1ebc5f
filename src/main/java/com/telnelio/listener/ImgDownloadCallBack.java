/*
 * Four-hook listener like the others, but its final hook delivers a decoded Bitmap rather than a
 * string.
 */
package com.telnelio.listener;

import android.graphics.Bitmap;

public interface ImgDownloadCallBack {
	abstract void onPreExecute();
	abstract void onProgressUpdate(Integer... progress);
	abstract void onCancelled();
	abstract void onPostExecute(Bitmap img);
}
