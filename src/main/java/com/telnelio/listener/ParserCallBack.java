/*
 * Four-hook listener whose progress hook takes arbitrary objects and whose final hook reports a
 * Boolean outcome.
 */
package com.telnelio.listener;

public interface ParserCallBack {
	abstract void onPreExecute();
	abstract void onProgressUpdate(Object... obj);
	abstract void onCancelled();
	abstract void onPostExecute(Boolean res);
}
