/*
 * Hosts two embedded web pages as switchable tabs, each a DefaultWebFragment child created with
 * the fragment and given its URL in mconfig. Creating the view styles the two tab labels,
 * highlights the selected tab and adds or shows the current child; a tab tap hides the current
 * child, shows or adds the chosen one and moves an underline image sized from measured label text.
 * As the children's net listener it opens intercepted URLs in DetailActivity and reports errors
 * and refreshes to the InterFragmentManager, while revCtrlMsg, revRefresh and revNetWorkStuck let
 * the manager drive both children.
 */
package com.telnelio.fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnelio.DetailActivity;
import com.telnelio.NzzyApp;
import com.telnelio.R;
import com.telnelio.template.InterFragment;
import com.telnelio.template.InterFragmentManager;
import com.telnelio.tools.Config;

public class NewsFragment extends InterFragment implements View.OnClickListener, DefaultWebFragment.OnNetListener {

	public static final String FRAG_NAME = "NewsFragment";
	
	/**
	 * Base left margin shared by the tab layout and the underline; nothing here changes it from 0.
	 */
	private int offset = 0;
	/**
	 * A quarter of the screen width, set in onCreateView.
	 */
	private int mid = 0;
	/**
	 * Kept across view recreation so the previously selected tab is restored in onCreateView.
	 */
	private DefaultWebFragment current;
	private DefaultWebFragment frag1 = new DefaultWebFragment();
	private DefaultWebFragment frag2 = new DefaultWebFragment();
	
	public NewsFragment mconfig(InterFragmentManager ifm, int position) {
		super.config(ifm, position);
		// Both children receive this fragment through setOutside, which is how interceptUrl,
		// onReceivedError and refreshing get called.
		frag1.setUrl("http://www.agri-portal.example/tp_news/index.php?a=index&m=Index", true, false, true).setOutside(true, this, true);
		frag2.setUrl("http://www.agri-portal.example/tp_news/index.php?a=information&m=Index", true, false, true).setOutside(true, this, true);
		return this;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_news, container, false);
		rootView.findViewById(R.id.fragment_news_tabs1).setOnClickListener(this);
		rootView.findViewById(R.id.fragment_news_tabs2).setOnClickListener(this);
		RelativeLayout.LayoutParams lay1 = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.fragment_news_tabs1).getLayoutParams();
		lay1.leftMargin = offset + 20;
		DisplayMetrics outMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// On a 1080-pixel-wide display mid is 270; it is the right margin of the first tab and
		// part of the second tab's underline offset.
		mid = outMetrics.widthPixels / 4;
		lay1.rightMargin = mid;
		rootView.findViewById(R.id.fragment_news_tabs1).setLayoutParams(lay1);
		((TextView) rootView.findViewById(R.id.fragment_news_tabs1)).setTextSize(16);
		((TextView) rootView.findViewById(R.id.fragment_news_tabs1)).setTypeface(((NzzyApp) getContext().getApplicationContext()).getTtf());
		((TextView) rootView.findViewById(R.id.fragment_news_tabs2)).setTextSize(16);
		((TextView) rootView.findViewById(R.id.fragment_news_tabs2)).setTypeface(((NzzyApp) getContext().getApplicationContext()).getTtf());
		// Tab 0 is highlighted first and tab 1 re-highlighted only when frag2 was the current
		// child.
		highlight(rootView, 0);
		if (current == null) {
			current = frag1;
		} else {
			if (current == frag2) {
				highlight(rootView, 1);
			}
		}
		// A child is added the first time and shown afterwards, since a child added earlier may
		// still be hidden.
		if (!current.isAdded()) {
			getChildFragmentManager().beginTransaction().add(R.id.fragment_news_container, current).commit();
		} else {
			getChildFragmentManager().beginTransaction().show(current).commit();
		}
		return rootView;
	}
	
	@Override
	protected void onDestroyInterView() {
		super.onDestroyInterView();
	}
	
	// Bolds and disables the selected tab, then moves the underline image
	private void highlight(View view, int position) {
		boolean set1 = false, set2 = false;
		// A null view falls back to getView, which onClick relies on by passing null.
		View root = view == null ? getView() : view;
		switch (position) {
		case 0:
			set1 = true; set2 = false; break;
		case 1:
			set1 = false; set2 = true; break;
		default: return;
		}
		if (root != null) {
			((TextView) root.findViewById(R.id.fragment_news_tabs1)).getPaint().setFakeBoldText(set1);
		}
		if (root != null) {
			root.findViewById(R.id.fragment_news_tabs1).setEnabled(!set1);
		}
		if (root != null) {
			((TextView) root.findViewById(R.id.fragment_news_tabs2)).getPaint().setFakeBoldText(set2);
		}
		if (root != null) {
			root.findViewById(R.id.fragment_news_tabs2).setEnabled(!set2);
		}
		mhighlight(root, position);
	}
	
	/**
	 * Places the underline under the chosen tab. For tab 0 the left margin is offset + 20 and the
	 * width is the first label's text width; for tab 1 the left margin is offset + mid + 20 + the
	 * first label's width and the width is the second label's. Example: mid 270 and a 128-pixel
	 * first label give 418. Without a view the width stays 0.
	 */
	private void mhighlight(View view, int position) {
		View root = view == null ? getView() : view;
		// The local offset shadows the field so the field keeps its base value across calls.
		int offset = NewsFragment.this.offset, width = 0;
		switch (position) {
		case 0:
			offset += 20;
			if (null != root) {
				width = (int) ((TextView) root.findViewById(R.id.fragment_news_tabs1)).getPaint().measureText(((TextView) root.findViewById(R.id.fragment_news_tabs1)).getText().toString());
			}
			break;
		case 1:
			offset += mid + 20;
			if (null != root) {
				width = (int) ((TextView) root.findViewById(R.id.fragment_news_tabs1)).getPaint().measureText(((TextView) root.findViewById(R.id.fragment_news_tabs1)).getText().toString());
			}
			offset += width;
			if (null != root) {
				width = (int) ((TextView) root.findViewById(R.id.fragment_news_tabs2)).getPaint().measureText(((TextView) root.findViewById(R.id.fragment_news_tabs2)).getText().toString());
			}
			break;
		default: return;
		}
		View view1 = null;
		if (root != null) {
			view1 = root.findViewById(R.id.fragment_news_tabs_hint_image);
		}
		RelativeLayout.LayoutParams lay1 = null;
		if (view1 != null) {
			lay1 = (RelativeLayout.LayoutParams) view1.getLayoutParams();
		}
		if (lay1 != null) {
			lay1.leftMargin = offset;
			lay1.width = width;
		}
		if (view1 != null) {
			view1.setLayoutParams(lay1);
		}
	}

	/**
	 * The highlight is updated before the transactions, and each hide, show or add is committed
	 * separately.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_news_tabs1:
			highlight(null, 0);
			if (current != null) {
				getChildFragmentManager().beginTransaction().hide(current).commit();
			}
			if (frag1.isAdded()) {
				getChildFragmentManager().beginTransaction().show(frag1).commit();
			} else {
				getChildFragmentManager().beginTransaction().add(R.id.fragment_news_container, frag1).commit();
			}
			current = frag1;
			break;
		case R.id.fragment_news_tabs2:
			highlight(null, 1);
			if (current != null) {
				getChildFragmentManager().beginTransaction().hide(current).commit();
			}
			if (frag2.isAdded()) {
				getChildFragmentManager().beginTransaction().show(frag2).commit();
			} else {
				getChildFragmentManager().beginTransaction().add(R.id.fragment_news_container, frag2).commit();
			}
			current = frag2;
			break;
		default: break;
		}
	}

	public void revCtrlMsg(ContentValues values) {
		// TO_INDEX selects a tab by performing a click, so it follows the same path as a user tap;
		// other values are ignored.
		int index = values.getAsInteger(Config.TO_INDEX);
		switch(index) {
		case 0:
			View v = getView();
			if (v != null) {
				v.findViewById(R.id.fragment_news_tabs1).performClick();
			}
			break;
		case 1:
			View v1 = getView();
			if (v1 != null) {
				v1.findViewById(R.id.fragment_news_tabs2).performClick();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reloads both children, not only the visible one.
	 */
	public void revRefresh() {
		frag1.reload();
		frag2.reload();
	}

	public void revNetWorkStuck() {
		frag1.networkWrong(null);
		frag2.networkWrong(null);
	}

	/**
	 * The detail title depends on whether frag1 is the visible child when the URL is intercepted.
	 */
	public void interceptUrl(String url) {
		Intent intent = new Intent(getActivity(), DetailActivity.class);
		intent.putExtra(DetailActivity.PARAM_URL, url);
		if (frag1.isVisible()) {
			intent.putExtra(DetailActivity.PARAM_TITLE, "资讯详情");
		} else {
			intent.putExtra(DetailActivity.PARAM_TITLE, "行业详情");
		}
		startActivity(intent);
	}

	/**
	 * Reports the error to the manager with this fragment's position, then marks frag2 when
	 * frag1.isInLayout() is true, otherwise frag1 when frag2.isInLayout() is true.
	 */
	public void onReceivedError() {
		ifm.postNetworkStuck(position);
		if (frag1.isInLayout()) {
			frag2.networkWrong(null);
		} else {
			if (frag2.isInLayout()) {
				frag1.networkWrong(null);
			}
		}
	}

	/**
	 * Forwards the refresh to the manager, tagged with this fragment's position.
	 */
	public void refreshing() {
		ifm.postRefresh(position);
	}
}
