/*
 * Serves pager pages from two public lists that the owner assigns after construction: fragments
 * supplies the pages and their count, and titles supplies the tab labels.
 */
package com.baidu.tzeditor.base.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class CommonFragmentAdapter extends FragmentPagerAdapter {

    public List<? extends Fragment> fragments;
    public List<String> titles;

    protected CommonFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null title list, or one shorter than the pages, yields a null title instead of an
        // index error.
        if (titles == null || position >= titles.size()) {
            return null;
        }
        return titles.get(position);
    }
}
