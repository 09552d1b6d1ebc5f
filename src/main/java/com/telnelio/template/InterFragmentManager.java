/*
 * Process-wide singleton registry of InterFragments, kept both by key in a map and in insertion
 * order in a list whose positions are the pager indices. postRefresh and postNetworkStuck fan a
 * request out to every registered fragment except the sender's index. Control messages go to a
 * single external listener instead. destroy clears the listener and both collections but keeps the
 * singleton instance.
 */
package com.telnelio.template;

import android.content.ContentValues;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;

public class InterFragmentManager {
	private static final int INIT_FRAGMENT_CAPACITY = 5;
	
	private static InterFragmentManager instance;

	private HashMap<String, InterFragment> maps;
	private ArrayList<String> frag_names;
	private OnCtrlMsgListener listener;

	/**
	 * Lazily creates the shared instance; there is no synchronization.
	 */
	public static InterFragmentManager newInstance(){
		if(instance == null)
			instance = new InterFragmentManager();
		return instance;
	}
	
	private InterFragmentManager(){
		maps = new HashMap<String, InterFragment>(INIT_FRAGMENT_CAPACITY);
		frag_names = new ArrayList<String>(INIT_FRAGMENT_CAPACITY);
	}
	
	public int getFragmentSize(){
		return maps.size();
	}
	
	/**
	 * A duplicate key overwrites its map entry but is appended to frag_names again, so the index
	 * list and getFragmentSize then differ.
	 */
	public void configFragment(String key, InterFragment frag){
		maps.put(key, frag);
		frag_names.add(key);
	}
	
	public InterFragment getFragmentByKey(String key){
		return maps.get(key);
	}
	
	public InterFragment getFragmentByIndex(int index){
		// ArrayList.get throws IndexOutOfBoundsException for an out-of-range index; the null check
		// only catches a null key stored in the list.
		String key = frag_names.get(index);
		if(key == null){
			throw new IllegalArgumentException("The index is out of bounds...");
		}
		return maps.get(key);
	}
	
	/**
	 * Only attaches the adapter; a null adapter leaves the pager unchanged.
	 */
	public void setInterFragments(ViewPager vp, InterFragmentPagerAdapter pa){
		if(pa != null)
			vp.setAdapter(pa);
	}
	
	protected void postCtrlMsg(ContentValues values){
		if(listener != null)
			listener.revCtrlMsg(values);
	}
	
	public void setOnCtrlMsgListener(OnCtrlMsgListener listener){
		this.listener = listener;
	}
	
	/**
	 * Example: with three fragments and from = 1, fragments 0 and 2 receive revRefresh; a from
	 * outside 0..size-1 notifies all of them.
	 */
	public void postRefresh(int from){
		for(int i=0; i<frag_names.size(); i++){
			if(i != from){
				getFragmentByIndex(i).revRefresh();
			}
		}
	}
	
	public void postNetworkStuck(int from){
		for(int i=0; i<frag_names.size(); i++){
			if(i != from){
				getFragmentByIndex(i).revNetWorkStuck();
			}
		}
	}
	
	
	public void destroy(){
		listener = null;
		frag_names.clear();
		maps.clear();
	}
	
	public interface OnCtrlMsgListener{
		abstract void revCtrlMsg(ContentValues values);
	}
}
