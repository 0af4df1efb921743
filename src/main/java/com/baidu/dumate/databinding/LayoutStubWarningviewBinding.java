/*
 * Backs ViewBinding with a WarningViewSmall root kept in a public field; the caller assigns it,
 * and getRoot returns the stored reference unchanged.
 */
package com.baidu.dumate.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.baidu.tzeditor.view.bd.WarningViewSmall;

public final class LayoutStubWarningviewBinding implements ViewBinding {
    @NonNull
    public WarningViewSmall rootView;

    @Override
    @NonNull
    public WarningViewSmall getRoot() {
        return rootView;
    }

}
