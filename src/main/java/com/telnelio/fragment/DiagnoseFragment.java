/*
 * Hosts two web-page child fragments behind a pair of tab labels and switches between them by
 * hiding the visible one and showing or adding the other, with current remembering which child is
 * on screen across view recreation. mconfig has to run before the view is built, since it gives
 * each child its address and passes this fragment to each through setOutside. A hint image under
 * the tabs is moved and sized to the selected label's text width. Network errors, refresh requests
 * and control messages are relayed between the children and the InterFragmentManager held by the
 * base class.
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

public class DiagnoseFragment extends InterFragment implements DefaultWebFragment.OnNetListener,
        View.OnClickListener,DefaultWebFragment.OnSpecialListener{

    public static final String FRAG_NAME = "DiagnoseFragment";
    /**
     * frag1 and frag2 are created once in the constructor and reused; current points at whichever
     * of them was last shown and stays null until the first onCreateView.
     */
    private DefaultWebFragment frag1,frag2,current;

    /**
     * offset is added to every left margin computed for the first tab and the hint image; mid is a
     * quarter of the screen width, measured in onCreateView.
     */
    private int offset = 0;
    private int mid = 0;

    public DiagnoseFragment() {
        super();
        frag1 = new DefaultWebFragment();
        frag2 = new DefaultWebFragment();
    }

    public DiagnoseFragment mconfig(InterFragmentManager ifm,int position){
        super.config(ifm, position);
        frag1.setUrl("http://www.agri.example/portal-weibo/Twitter/",true).setOutside(false,this,false);
        frag2.setUrl("http://www.agri.example/tp_news/index.php?a=getmessage&m=Index",true,false,true).
                setOutside(true,this,true);
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_diagnose, container, false);

        rootView.findViewById(R.id.fragment_diagnose_tabs1).
                setOnClickListener(this);
        rootView.findViewById(R.id.fragment_diagnose_tabs2).
                setOnClickListener(this);

        RelativeLayout.LayoutParams lay = (RelativeLayout.LayoutParams)rootView.
                findViewById(R.id.fragment_diagnose_tabs1).getLayoutParams();
        // Example: on a screen 1080 pixels wide with offset 0, the first tab gets a left margin of
        // 20 and a right margin of 1080 / 4 = 270.
        lay.leftMargin = 20 + offset;
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        mid = outMetrics.widthPixels / 4;
        lay.rightMargin = mid;
        rootView.findViewById(R.id.fragment_diagnose_tabs1).setLayoutParams(lay);

        ((TextView)rootView.findViewById(R.id.fragment_diagnose_tabs1)).setTextSize(16f);
        ((TextView) rootView.findViewById(R.id.fragment_diagnose_tabs1))
                .setTypeface(((NzzyApp)getContext().getApplicationContext()).getTtf());
        ((TextView)rootView.findViewById(R.id.fragment_diagnose_tabs2)).setTextSize(16f);
        ((TextView) rootView.findViewById(R.id.fragment_diagnose_tabs2))
                .setTypeface(((NzzyApp) getContext().getApplicationContext()).getTtf());
        // The first tab is highlighted by default; the check below switches to the second only
        // when an earlier visit left current on frag2.
        highlight(rootView, 0);

        if (current == null)
            current = frag1;
        else if (current == frag2)
            highlight(rootView,1);
        //之所以寻求定义变量current是为了实现切换到上一个子Fragment(如上次该过跳转到了第二个子Frag)

        frag1.setOnSpecialListener(this);

        // A child added during an earlier view may still be attached to the child manager, so it
        // is shown rather than added again, because adding an already added fragment throws.
        if (!current.isAdded())
            getChildFragmentManager().beginTransaction().add(R.id.fragment_diagnose_container, current)
                    .commit();
        else
            getChildFragmentManager().beginTransaction().show(current).commit();

        return rootView;
    }

    @Override
    protected void onDestroyInterView() {
        super.onDestroyInterView();
    }

    /**
     * Marks the selected tab by bolding its text and disabling it, while the other tab is plain
     * and enabled; position 0 selects the first tab, 1 the second, and any other value changes
     * nothing. A null view falls back to getView(), so click handlers can call it without a view.
     */
    private void highlight(View view,int position){
        boolean ishighlight = false;

        View tmp = view;
        if (tmp == null)
            tmp = getView();

        switch (position){
            case 0:
                ishighlight = false;
                break;
            case 1:
                ishighlight = true;
                break;
            default:
                return;
        }
        if (tmp != null)
            ((TextView)tmp.findViewById(R.id.fragment_diagnose_tabs1)).
                    getPaint().setFakeBoldText(!ishighlight);
        if (tmp != null)
            tmp.findViewById(R.id.fragment_diagnose_tabs1).setEnabled(ishighlight);
        if (tmp != null)
            ((TextView)tmp.findViewById(R.id.fragment_diagnose_tabs2)).
                    getPaint().setFakeBoldText(ishighlight);
        if (tmp != null)
            tmp.findViewById(R.id.fragment_diagnose_tabs2).setEnabled(!ishighlight);

        mhighlight(tmp,position);
    }

    /**
     * Moves the hint image under the selected tab using measured text widths, so it follows the
     * current font. For position 1 with mid 270, offset 0 and a first label 96 pixels wide, left
     * is 20 + 270 + 0 + 96 = 386 and width is the second label's text width.
     */
    private void mhighlight(View view,int position){
        int left = 0;
        int width = 0;
        View tmp = view;
        if (tmp == null)
            tmp = getView();

        switch (position){
            case 0:
                left = 20 + offset;
                if (tmp != null)
                    width = (int) (((TextView) tmp.findViewById(R.id.fragment_diagnose_tabs1))
                            .getPaint().measureText(((TextView) tmp.findViewById(R.id.fragment_diagnose_tabs1))
                                    .getText().toString()));
                break;
            case 1:
                left = 20 + mid + offset;
                if (tmp != null)
                    left += (int) (((TextView) tmp.findViewById(R.id.fragment_diagnose_tabs1))
                            .getPaint().measureText(((TextView) tmp.findViewById(R.id.fragment_diagnose_tabs1))
                                    .getText().toString()));
                if (tmp != null)
                    width = (int) (((TextView) tmp.findViewById(R.id.fragment_diagnose_tabs2))
                            .getPaint().measureText(((TextView) tmp.findViewById(R.id.fragment_diagnose_tabs2))
                                    .getText().toString()));
                break;
            default:
                return;
        }

        View hintView = null;
        if (tmp != null)
            hintView = tmp.findViewById(R.id.fragment_diagnose_tabs_hint_image);//当应用的字体改变也可动态改变长度

        RelativeLayout.LayoutParams hintImageLay = null;
        if (hintView !=null)
            hintImageLay = (RelativeLayout.LayoutParams) hintView.getLayoutParams();
        if (hintImageLay != null)
            hintImageLay.leftMargin = left;
        if (hintImageLay != null)
            hintImageLay.width = width;
        if (hintView != null)
            hintView.setLayoutParams(hintImageLay);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the child on screen receives the result, since both children can be added at once
        // with one of them hidden.
        if (current != null && current.isAdded() && current.isVisible())
            current.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // Both cases follow the same order: update the labels, hide the old child, show the target
        // if already added or add it otherwise, and finally record it in current.
        switch (view.getId()){
            case R.id.fragment_diagnose_tabs1:
                highlight(null,0);
                if (current != null)
                    getChildFragmentManager().beginTransaction().hide(current).commit();
                if (frag1.isAdded())
                    getChildFragmentManager().beginTransaction().show(frag1).commit();
                else
                    getChildFragmentManager().beginTransaction().add(R.id.fragment_diagnose_container,
                            frag1).commit();
                current = frag1;
                break;
            case R.id.fragment_diagnose_tabs2:
                highlight(null,1);
                if (current != null)
                    getChildFragmentManager().beginTransaction().hide(current).commit();
                if (frag2.isAdded())
                    getChildFragmentManager().beginTransaction().show(frag2).commit();
                else
                    getChildFragmentManager().beginTransaction().add(R.id.fragment_diagnose_container,
                            frag2).commit();
                current = frag2;
                break;
        }
    }

    @Override
    public void revCtrlMsg(ContentValues contentValues) {
        // Reads the target tab index from the Config.TO_INDEX entry and reuses the click path by
        // performing a click on that tab; any value other than 0 or 1 is ignored.
        switch (contentValues.getAsInteger(Config.TO_INDEX)){
            case 0:
                if (getView() != null)
                    getView().findViewById(R.id.fragment_diagnose_tabs1).performClick();
                break;
            case 1:
                if (getView() != null)
                    getView().findViewById(R.id.fragment_diagnose_tabs2).performClick();
                break;
        }
    }

    @Override
    public void revRefresh() {
        // Refresh and network-stuck signals from the manager apply to both children, whether or
        // not they are visible.
        frag1.reload();
        frag2.reload();
    }

    @Override
    public void revNetWorkStuck() {
        frag1.networkWrong(null);
        frag2.networkWrong(null);
    }

    @Override
    public void interceptUrl(String url) {
        // Opens a URL handed over by a child in DetailActivity; a fixed title is added only while
        // frag2 is visible, otherwise DetailActivity gets the URL alone.
        Intent intent = new Intent(getActivity(), DetailActivity.class);
        intent.putExtra(DetailActivity.PARAM_URL, url);
        if (frag2.isVisible())
            intent.putExtra(DetailActivity.PARAM_TITLE,"专栏详情");
        startActivity(intent);
    }

    @Override
    public void onReceivedError() {
        // Reports the failure to the manager for this fragment's position, then calls networkWrong
        // on the child other than the one whose isInLayout is true; when neither is, only the
        // manager is told.
        ifm.postNetworkStuck(position);
        if (frag1.isInLayout())
            frag2.networkWrong(null);
        else if (frag2.isInLayout())
            frag1.networkWrong(null);
    }

    @Override
    public void refreshing() {
        // Passes a child's refresh request up to the manager, tagged with this fragment's
        // position.
        ifm.postRefresh(position);
    }

    @Override
    public void special(String url) {
        // The tab strip stays visible only on the first child's start page, given with or without
        // its hash route; any other or null URL hides it. onCreateView registers this listener
        // only on frag1.
        if (null!=url &&
                (url.equals("http://www.agri.example/portal-weibo/Twitter/#/portal-weibo/Twitter/")
                    || url.equals("http://www.agri.example/portal-weibo/Twitter/"))){
            if (getView() != null)
                getView().findViewById(R.id.fragment_diagnose_tabs).setVisibility(View.VISIBLE);
        }
        else{
            if (getView() !=null)
                getView().findViewById(R.id.fragment_diagnose_tabs).setVisibility(View.GONE);
        }
    }

    @Override
    public void category(String data) {

    }

    @Override
    public void alipay(String uri) {

    }
}
