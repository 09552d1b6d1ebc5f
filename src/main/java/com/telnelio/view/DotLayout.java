/*
 * Builds a row of dot ImageViews, one for each unit of amount, and marks one of them selected.
 * Each constructor calls add(), which calls redraw() unless the view is in the layout editor.
 * redraw() appends dots up to amount and selects the stored index, and setSelectPosition() then
 * moves that selection between existing dots.
 */
package com.telnelio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telnelio.R;

/**
 * Dot layout.<br/>
 * 各个状态点的布局
 */
public class DotLayout extends LinearLayout {

	/**
	 * Only the two-argument constructor reads this from the dotlayout_amount attribute; the
	 * three-argument one keeps 5.
	 */
	private int amount = 5;// 点的数目
	private int selected = 0;// 选中的点
	/**
	 * size and margin go straight into LayoutParams and setMargins, so they are pixels, not dp.
	 */
	protected int size = 12;// 点的大小
	protected int margin = 13;// 点之间的间隔

	public DotLayout(Context context) {
		super(context);
		this.add();
	}

	public DotLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.dotlayout);
		this.amount = a.getInt(R.styleable.dotlayout_amount, this.amount);
		a.recycle();
		this.add();
	}

	public DotLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.add();
	}

	public int getAmount() {
		return amount;
	}

	/**
	 * Only stores the count; the change shows on the next redraw().
	 */
	public void setAmount(int amount) {
		this.amount = amount;
	}

	// 添加点
	private void add() {

		// In the layout editor no dots are built.
		if (this.isInEditMode())
			return;

		this.redraw();
	}

	/**
	 * 刷新点布局
	 */
	public void redraw() {

		// One params object is shared by every dot added in this pass.
		LinearLayout.LayoutParams params = new LayoutParams(this.size,
				this.size);
		params.setMargins(this.margin, this.margin, this.margin, this.margin);
		// Only adds: with 3 children and amount 5, dots go in at indexes 3 and 4, and a smaller
		// amount removes nothing.
		for (int i = this.getChildCount(); i < this.amount; i++) {
			ImageView dot = new ImageView(this.getContext());
			dot.setContentDescription(this.getResources().getString(
					R.string.app_name));
			// 设置 ImageView 中填充的方式
			dot.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// 设置显示的图像
			dot.setImageResource(R.drawable.dot_selector);
			this.addView(dot, i, params);
		}

		// Keeps getChildAt from being asked for an index past the last dot.
		if (this.selected < this.getChildCount()) {
			this.getChildAt(this.selected).setSelected(true);
		}
	}

	/**
	 * 选中某个点
	 * 
	 * @param position
	 *            点的位置
	 */
	public void setSelectPosition(int position) {
		// Out-of-range positions are ignored and the current selection stays.
		if (position < 0 || position >= this.getChildCount())
			return;

		// With position equal to selected, the dot is cleared and then set again, so it ends
		// selected.
		this.getChildAt(this.selected).setSelected(false);
		this.getChildAt(position).setSelected(true);
		this.selected = position;
	}
}
