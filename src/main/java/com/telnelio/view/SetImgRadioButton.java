package com.telnelio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * Radio button of the main screen's bottom bar.
 */
public class SetImgRadioButton extends RadioButton {

	public SetImgRadioButton(Context context) {
		super(context);
	}

	public SetImgRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
