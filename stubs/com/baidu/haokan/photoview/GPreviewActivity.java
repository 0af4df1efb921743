// Stand-in for the photo-preview library's screen (com.baidu.haokan.photoview.GPreviewActivity): shows the images
// it is given in a ViewPager, one page fragment (BasePhotoFragment or the class given) per image. A subclass may give
// its own layout (R() or n()); the first ViewPager in it is used, else a full-screen pager is made.
package com.baidu.haokan.photoview;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.baidu.haokan.photoview.enitity.IThumbViewInfo;
import com.baidu.haokan.photoview.view.BasePhotoFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the subclass's layout, or a plain black pager if the layout has no ViewPager, then pages
 * over the intent's image list. It starts at the requested index clamped into range (0 when the
 * list is empty) and keeps l updated to the selected page.
 */
public class GPreviewActivity extends FragmentActivity {
    static final String KEY_IMAGES = "imagePaths";
    static final String KEY_POSITION = "position";
    static final String KEY_FRAGMENT = "className";

    /** Index of the page shown. */
    public int l;
    private ViewPager viewPager;

    /** Layout of a subclass's screen; 0 for the plain pager. */
    public int R() {
        return n();
    }

    public int n() {
        return 0;
    }

    public ViewPager P() {
        return viewPager;
    }

    /** Leaves the preview. */
    public void o() {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layout = R();
        if (layout != 0) {
            setContentView(layout);
            viewPager = findPager(getWindow().getDecorView());
        }
        if (viewPager == null) {
            viewPager = new ViewPager(this);
            viewPager.setId(View.generateViewId());
            viewPager.setBackgroundColor(Color.BLACK);
            setContentView(viewPager);
        }
        List<IThumbViewInfo> images = getIntent().getParcelableArrayListExtra(KEY_IMAGES);
        final List<IThumbViewInfo> pages = images != null ? images : new ArrayList<>();
        Class<?> fragmentClass = (Class<?>) getIntent().getSerializableExtra(KEY_FRAGMENT);
        final Class<?> pageClass = fragmentClass != null ? fragmentClass : BasePhotoFragment.class;
        l = Math.max(0, Math.min(getIntent().getIntExtra(KEY_POSITION, 0), pages.size() - 1));
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return BasePhotoFragment.newInstance(pageClass, pages.get(position));
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                l = position;
            }
        });
        viewPager.setCurrentItem(l, false);
    }

    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ViewPager found = findPager(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
