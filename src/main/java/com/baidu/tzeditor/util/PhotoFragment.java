/*
 * A BasePhotoFragment page that, once its view exists, makes a tap anywhere on its rootView call
 * o() on the hosting activity.
 */
package com.baidu.tzeditor.util;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.baidu.dumate.R;
import com.baidu.haokan.photoview.GPreviewActivity;
import com.baidu.haokan.photoview.view.BasePhotoFragment;

public class PhotoFragment extends BasePhotoFragment {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View rootLayout = view.findViewById(R.id.rootView);
        rootLayout.setOnClickListener(this::onRootClick);
    }

    /**
     * The cast throws ClassCastException if the host is not a GPreviewActivity.
     */
    private void onRootClick(View view) {
        ((GPreviewActivity)getActivity()).o();
    }
}
