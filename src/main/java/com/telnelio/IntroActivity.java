/*
 * Shows three full-screen background pages in a pager and closes once the user drags past the last
 * one. The scroll-state callback works as a small state machine on the finish flag: dragging sets
 * it, settling clears it, and an idle state on the last page with the flag still set cleans up
 * every page fragment and finishes.
 */
package com.telnelio;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.telnelio.template.IntroDefaultFragment;
import com.telnelio.template.IntroPagerAdapter;

public class IntroActivity extends FragmentActivity implements
        ViewPager.OnPageChangeListener {
    private static final int INTRO_CAPACITY = 2;

    /**
     * True after a drag starts and cleared when the pager settles, so it is still true at idle
     * only when a drag ended without any settling phase.
     */
    private boolean finish;

    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result is OK however the screen ends; LoadingActivity clears its first-run flag no
        // matter what the result code is.
        setResult(RESULT_OK);
        setContentView(R.layout.activity_intro);

        pager = (ViewPager) findViewById(R.id.activity_intro_pagers);

        IntroPagerAdapter adapter = new IntroPagerAdapter(
                getSupportFragmentManager(), INTRO_CAPACITY);
        adapter.addFragment(new IntroDefaultFragment()
                .setBackground(R.mipmap.install1));
        adapter.addFragment(new IntroDefaultFragment()
                .setBackground(R.mipmap.install2));
        adapter.addFragment(new IntroDefaultFragment()
                .setBackground(R.mipmap.install3));

        pager.setOnPageChangeListener(this);
        pager.setAdapter(adapter);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                // A drag on the last page that returns to idle without settling ends the intro.
                // Swiping onto the last page settles first, so that swipe alone does not finish
                // it.
                if (finish
                        && pager.getCurrentItem() == pager.getAdapter()
                        .getCount() - 1) {
                    IntroPagerAdapter adapter = (IntroPagerAdapter) pager
                            .getAdapter();
                    // Each page fragment is cleaned before finish so its background is released.
                    for (int i = 0; i < adapter.getCount(); i++) {
                        IntroDefaultFragment f = (IntroDefaultFragment) adapter
                                .getItem(i);
                        f.clean();
                    }
                    finish();
                }
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                finish = true;// 已经开始滑动
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                finish = false;
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }
}
