/*
 * Main tabbed screen: a pager holds three fragments registered with InterFragmentManager at
 * indices 0 to 2, and a radio bar switches between them. The store and personal tabs open
 * DetailActivity instead, then check the previous tab again so the pager page and the checked
 * button stay in step. Fragments send control messages through the manager to revCtrlMsg, which
 * clicks the target tab and passes the message on. The back key returns to the home tab first, and
 * only on the home tab asks whether to exit.
 */
package com.telnelio;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import com.telnelio.fragment.DiagnoseFragment;
import com.telnelio.fragment.HomeFragment;
import com.telnelio.fragment.NewsFragment;
import com.telnelio.template.InterFragmentManager;
import com.telnelio.template.InterFragmentPagerAdapter;
import com.telnelio.tools.Config;
import com.telnelio.view.SetImgRadioButton;

public class MainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener, InterFragmentManager.OnCtrlMsgListener {

    private ViewPager mViewPager;
    private InterFragmentManager ifm;
    /**
     * The id of the radio button whose page is showing. onCheckedChanged compares against it to
     * ignore repeats, and the store and personal tabs restore it.
     */
    private int checkedID;

    @Override
    protected void onCreate(Bundle savedInstanceState) { // 所有Fragment依托MainActivity进行管理
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mViewPager = (ViewPager) findViewById(R.id.activity_main_pagers);
        ifm = InterFragmentManager.newInstance();
        // The index passed to mconfig matches the pager position used in setCurrentItem and the
        // TO_TARGET values 0 to 2 in revCtrlMsg.
        ifm.configFragment(NewsFragment.FRAG_NAME, new NewsFragment().mconfig(ifm, 0));
        ifm.configFragment(DiagnoseFragment.FRAG_NAME, new DiagnoseFragment().mconfig(ifm, 1));
        ifm.configFragment(HomeFragment.FRAG_NAME, new HomeFragment().mconfig(ifm, 2));
        ifm.setOnCtrlMsgListener(this);
        InterFragmentPagerAdapter adapter = new InterFragmentPagerAdapter(
                getSupportFragmentManager(), ifm);
        ifm.setInterFragments(mViewPager, adapter);
        // The pager starts on the home page and checkedID is set to match, so a first check event
        // for home is ignored.
        mViewPager.setCurrentItem(2);
        checkedID = R.id.activity_main_home;
        ((RadioGroup) findViewById(R.id.activity_main_controlbar))
                .setOnCheckedChangeListener(this);
    }

    @Override
    public void revCtrlMsg(ContentValues values) {
        // Each message must carry an integer TO_TARGET; getAsInteger returns null when it is
        // absent, and unboxing that into int throws.
        int to = values.getAsInteger(Config.TO_TARGET);
        switch (to) {
            case 0:
                findViewById(R.id.activity_main_news).performClick();
                break;
            case 1:
                findViewById(R.id.activity_main_diagnose).performClick();
                break;
            case 2:
                findViewById(R.id.activity_main_home).performClick();
                break;
            // Targets 3 and 4 open DetailActivity rather than a pager page, so they return before
            // the message is passed on.
            case 3:
                findViewById(R.id.activity_main_store).performClick();
                return;
            case 4:
                findViewById(R.id.activity_main_personal).performClick();
                return;
        }
        // Targets 0 to 2 first switch the tab with a click, then hand the message to the fragment
        // at the same index.
        ifm.getFragmentByIndex(to).revCtrlMsg(values);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Events for the tab that is already current are ignored, which also stops the re-check
        // below from looping.
        if (checkedID != checkedId) {
            switch (checkedId) {
                case R.id.activity_main_home:
                    mViewPager.setCurrentItem(2);
                    checkedID = R.id.activity_main_home;
                    break;
                case R.id.activity_main_news:
                    mViewPager.setCurrentItem(0);
                    checkedID = R.id.activity_main_news;
                    break;
                case R.id.activity_main_diagnose:
                    mViewPager.setCurrentItem(1);
                    checkedID = R.id.activity_main_diagnose;
                    break;
                // Example: on home, tapping store checks home again. That fires this method with
                // home, which equals checkedID and is ignored, and then DetailActivity opens, so
                // home stays the current tab.
                case R.id.activity_main_store:
                    ((SetImgRadioButton) findViewById(checkedID))
                            .setChecked(true);
                    Intent intent = new Intent(this, DetailActivity.class);
                    intent.putExtra(DetailActivity.PARAM_URL,
                            "http://www.shop.example/hdsx/mobile/");
                    intent.putExtra(DetailActivity.PARAM_TITLE_SWITCH, false);
                    intent.putExtra(DetailActivity.PARAM_HOME_BACK, true);
                    startActivity(intent);
                    break;
                case R.id.activity_main_personal:
                    ((SetImgRadioButton) findViewById(checkedID))
                            .setChecked(true);
                    Intent intent01 = new Intent(this, DetailActivity.class);
                    intent01.putExtra(DetailActivity.PARAM_URL,
                            "http://www.shop.example//hdsx/mobile/user.php");
                    intent01.putExtra(DetailActivity.PARAM_TITLE_SWITCH, false);
                    intent01.putExtra(DetailActivity.PARAM_HOME_BACK, true);
                    startActivity(intent01);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down action is handled, so one press acts once.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (checkedID != R.id.activity_main_home) {
                // On another tab, back first returns to home through the same check path as a tap.
                findViewById(R.id.activity_main_home).performClick();
            } else {
                AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提示")
                        .setMessage("亲，确认要退出吗?").setCancelable(false)
                        .setPositiveButton("退出", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MainActivity.this.finish();
                                // The whole process ends after the activity finishes.
                                System.exit(0);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create();
                dialog.show();
                // The key is consumed while the exit dialog is shown.
                return true;
            }
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager is released when the activity is destroyed.
        ifm.destroy();
    }


}
