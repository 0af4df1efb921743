/*
 * Exposes a WarningView as the ViewBinding root; rootView is assigned by the caller and getRoot
 * returns exactly that instance each time.
 */
package com.baidu.dumate.databinding;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.baidu.tzeditor.view.bd.WarningView;

public final class LayoutNetErrorBinding implements ViewBinding {
    @NonNull
    public WarningView rootView;

    @Override
    @NonNull
    public WarningView getRoot() {
        return rootView;
    }

}
