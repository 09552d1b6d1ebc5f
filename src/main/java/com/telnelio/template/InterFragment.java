/*
 * Base fragment that is tied to an InterFragmentManager and a page position through config. It
 * sends refresh, network-stuck and control messages through that manager and receives the matching
 * rev* calls from it. config must run before any request* method, because each one dereferences
 * ifm.
 */
package com.telnelio.template;

import android.content.ContentValues;
import android.support.v4.app.Fragment;

public abstract class InterFragment extends Fragment{
	protected InterFragmentManager ifm;
	protected int position;
	
	@Override
	public void onDestroyView() {
		// Subclass cleanup runs while the view still exists, before the framework tears it down.
		onDestroyInterView();
		super.onDestroyView();
	}
	
	protected void onDestroyInterView(){
		
	}
	
	public void config(InterFragmentManager ifm, int position){
		this.ifm = ifm;
		this.position = position;
	}
	
	public void requestCtrlMsg(ContentValues values){
		ifm.postCtrlMsg(values);
	}
	
	public void requestRefresh(){
		ifm.postRefresh(position);
	}
	
	public void requestNetworkStuck(){
		ifm.postNetworkStuck(position);
	}
	
	abstract public void revRefresh();
	abstract public void revNetWorkStuck();
	abstract public void revCtrlMsg(ContentValues values);
	
}
