package com.telnelio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.telnelio.R;

/**
 * Slide pager.<br>
 * 可设置是否允许滑动的翻页控件
 */
public class TagPager extends ViewPager {

	private boolean isScroll;// 是否可滑动

	public TagPager(Context context) {
		super(context);
	}

	public TagPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.tagpager);
		this.isScroll = a.getBoolean(R.styleable.tagpager_scroll, false);
		a.recycle();
	}

	public void setScroll(boolean scroll) {
		this.isScroll = scroll;
	}

	public boolean enableScroll() {
		return isScroll;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean r = false;

		if (this.isScroll) {
			r = super.onTouchEvent(ev);
		} else {
			// With scrolling off, only ACTION_UP is acted on, as a click; ACTION_DOWN is
			// reported consumed so that the rest of the gesture, ACTION_UP with it, is delivered.
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				r = true;
				break;
			case MotionEvent.ACTION_UP:
				this.performClick();
				break;
			default:
				break;
			}
		}
		return r;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With scrolling off this never intercepts, leaving touches to the children; super is not
		// consulted.
		return this.isScroll && (super.onInterceptTouchEvent(ev));
	}
}
