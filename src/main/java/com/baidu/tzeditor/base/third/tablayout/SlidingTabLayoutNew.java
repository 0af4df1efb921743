/*
 * Builds a tab strip whose tabs can show a "new" badge, backed by per-tab boolean flags that
 * ConfigStore keeps under the group material_sub_tab_newest. populateTabs inflates one view per
 * title, has updateNewestBadge decide badge visibility from listForNewest and newestType, then
 * passes each view to addTab. addTab sets the title, inserts the view and attaches a click
 * handler. A click hides the badge, clears the stored flags for that index so later rebuilds keep
 * it hidden, and switches the ViewPager page. setListForNewest and setNewestType must be called
 * before populateTabs for any badge to appear.
 */
package com.baidu.tzeditor.base.third.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.tzeditor.base.utils.AppLogger;

import config.ConfigStore;

import resources.ViewIds;
import resources.ImageTransform;

import java.util.ArrayList;

public class SlidingTabLayoutNew extends SlidingTabLayout{

    /**
     * Tab indices that may show the badge; when null, populateTabs skips badge handling entirely.
     */
    public ArrayList<Integer> listForNewest;
    /**
     * Compared against 2, 9, 11 and 14 to choose which stored flag controls the badge.
     */
    public int newestType;
    public View starView;

    public SlidingTabLayoutNew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayoutNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 自定义的Tab布局：设置标题、新标记及点击事件
     */
    @Override
    public void addTab(final int position, String title, View tabView) {
        TextView textView = tabView.findViewById(ViewIds.tabTitle);
        final View newBadge = tabView.findViewById(ViewIds.newBadge);
        if (textView != null) {
            if(title !=null) {
                textView.setText(title);
            }
        }
        tabView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                newBadge.setVisibility(View.INVISIBLE);
                // The four flags for this index are cleared together, but only while the sticker
                // flag is still true; once it is false, a click leaves the other three unchanged.
                if(ConfigStore.getInstance().getBoolean("material_sub_tab_newest", "tab_newest_sticker_sub_tab"+position, true)){
                    ConfigStore.getInstance().put("material_sub_tab_newest","tab_newest_sticker_sub_tab"+position,false);
                    ConfigStore.getInstance().put("material_sub_tab_newest","tab_newest_txt_template_sub_tab"+position,false);
                    ConfigStore.getInstance().put("material_sub_tab_newest","tab_newest_cover_template_sub_tab"+position,false);
                    ConfigStore.getInstance().put("material_sub_tab_newest","tab_newest_sound_sub_tab"+position,false);
                }
                // Shadows the captured parameter: the page comes from the view's current place in
                // the container, so switching uses where the tab sits now, not the index it was
                // added with.
                int position = mTabsContainer.indexOfChild(v);
                if (position != -1) {
                    if (mViewPager.getCurrentItem() != position) {
                        // Snap mode changes the page without the scroll animation.
                        if (mSnapOnTabClick) {
                            mViewPager.setCurrentItem(position, false);
                        } else {
                            mViewPager.setCurrentItem(position);
                        }
                    }
                }
            }
        });

        LinearLayout.LayoutParams lp_tab =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Inserted at the given index, with width wrapping its content and the full height of the
        // container.
        mTabsContainer.addView(tabView, position, lp_tab);
    }
    /**
     * 刷新UI
     */
    @Override
    public void populateTabs() {
        // With no titles the strip is emptied and tabCount is reset, so later reads see no tabs.
        if (mTitles == null) {
            mTabsContainer.removeAllViews();
            tabCount = 0;
            Log.e("jdoe","mTitles is null");
            return;
        }

        if(listForNewest==null){
            AppLogger.log("asmith13","listForNewest is null");

        }
        // Each rebuild starts from an empty container, so tabs are never duplicated.
        mTabsContainer.removeAllViews();
        tabCount = mTitles.size();
        View tabView_1;

        for (int i = 0; i < tabCount; i++) {
            tabView_1 = View.inflate(mContext, ImageTransform.tabItemLayout, null);
            CharSequence pageTitle = mTitles.get(i);
            if(listForNewest!=null) {
                // Badge state is set before addTab attaches the click handler that can hide it
                // again.
                updateNewestBadge(listForNewest, i, tabView_1,newestType);
            }
            if(pageTitle!=null) {
                addTab(i, pageTitle.toString(), tabView_1);
            } else {
                addTab(i, null, tabView_1);
            }
        }

        updateTabStyles();
    }



    public View getStarView() {
        return starView;
    }

    public void setStarView(View starView) {
        this.starView = starView;
    }

    /**
     * For an index found in the list, the badge is shown only when type matches a key whose flag
     * is true, and hidden otherwise; an index not in the list keeps its layout default. Example:
     * list [0,3], type 9, i 3: the badge shows while tab_newest_txt_template_sub_tab3 is true and
     * hides after tab 3 is clicked with the sticker flag still set.
     */
    public final void updateNewestBadge(ArrayList<Integer> listForNewest,int i,View tabView,int type) {
        // A null or empty list leaves the badge as inflated.
        if(listForNewest==null||listForNewest.size()==0)return;
        // Flags default to true, so a tab that has never been clicked counts as new.
        boolean b_1 = ConfigStore.getInstance().getBoolean("material_sub_tab_newest", "tab_newest_sticker_sub_tab"+i, true);
        boolean b_2 = ConfigStore.getInstance().getBoolean("material_sub_tab_newest","tab_newest_txt_template_sub_tab"+i, true);
        boolean b_3 = ConfigStore.getInstance().getBoolean("material_sub_tab_newest","tab_newest_cover_template_sub_tab"+i, true);
        boolean b_4 = ConfigStore.getInstance().getBoolean("material_sub_tab_newest","tab_newest_sound_sub_tab"+i, true);
        View badge = tabView.findViewById(ViewIds.newBadge);
        for (int j = 0; j < listForNewest.size(); j++) {
            int needNewSubTabIndex = listForNewest.get(j);
            if (needNewSubTabIndex == i) {
                if (b_1&&type==2) {
                    badge.setVisibility(View.VISIBLE);
                }else if(b_2 && type==9){
                    badge.setVisibility(View.VISIBLE);
                }else if(b_3 && type==11){
                    badge.setVisibility(View.VISIBLE);
                }else if(b_4 && type==14){
                    badge.setVisibility(View.VISIBLE);
                }else{
                    badge.setVisibility(View.INVISIBLE);
                }

            }
        }
    }

    @Override
    public void setListForNewest(ArrayList<Integer> listForNewest) {
        this.listForNewest = listForNewest;
    }

    @Override
    public void setNewestType(int newestType) {
        this.newestType = newestType;
    }
}
