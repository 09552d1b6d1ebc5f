/*
 * Same four-hook listener shape as CheckCallBack, also ending with a string result.
 */
package com.telnelio.listener;

public interface DownloadCallBack {
	abstract void onPreExecute();
	abstract void onProgressUpdate(Integer... progress);
	abstract void onCancelled();
	abstract void onPostExecute(String msg);
}
