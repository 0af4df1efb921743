// Stand-in for the photo-preview library's page (com.baidu.haokan.photoview.view.BasePhotoFragment): one image,
// loaded by Glide, fitted in a full-page root view (id "rootView" when the app defines one).
package com.baidu.haokan.photoview.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.baidu.haokan.photoview.enitity.IThumbViewInfo;
import com.bumptech.glide.Glide;

public class BasePhotoFragment extends Fragment {
    private static final String KEY_ITEM = "item";

    public static Fragment newInstance(Class<?> fragmentClass, IThumbViewInfo item) {
        Fragment fragment;
        try {
            fragment = (Fragment) fragmentClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            fragment = new BasePhotoFragment();
        }
        Bundle args = new Bundle();
        args.putParcelable(KEY_ITEM, item);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        int rootId = getResources().getIdentifier("rootView", "id", inflater.getContext().getPackageName());
        root.setId(rootId != 0 ? rootId : View.generateViewId());
        // A plain ImageView, so these pages have no pinch zoom or drag, unlike the library's page,
        // which shows its image in a zoomable photo view.
        ImageView image = new ImageView(inflater.getContext());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        IThumbViewInfo item = getArguments() != null ? getArguments().getParcelable(KEY_ITEM) : null;
        if (item != null && item.getUrl() != null) {
            Glide.with(this).load(item.getUrl()).into(image);
        }
        return root;
    }
}
