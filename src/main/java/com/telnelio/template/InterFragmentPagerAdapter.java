/*
 * Pager adapter that serves pages straight from an InterFragmentManager: the page count is the
 * manager's map size, and page i is the fragment registered i-th.
 */
package com.telnelio.template;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class InterFragmentPagerAdapter extends FragmentPagerAdapter {
	protected InterFragmentManager ifm;
	
	public InterFragmentPagerAdapter(FragmentManager fm,
			InterFragmentManager ifm) {
		super(fm);
		// Rejects null up front, since getItem and getCount dereference ifm.
		if(ifm == null){
			throw new IllegalArgumentException("InterFragmentManager cannot be null...");
		}
		
		this.ifm = ifm;
	}

	@Override
	public Fragment getItem(int index) {
		return ifm.getFragmentByIndex(index);
	}

	@Override
	public int getCount() {
		return ifm.getFragmentSize();
	}

}
