/*
 * Builds a two-level horizontal navigation bar from a RecyclerView for the top list (with divider
 * and label overlay decorations), a RecyclerView for the second-level list and a back button.
 * Navigation items are looked up by name in navigationList, and showNavigation decides which list
 * is visible, fills it with the item's sub items, and sets the bar's height and background. Clicks
 * from either list go to handleItemClick, which reads the tapped sub item and shows its target
 * navigation in the other list. The back button shows the parent recorded in currentPosition.
 * initViews must run before any other call, because every method uses the views and adapters it
 * creates.
 */
package com.baidu.tzeditor.base.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.tzeditor.base.third.adpater.BaseQuickAdapter;
import com.baidu.tzeditor.base.utils.DensityUtils;
import com.baidu.tzeditor.base.utils.DrawableUtils;
import com.baidu.tzeditor.base.utils.ScreenUtils;
import com.baidu.tzeditor.base.utils.StringUtils;
import com.baidu.tzeditor.base.view.adapter.NavigationAdapter;
import com.baidu.tzeditor.base.view.adapter.NavigationAdapter0;
import com.baidu.tzeditor.base.view.decoration.ItemDecoration;
import com.baidu.tzeditor.base.view.decoration.ItemDecorationWithDivider;
import com.baidu.tzeditor.base.view.decoration.OverlayItemDecoration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import res.ColorRes2;
import res.ColorResIds;
import res.DimenRes;
import res.IdRes;
import res.LayoutRes;

import model.NavigationItem;

/**
 * 多段导航件
 */
public class NavigationBar extends FrameLayout {

    /**
     * Compared against whole item counts, so lists of 5 or fewer items are treated as small and
     * lists of 6 or more as scrollable (6 >= 5.5, 5 < 5.5).
     */
    public static float minItemCountForScroll = 5.5f;  //导航项个数阈值，少于此个数时使用固定间距
    /**
     * Back-button icons indexed by level - 1; showNavigation only reads them for levels from 1 up
     * to length - 1.
     */
    public int[] iconIds;

    public RecyclerView mainRecyclerView;        //主要的导航栏，一级导航
    public ImageView backImage;           //返回键

    public NavigationAdapter0 mainAdapter;
    public LinearLayoutManager layoutManager;
    public ItemDecorationWithDivider dividerDecoration;
    public OverlayItemDecoration overlayDecoration;

    public boolean hasSubBar = false;  //是否使用第二级导航栏布局
    public View divider;       //第二级导航栏的分割线
    public RecyclerView subRecyclerView;          //第二级导航栏
    /**
     * Holds the parent name of the navigation last shown, which the back button looks up to go one
     * level up.
     */
    public int currentPosition;
    public NavigationItem currentNavigation;
    public NavigationAdapter subAdapter;
    public List<NavigationItem> navigationList;
    public HashMap<Integer, Pair<Integer, Integer>> positionMap = new HashMap<>();

    public ScrollRunnable scrollRunnable = new ScrollRunnable();

    /**
     * 列表项点击
     */
    public BaseQuickAdapter.e mainItemClickListener = new BaseQuickAdapter.e() {
        @Override
        public void a(BaseQuickAdapter adapter, View view, int position) {
            handleItemClick(position);
        }
    };

    /**
     * Acts only on items whose adapter view type is 1; other view types are ignored.
     */
    public BaseQuickAdapter.f_2 subItemClickListener = new BaseQuickAdapter.f_2() {
        @Override
        public void a(BaseQuickAdapter adapter, View view, int position) {
            if (1 == adapter.getItemViewType(position)) {
                handleItemClick(position);
            }
        }
    };
    public final Map<Integer, Map<Integer, NavigationItem.NavigationSubItem>> itemMap = new HashMap<>();
    public LottieAnimationView lottieView = null;

    public NavigationBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * 获取当前 NavigationBar 展示的 RecyclerView
     */
    public RecyclerView getCurRvBarList() {
        // The top list is set INVISIBLE rather than GONE while the second level is shown, so any
        // state other than VISIBLE means the second-level list is the active one.
        return mainRecyclerView.getVisibility() == VISIBLE ? mainRecyclerView : subRecyclerView;
    }

    /**
     * @return 当前导航件显示的导航名，未显示时为 0
     */
    public int getShowingNavigationName() {
        return currentNavigation == null ? 0 : currentNavigation.getName();
    }

    public void setNavigationListener(NavigationListener navigationListener) {
    }

    public NavigationItem getmCurrentNavigation() {
        return currentNavigation;
    }

    /**
     * 按导航名查找并展示导航
     *
     * @param position
     * @param isTransition 是否直接切换一级列表
     */
    public final boolean selectNavigation(int position, boolean isTransition) {
        // Matches position against each item's getName(), not against an index in navigationList;
        // an unknown name gives null, and showNavigation then returns false without changing
        // anything.
        NavigationItem navigationItem = findNavigationByPosition(position);
        return showNavigation(navigationItem, isTransition);
    }

    /**
     * 展示内容切换
     *
     * @param navigationItem
     * @param isClickChild 是否在一级列表中展示
     * @return 是否找到导航
     */
    public final boolean showNavigation(NavigationItem navigationItem, boolean isClickChild) {
        if (navigationItem != null) {
            // Remembers the parent's name so the back button can return to it.
            currentPosition = navigationItem.getParentName();
            this.currentNavigation = navigationItem;
            // With three icons, levels 1 and 2 get an icon, while level 3 and above keep the
            // current image.
            if (iconIds != null && navigationItem.getLevel() > 0 && navigationItem.getLevel() < iconIds.length) {
                backImage.setImageResource(iconIds[navigationItem.getLevel() - 1]);// 返回键图标
            }
            // A level-0 item is always shown in the top list with the back button hidden, whatever
            // the caller passed.
            if (navigationItem.getLevel() == 0) {
                adjustTopMargin(true);
                backImage.setVisibility(INVISIBLE);
                isClickChild = true;    //  第一级
            }
            if (isClickChild) {   //直接切换
                List<NavigationItem.NavigationSubItem> subItemList = navigationItem.getSubItems();
                // For example, 6 sub items use the screen width minus 10dp as the content width,
                // and 4 sub items use the full screen width.
                if (subItemList != null && subItemList.size() >= minItemCountForScroll) {
                    mainAdapter.setContentWidth(ScreenUtils.getScreenWidth() - DensityUtils.dp2px(10.0f));
                } else {
                    mainAdapter.setContentWidth(ScreenUtils.getScreenWidth());
                }

                updateOverlay(subItemList);

                // The sub items are handed over only when the list differs by reference from the
                // one n() returns. The title check reads element 0, so the list must be non-empty
                // here.
                if (mainAdapter != null && mainAdapter.n() != navigationItem.getSubItems()) {
                    String title = getContext().getString(navigationItem.getSubItems().get(0).getTitleId());
                    // Of the two fixed titles, only the second turns the divider off; every other
                    // title keeps it on.
                    if (TextUtils.equals(title, "\u5feb\u901f\u526a\u8f91")) {//快速剪辑
                        dividerDecoration.setDividerEnabled(true);
                    } else if (TextUtils.equals(title, "\u753b\u4e2d\u753b")) {//画中画
                        dividerDecoration.setDividerEnabled(false);
                    } else {
                        dividerDecoration.setDividerEnabled(true);
                    }
                    mainAdapter.O(navigationItem.getSubItems());
                }

                mainRecyclerView.setVisibility(VISIBLE);
                if (divider != null) {
                    divider.setVisibility(GONE);
                }
                subRecyclerView.setVisibility(GONE);
            } else {
                // Second-level mode: shows the back button and the divider, and swaps the top list
                // for the second-level list.
                if (backImage.getVisibility() != VISIBLE) {
                    backImage.setVisibility(VISIBLE);
                }
                if (divider != null) {
                    divider.setVisibility(VISIBLE);
                }
                subRecyclerView.setVisibility(VISIBLE);
                mainRecyclerView.setVisibility(INVISIBLE);
                subAdapter.O(navigationItem.getSubItems());
                // Scrolls to the sub item matching the selected type, or to the start when none
                // matches (negative result).
                int pos = subAdapter.findPositionByType(navigationItem.getSelectedType());
                subRecyclerView.scrollToPosition(pos < 0 ? 0 : pos);
            }
            // Levels above 0 get a 64dp bar with the navigation background color; level 0 gets a
            // 48dp bar with a transparent color (0).
            int height = 0;
            if (navigationItem.getLevel() > 0) {
                height = DensityUtils.dp2px(64.0f);
                setBackgroundColor(getResources().getColor(ColorResIds.navigation_background));
            } else {
                height = DensityUtils.dp2px(48.0f);
                setBackgroundColor(0);
            }
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            // Layout params are reassigned only when the height actually changes, which avoids
            // needless relayouts.
            if (layoutParams != null && height != layoutParams.height) {
                layoutParams.height = height;
                setLayoutParams(layoutParams);
            }
        }
        return navigationItem != null;
    }

    public final void updateOverlay(List<NavigationItem.NavigationSubItem> subItemList) {
        // A null list leaves the current label as it is.
        if(null==subItemList){
            return;
        }
        // Only the first item that shows a label and has a positive count gets a label; when none
        // qualifies, an empty label with index -1 is passed.
        for (int i = 0; i < subItemList.size(); i++) {
            if (subItemList.get(i).isShowLabel() && subItemList.get(i).getLabelCount() > 0) {
                overlayDecoration.setLabel(StringUtils.formatCount(subItemList.get(i).getLabelCount()), i);
                return;
            }
        }
        overlayDecoration.setLabel("", -1);
    }

    public final void handleItemClick(int position) {
        // Reads the item from whichever list is visible, so the same position is resolved against
        // the right adapter.
        BaseQuickAdapter adapter = mainRecyclerView.getVisibility() == VISIBLE ? mainAdapter : subAdapter;
        NavigationItem.NavigationSubItem item = (NavigationItem.NavigationSubItem) adapter.getItem(position);
        if (item == null || !item.isEnabled()) {
            return;
        }

        currentNavigation.setSelectedItem(item);

        if (mainRecyclerView.getVisibility() == VISIBLE) {
            // 点击一级列表
            if (currentNavigation != null) {
                updateOverlay(currentNavigation.getSubItems());
            }

            // The target opens in the second-level list unless it is level 0. The back button is
            // forced visible only when a target with that name exists.
            if (selectNavigation(item.getTargetName(), false)) {
                if (backImage.getVisibility() != VISIBLE) {
                    backImage.setVisibility(VISIBLE);
                }
            }
            // Items of type 0 are not marked selected.
            if (item.getItemType() != 0) {
                mainAdapter.selectItem(position);
            }
        } else {
            adjustTopMargin(false);
            // A second-level click shows its target back in the top list.
            selectNavigation(item.getTargetName(), true);
            // 点击二级列表，更新当前 Item 的选中状态
            if (item.getItemType() != 0) {
                subAdapter.setSelectedPosition(position);
            }
        }
    }

    public final void adjustTopMargin(boolean fromMain) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mainRecyclerView.getLayoutParams();
        if (!fromMain) {
            int leftMargin = params.leftMargin;
        }
    }

    public NavigationItem findNavigationByPosition(int position) {
        if (navigationList != null) {
            for (NavigationItem item : navigationList) {
                if (position == item.getName()) {
                    return item;
                }
            }
        }
        return null;
    }

    public final void initViews() {
        View rootView = LayoutInflater.from(getContext()).inflate(LayoutRes.navigation_bar, this);
        mainRecyclerView = rootView.findViewById(IdRes.rv_navigation_main);
        subRecyclerView = rootView.findViewById(IdRes.rv_navigation_sub);
        backImage = rootView.findViewById(IdRes.iv_navigation_back);
        backImage.setBackground(DrawableUtils.getRoundRectDrawable(6, getResources().getColor(ColorResIds.navigation_back_background)));

        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mainRecyclerView.setLayoutManager(layoutManager);
        int largeItemInvervalMargin = (int) getResources().getDimension(DimenRes.navigation_item_interval);
        // Left padding is a quarter of half the screen minus 100dp: on a 1080px screen where
        // dp2px(100) is 300, this is (540 - 300) / 4 = 60.
        int leftPadding = (ScreenUtils.getScreenWidth() / 2 - DensityUtils.dp2px(100.0f)) / 4;
        double itemNum = 5.6;
        int count = 5;
        // Spreads the space left after 5.6 items of 40dp over 5 gaps. Continuing the example with
        // dp2px(40) = 120: (1080 - 60 - 672) / 5 = 69.6, truncated to 69.
        int rightPadding = (int) ((ScreenUtils.getScreenWidth() - leftPadding - itemNum * DensityUtils.dp2px(40.0f)) / count);
        dividerDecoration = new ItemDecorationWithDivider(getContext(), leftPadding, rightPadding, largeItemInvervalMargin / 2, true);
        overlayDecoration = new OverlayItemDecoration(getContext());
        mainRecyclerView.addItemDecoration(dividerDecoration);
        mainRecyclerView.addItemDecoration(overlayDecoration);
        // Adapter
        int subLeftMargin = (int) (ScreenUtils.getScreenWidth() - getResources().getDimension(DimenRes.navigation_sub_offset));
        // The main adapter gets the screen width minus 10dp, the same narrower width
        // showNavigation uses for scrollable lists.
        int mainLeftPadding = ScreenUtils.getScreenWidth() - DensityUtils.dp2px(10.0f);
        mainAdapter = new NavigationAdapter0(mainLeftPadding, largeItemInvervalMargin, minItemCountForScroll);
        mainRecyclerView.setAdapter(mainAdapter);
        // 二级导航栏
        int navigationMargin = 0;
        // When the second-level layout is used, backImage and subRecyclerView are replaced by its
        // views, so everything below binds to the replacements.
        if (hasSubBar) {
            View subRootView = View.inflate(getContext(), LayoutRes.navigation_sub_bar, this);
            backImage = subRootView.findViewById(IdRes.iv_sub_navigation_back);
            subRecyclerView = subRootView.findViewById(IdRes.rv_sub_navigation);
            divider = subRootView.findViewById(IdRes.v_sub_navigation_divider);
            navigationMargin = (int) getResources().getDimension(DimenRes.sub_navigation_item_interval);
        }
        subRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Falls back to the top list's interval when no second-level interval was read or it is
        // not positive.
        if (navigationMargin <= 0) {
            navigationMargin = largeItemInvervalMargin;
        }
        subRecyclerView.addItemDecoration(new ItemDecoration(navigationMargin / 2, 0, navigationMargin));
        subAdapter = new NavigationAdapter(subLeftMargin, largeItemInvervalMargin, minItemCountForScroll);
        subRecyclerView.setAdapter(subAdapter);
        // Three identical icons, so every level from 1 to 2 shows the same back image.
        iconIds = new int[]{ColorRes2.ic_navigation_back, ColorRes2.ic_navigation_back, ColorRes2.ic_navigation_back};//返回键图标
        // Turning off item animators makes swapping a list's contents apply at once, without
        // change animations.
        mainRecyclerView.setItemAnimator(null);
        subRecyclerView.setItemAnimator(null);

        // Must come last, because it needs the final backImage and both adapters.
        bindListeners();

    }

    public final void bindListeners() {
        backImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the recorded parent, in the top list if the second-level list is currently
                // visible, otherwise in whichever list its level calls for.
                NavigationItem item = findNavigationByPosition(currentPosition);
                if (item != null) {
                    showNavigation(item, subRecyclerView.getVisibility() == VISIBLE);
                }
            }
        });
        // Both adapters get the same two listeners, so clicks from either list reach
        // handleItemClick, which picks the adapter by list visibility.
        mainAdapter.R(subItemClickListener);
        mainAdapter.P(mainItemClickListener);
        subAdapter.R(subItemClickListener);
        subAdapter.P(mainItemClickListener);

    }

    public static abstract class NavigationListener {

    }

    public class ScrollRunnable implements Runnable {
        public Pair<Integer, Integer> position;

        @Override
        public void run() {
            if (mainAdapter == null || layoutManager == null) {
                return;
            }
            // position must be assigned before run. A negative index scrolls to item 0 with a
            // fixed offset of 10000.
            if (position.first < 0) {
                layoutManager.scrollToPositionWithOffset(0, 10000);
            } else {
                // Subtracts the left decoration offset of that item (see getOffsetForPosition), so
                // the requested offset applies to the item's content edge.
                layoutManager.scrollToPositionWithOffset(position.first, position.second
                        - dividerDecoration.getOffsetForPosition(position.first));
            }
        }
    }
}
