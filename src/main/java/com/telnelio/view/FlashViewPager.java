/*
 * Pages like a ViewPager but takes every touch from its children and reports a tap through
 * OnSingleTouchListener. onTouchEvent records each event's point in cur and the ACTION_DOWN point
 * in down. On ACTION_UP it calls the listener when the two points match exactly.
 */
package com.telnelio.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * FlashViewPager. <br/>
 * 拦截所有触摸事件，触屏释放时若没有发生位移则回调 OnSingleTouchListener。
 */
public class FlashViewPager extends ViewPager {
	private PointF cur = new PointF();
	private PointF down = new PointF();
	private OnSingleTouchListener listener;

	public FlashViewPager(Context context) {
		super(context);
	}

	public FlashViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true for every event means child views never receive touches.
		return true;
	}

	public boolean performClick() {
		return super.performClick();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.cur.x = event.getX();
		this.cur.y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.down.x = event.getX();
			this.down.y = event.getY();
			// Asks ancestors not to intercept the rest of this gesture.
			this.getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP: {
			if (this.listener != null) {
				// Exact float comparison: a release even a fraction of a pixel from the press
				// fires nothing.
				if (this.down.equals(this.cur.x, this.cur.y))
					this.listener.onSingleTouch();
			}
			break;
		}
		case MotionEvent.ACTION_MOVE:
			this.getParent().requestDisallowInterceptTouchEvent(true);
			break;
		}
		// Runs for every action, so ViewPager still pages.
		return super.onTouchEvent(event);
	}

	public interface OnSingleTouchListener {
		/**
		 * 触屏释放后，本 view 坐标系内没有发生位移时的回调
		 */
		public void onSingleTouch();
	}
}
