/*
 * Computes an integer subsampling factor from an image's bounds and a requested size, and uses it
 * for two-pass decoding from a file path or a stream. The first pass reads only the dimensions;
 * the second decodes pixels with inSampleSize set. Without compress, images decode at full size in
 * a single pass. isNetworkAvailable separately reports whether any network is connected.
 */
package com.telnelio.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Maths {

	//根据目标大小和图片大小计算压缩比例
	public static int calInSampleSize(BitmapFactory.Options options, int reqW, int reqH){
		// Uses the smaller of the rounded height and width ratios. Example: a 4000x3000 image with
		// a 1000x1000 request gives wr 4 and hr 3, so the result is 3; it stays 1 when both sides
		// fit.
		int rw = options.outWidth;
		int rh = options.outHeight;
		int inSampleSize = 1;
		
		// When only one side is larger, the other ratio can round to 0 (1200x400 against 1000x1000
		// gives hr 0), and BitmapFactory treats values below 1 as 1.
		if(rh > reqH || rw > reqW){
			final int hr = Math.round((float)rh/reqH);
			final int wr = Math.round((float)rw/reqW);
			inSampleSize = hr > wr ? wr : hr;
		}
		
		return inSampleSize;
	}
	
	public static Bitmap compressBitmapFromFile(String path, int reqWidth, int reqHeight, boolean compress){
		BitmapFactory.Options options = new BitmapFactory.Options();
		
		if(compress){
			// This bounds-only pass fills outWidth and outHeight without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			
			options.inJustDecodeBounds = false;
			options.inSampleSize = calInSampleSize(options, reqWidth, reqHeight);
		}
		
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap compressBitmapFromStream(InputStream is, int reqWidth, int reqHeight, boolean compress){
		BitmapFactory.Options options = new BitmapFactory.Options();
		
		if(compress){
			// The bounds pass reads the stream too, so it is read again from the mark.
			if(!is.markSupported())
				is = new BufferedInputStream(is);
			// The largest read limit lets reset work no matter how many bytes the bounds pass
			// consumed; the buffer can grow to hold the whole encoded image.
			is.mark(Integer.MAX_VALUE);
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, options);
			try {
				is.reset();
			} catch (IOException e) {
				// If the stream cannot be rewound, null is returned instead of decoding.
				return null;
			}
			
			options.inJustDecodeBounds = false;
			options.inSampleSize = calInSampleSize(options, reqWidth, reqHeight);
		}

		return BitmapFactory.decodeStream(is, null, options);
	}
	
	/**
	 * Returns true at the first NetworkInfo whose state is CONNECTED; returns false when the
	 * service is missing or no networks are listed.
	 */
	public static boolean isNetworkAvailable(Context context){
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if(cm != null){
			NetworkInfo[] ni = cm.getAllNetworkInfo();
			if(ni != null && ni.length > 0){
				for (NetworkInfo networkInfo : ni) {
					if(networkInfo.getState() == NetworkInfo.State.CONNECTED){
						return true;
					}
				}
			}
		}
		return false;
	}
}
