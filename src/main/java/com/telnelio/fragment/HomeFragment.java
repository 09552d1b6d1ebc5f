/*
 * Builds the home screen: a self-advancing banner pager, a dot indicator, three advert slots and
 * eight shortcut buttons. Creating the view starts an XML parse of an image index, and the parser
 * callback sorts each parsed Pic into the banner list flashs or the advert list contents. On a
 * successful parse the callback installs the adapter and dots, starts the advert image downloads,
 * and posts the scroll runnable on the shared Handler. Button taps either open DetailActivity with
 * a URL or pass ContentValues to requestCtrlMsg, and onDestroyInterView stops scrolling and clears
 * both lists.
 */
package com.telnelio.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.telnelio.DetailActivity;
import com.telnelio.R;
import com.telnelio.asynctask.DynamicImgDownloadTask;
import com.telnelio.asynctask.StaticImgDownloadTask;
import com.telnelio.asynctask.XmlUriParserTask;
import com.telnelio.listener.ImgDownloadCallBack;
import com.telnelio.listener.ParserCallBack;
import com.telnelio.model.Pic;
import com.telnelio.template.InterFragment;
import com.telnelio.template.InterFragmentManager;
import com.telnelio.tools.Config;
import com.telnelio.tools.ContentValuesStructor;
import com.telnelio.view.DotLayout;

import java.util.ArrayList;

public class HomeFragment extends InterFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

	public static final String FRAG_NAME = "HomeFragment";
	public static final String GSJJ_URL = "http://www.agri-portal.example/tp_news/index.php?a=index&m=Index&id=11";
	public static final String NZSC_URL = "http://www.agri-portal.example/hdsx/mobile/divi.php?fenlei=165";
	public static final String NCP_URL = "http://www.agri-portal.example/hdsx/mobile/divi.php?fenlei=155";
	public static final String GRZX_URL = "http://www.agri-portal.example/hdsx/mobile/user.php";
	private static final String IMG_URL = "http://img.agri-host.example/allimg/index_info.xml";
	/**
	 * Maximum VM heap in KiB, used as the LruCache capacity; because MyAdapter's cache does not
	 * override sizeOf, each cached bitmap counts as one unit against it.
	 */
	private static final int MAX_MEMORY = (int) (Runtime.getRuntime().maxMemory() / 1024);
	
	/**
	 * Banner entries in arrival order; MyAdapter reads its page count straight from this list.
	 */
	private ArrayList<Pic> flashs = new ArrayList<Pic>();
	/**
	 * Advert entries ordered by their pos value; indexes 0 to 2 map to the three advert slots in
	 * both onPostExecute and onClick.
	 */
	private ArrayList<Pic> contents = new ArrayList<Pic>();
	
	/**
	 * Created with the current thread's Looper, so scroll runs on the thread that constructed the
	 * fragment.
	 */
	private Handler mHandler = new Handler();
	// Advances the banner pager every two seconds
	private Runnable scroll = new Runnable() {
		public void run() {
			View v = getView();
			ViewPager mPager = null;
			if (v != null) {
				mPager = (ViewPager) v.findViewById(R.id.fragment_home_pager);
			}
			// Skips the step when no adapter is set or there are no pages, which also keeps the
			// modulo from dividing by zero; with 3 pages and page 2 showing, (2 + 1) % 3 = 0 wraps
			// to the first page.
			if (mPager != null && mPager.getAdapter() != null && mPager.getAdapter().getCount() > 0) {
				mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mPager.getAdapter().getCount());
			}
			// Reposts itself on every run, even without a view, so the loop only ends when
			// onDestroyInterView removes it.
			mHandler.postDelayed(scroll, 2000);
		}
	};
	
	/**
	 * Calls config on the superclass and returns this so creation and configuration can be
	 * chained.
	 */
	public HomeFragment mconfig(InterFragmentManager ifm, int position) {
		super.config(ifm, position);
		return this;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_home, container, false);
		rootView.findViewById(R.id.fragment_home_btn_1).setOnClickListener(this);
		rootView.findViewById(R.id.fragment_home_btn_2).setOnClickListener(this);
		rootView.findViewById(R.id.fragment_home_btn_3).setOnClickListener(this);
		rootView.findViewById(R.id.fragment_home_btn_4).setOnClickListener(this);
		rootView.findViewById(R.id.fragment_home_btn_5).setOnClickListener(this);
		rootView.findViewById(R.id.fragment_home_btn_6).setOnClickListener(this);
		rootView.findViewById(R.id.fragment_home_btn_7).setOnClickListener(this);
		rootView.findViewById(R.id.fragment_home_btn_8).setOnClickListener(this);
		rootView.findViewById(R.id.fragment_home_advertise1).setOnClickListener(this);
		rootView.findViewById(R.id.fragment_home_advertise2).setOnClickListener(this);
		rootView.findViewById(R.id.fragment_home_advertise3).setOnClickListener(this);
		// A fresh parse starts on every view creation; its results reach the fragment only through
		// pck.
		new XmlUriParserTask().setParserCallBack(pck).execute(IMG_URL);
		return rootView;
	}
	
	// "top" entries feed the banner pager, "bottom" entries the three advertise slots
	private ParserCallBack pck = new ParserCallBack() {

		// Each progress update carries one parsed Pic in values[0]. A "bottom" pos is 1-based:
		// with one entry stored, pos 2 gives index 1, which equals the size and is inserted at the
		// end; pos 5 (index 4) or pos 0 (index -1) falls outside 0..size and is appended. Styles
		// other than "top" and "bottom" are dropped.
		public void onProgressUpdate(Object... values) {
			Pic flash = (Pic) values[0];
			if (flash.getStyle().equals("top")) {
				flashs.add(flash);
			} else if (flash.getStyle().equals("bottom")) {
				int index = flash.getPos() - 1;
				if (index >= 0 && index <= contents.size()) {
					contents.add(index, flash);
				} else {
					contents.add(flash);
				}
			}
		}

		public void onPreExecute() {}

		// Works only on a true result; getView can be null if the view is gone by the time parsing
		// ends, so each view lookup is guarded.
		public void onPostExecute(Boolean result) {
			if (result) {
				View v = getView();
				ViewPager mPager = null;
				if (v != null) {
					mPager = (ViewPager) v.findViewById(R.id.fragment_home_pager);
				}
				MyAdapter mAdapter = new MyAdapter();
				DotLayout mDots = null;
				if (v != null) {
					mDots = (DotLayout) v.findViewById(R.id.fragment_home_dots);
				}
				if (mDots != null) {
					// One dot per banner entry.
					mDots.setAmount(flashs.size());
					mDots.redraw();
				}
				if (mPager != null) {
					mPager.setAdapter(mAdapter);
					((DotLayout) v.findViewById(R.id.fragment_home_dots)).setSelectPosition(mPager.getCurrentItem());
					// Page changes are routed to onPageSelected so the dot indicator follows the
					// pager.
					mPager.setOnPageChangeListener(HomeFragment.this);
				}
				if (v != null) {
					if (contents.size() > 0) {
						// Each slot is filled only when enough advert entries exist; the task gets
						// the picture URL, Config.SD_CACHE_HOME and a name built from the entry's
						// name plus its bottom time, with a 540 by 166 size.
						new StaticImgDownloadTask(getActivity(), v.findViewById(R.id.fragment_home_advertise1), 540, 166).execute(contents.get(0).getPicurl(), Config.SD_CACHE_HOME, contents.get(0).getName() + contents.get(0).getBottomtime());
					}
					if (contents.size() > 1) {
						new StaticImgDownloadTask(getActivity(), v.findViewById(R.id.fragment_home_advertise2), 540, 166).execute(contents.get(1).getPicurl(), Config.SD_CACHE_HOME, contents.get(1).getName() + contents.get(1).getBottomtime());
					}
					if (contents.size() > 2) {
						new StaticImgDownloadTask(getActivity(), v.findViewById(R.id.fragment_home_advertise3), 540, 166).execute(contents.get(2).getPicurl(), Config.SD_CACHE_HOME, contents.get(2).getName() + contents.get(2).getBottomtime());
					}
					// Auto-scrolling starts only after data has arrived and a view exists.
					mHandler.postDelayed(scroll, 2000);
				}
			}
		}

		public void onCancelled() {
			
		}
	};
	
	@Override
	protected void onDestroyInterView() {
		super.onDestroyInterView();
		// Removes the runnable before the lists are cleared so it stops advancing a pager whose
		// data is going away.
		mHandler.removeCallbacks(scroll);
		flashs.clear();
		contents.clear();
		View v = getView();
		ViewPager mPager = null;
		if (v != null) {
			mPager = (ViewPager) v.findViewById(R.id.fragment_home_pager);
		}
		if (mPager != null) {
			MyAdapter mAdapter = (MyAdapter) mPager.getAdapter();
			if (mAdapter != null) {
				// Evicts the cached bitmaps; the notify lets the pager see that getCount now
				// returns 0.
				mAdapter.clear();
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Advert taps are guarded by the list size because the parse may not have finished yet.
	 * Buttons 2, 5 and 6 send values built from this fragment's position and two integers to
	 * requestCtrlMsg instead of starting an activity.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_home_btn_1:
			Intent intent1 = new Intent(getActivity(), DetailActivity.class);
			intent1.putExtra(DetailActivity.PARAM_URL, GSJJ_URL);
			intent1.putExtra(DetailActivity.PARAM_TITLE, "公司简介");
			startActivity(intent1);
			break;
		case R.id.fragment_home_btn_2:
			requestCtrlMsg(ContentValuesStructor.createValues(position, 0, 0));
			break;
		case R.id.fragment_home_btn_3:
			Intent intent3 = new Intent(getActivity(), DetailActivity.class);
			intent3.putExtra(DetailActivity.PARAM_URL, NZSC_URL);
			intent3.putExtra(DetailActivity.PARAM_TITLE_SWITCH, false);
			intent3.putExtra(DetailActivity.PARAM_HOME_BACK, true);
			startActivity(intent3);
			break;
		case R.id.fragment_home_btn_4:
			Intent intent4 = new Intent(getActivity(), DetailActivity.class);
			intent4.putExtra(DetailActivity.PARAM_URL, NCP_URL);
			intent4.putExtra(DetailActivity.PARAM_TITLE_SWITCH, false);
			intent4.putExtra(DetailActivity.PARAM_HOME_BACK, true);
			startActivity(intent4);
			break;
		case R.id.fragment_home_btn_5:
			requestCtrlMsg(ContentValuesStructor.createValues(position, 1, 1));
			break;
		case R.id.fragment_home_btn_6:
			requestCtrlMsg(ContentValuesStructor.createValues(position, 1, 0));
			break;
		case R.id.fragment_home_btn_7:
			// Only shows a toast; no navigation happens.
			Toast.makeText(getActivity(), "物联卓豪，敬请期待", Toast.LENGTH_SHORT).show();
			break;
		case R.id.fragment_home_btn_8:
			Intent intent8 = new Intent(getActivity(), DetailActivity.class);
			intent8.putExtra(DetailActivity.PARAM_URL, GRZX_URL);
			intent8.putExtra(DetailActivity.PARAM_TITLE_SWITCH, false);
			intent8.putExtra(DetailActivity.PARAM_HOME_BACK, true);
			startActivity(intent8);
			break;
		case R.id.fragment_home_advertise1:
			if (contents.size() > 0) {
				Intent intent11 = new Intent(getActivity(), DetailActivity.class);
				intent11.putExtra(DetailActivity.PARAM_URL, contents.get(0).getLinkurl());
				intent11.putExtra(DetailActivity.PARAM_TITLE_SWITCH, false);
				intent11.putExtra(DetailActivity.PARAM_HOME_BACK, true);
				startActivity(intent11);
			}
			break;
		case R.id.fragment_home_advertise2:
			if (contents.size() > 1) {
				Intent intent12 = new Intent(getActivity(), DetailActivity.class);
				intent12.putExtra(DetailActivity.PARAM_URL, contents.get(1).getLinkurl());
				intent12.putExtra(DetailActivity.PARAM_TITLE_SWITCH, false);
				intent12.putExtra(DetailActivity.PARAM_HOME_BACK, true);
				startActivity(intent12);
			}
			break;
		case R.id.fragment_home_advertise3:
			if (contents.size() > 2) {
				Intent intent13 = new Intent(getActivity(), DetailActivity.class);
				intent13.putExtra(DetailActivity.PARAM_URL, contents.get(2).getLinkurl());
				intent13.putExtra(DetailActivity.PARAM_TITLE_SWITCH, false);
				intent13.putExtra(DetailActivity.PARAM_HOME_BACK, true);
				startActivity(intent13);
			}
			break;
		default:
			break;
		}
	}

	public void onPageScrollStateChanged(int state) {}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	/**
	 * Moves the dot highlight to the newly selected page.
	 */
	public void onPageSelected(int position) {
		View v = getView();
		if (v != null) {
			((DotLayout) v.findViewById(R.id.fragment_home_dots)).setSelectPosition(position);
		}
	}

	/**
	 * The home page ignores control, refresh and network-stuck messages.
	 */
	public void revCtrlMsg(ContentValues values) {
		
	}

	public void revRefresh() {
		
	}

	public void revNetWorkStuck() {
		
	}

	@Override
	public void onDestroyView() {
		// After the superclass runs, the adapter's bitmap cache is evicted if the pager can still
		// be found.
		super.onDestroyView();
		View v = getView();
		if (v != null) {
			ViewPager pager = (ViewPager) v.findViewById(R.id.fragment_home_pager);
			if (pager != null) {
				MyAdapter adapter = (MyAdapter) pager.getAdapter();
				if (adapter != null) {
					adapter.clear();
				}
			}
		}
	}
	
	/**
	 * Serves one page per banner entry and keeps the downloaded bitmaps in an LruCache keyed by
	 * page position.
	 */
	public class MyAdapter extends PagerAdapter {

		private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(MAX_MEMORY);
		
		public void clear() {
			cache.evictAll();
		}
		
		public int getCount() {
			return flashs.size();
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View root = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.fragment_home_flash, container, false);
			final ImageButton imageButton = (ImageButton) root.findViewById(R.id.fragment_home_flash_image);
			// Cache key is the page index as a string, so a page recreated at the same index
			// reuses its bitmap instead of downloading again.
			Bitmap bitmap = cache.get(String.valueOf(position));
			if (null == bitmap) {
				new DynamicImgDownloadTask(getActivity(), 540, 303).setDownloadCallBack(new ImgDownloadCallBack() {
					public void onProgressUpdate(Integer... values) {}
					public void onPreExecute() {}
					// Stores only non-null results, but always sets the result on the button
					// captured when the page was created.
					public void onPostExecute(Bitmap result) {
						if (result != null) {
							cache.put(String.valueOf(position), result);
						}
						imageButton.setImageBitmap(result);
					}
					public void onCancelled() {}
				}).execute(flashs.get(position).getPicurl(), Config.SD_CACHE_HOME, flashs.get(position).getName() + flashs.get(position).getBottomtime());
			} else {
				imageButton.setImageBitmap(bitmap);
			}
			// The inflated root is itself the page key object, which is why isViewFromObject
			// compares by identity.
			container.addView(root);
			return root;
		}
	}
}
