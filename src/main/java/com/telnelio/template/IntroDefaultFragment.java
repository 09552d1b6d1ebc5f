/*
 * Intro page that inflates a fixed layout and paints it with a background resource id stored
 * through the chainable setBackground. That id must be set before the view is created to take
 * effect; until then it stays 0. clean removes the background by setting resource 0 on the
 * existing view.
 */
package com.telnelio.template;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnelio.R;

public class IntroDefaultFragment extends Fragment{
	private int bg_resid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_intro_default_pager, 
				container, 
				false);
		
		view.setBackgroundResource(bg_resid);
		
		return view;
	}
	
	public void clean(){
		View view = getView();
		if(view != null){
			view.setBackgroundResource(0);
		}
	}
	
	public IntroDefaultFragment setBackground(int bg_resid){
		this.bg_resid = bg_resid;
		return this;
	}
}
