/*
 * Pager adapter over a plain list of fragments, appended in order by addFragment, where page
 * position equals list index. The capacity argument only presizes the list. After clean empties
 * the list, getCount reports 0.
 */
package com.telnelio.template;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class IntroPagerAdapter extends FragmentPagerAdapter{
	private ArrayList<Fragment> frags;
	
	public IntroPagerAdapter(FragmentManager fm, int capacity){
		super(fm);
		frags = new ArrayList<Fragment>(capacity);
	}

	public void addFragment(Fragment f){
		frags.add(f);
	}
	
	@Override
	public Fragment getItem(int position) {
		return frags != null ? frags.get(position) : null;
	}

	@Override
	public int getCount() {
		return frags != null ? frags.size() : 0;
	}
	
	public void clean(){
		frags.clear();
	}
}
