/*
 * Binds an already inflated consult item whose LinearLayout root holds an icon and two text views.
 * bind looks up each required child in a fixed order: icon, detail, then title. It builds the
 * binding only when all three are found, and otherwise throws. getRoot hands back the root so
 * callers can place the item in a parent.
 */
package com.baidu.dumate.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baidu.dumate.R;

public final class ItemDumateEnterpriseConsultBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;
    @NonNull
    public final ImageView ivConsultIcon;
    @NonNull
    public final TextView tvConsultDetail;
    @NonNull
    public final TextView tvConsultTitle;

    public ItemDumateEnterpriseConsultBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivConsultIcon, @NonNull TextView tvConsultDetail, @NonNull TextView tvConsultTitle) {
        this.rootView = rootView;
        this.ivConsultIcon = ivConsultIcon;
        this.tvConsultDetail = tvConsultDetail;
        this.tvConsultTitle = tvConsultTitle;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ItemDumateEnterpriseConsultBinding bind(@NonNull View rootView) {
        // id always names the child about to be looked up, so the exception reports the first one
        // that was absent. For example, if the icon is found but tvConsultDetail is not, the
        // message names tvConsultDetail. The root is cast to LinearLayout only after every lookup
        // succeeds.
        int id = R.id.ivConsultIcon;
        ImageView ivConsultIcon = (ImageView) ViewBindings.findChildViewById(rootView, R.id.ivConsultIcon);
        if (ivConsultIcon != null) {
            id = R.id.tvConsultDetail;
            TextView tvConsultDetail = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvConsultDetail);
            if (tvConsultDetail != null) {
                id = R.id.tvConsultTitle;
                TextView tvConsultTitle = (TextView) ViewBindings.findChildViewById(rootView, R.id.tvConsultTitle);
                if (tvConsultTitle != null) {
                    return new ItemDumateEnterpriseConsultBinding((LinearLayout) rootView, ivConsultIcon, tvConsultDetail, tvConsultTitle);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
