/*
 * Holds a CardView as the item's root. getRoot returns the view stored in the public, reassignable
 * rootView field, with no lookup.
 */
package com.baidu.dumate.databinding;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

public final class ItemImageAttachmentCardBinding implements ViewBinding {
    @NonNull
    public CardView rootView;

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public CardView getRoot() {
        return this.rootView;
    }
}
