/*
 * Listener with four hooks matching AsyncTask stages: start, integer progress, cancellation and a
 * string result.
 */
package com.telnelio.listener;

public interface CheckCallBack {
	abstract void onPreExecute();
	abstract void onProgressUpdate(Integer... progress);
	abstract void onCancelled();
	abstract void onPostExecute(String msg);
}
