/*
 * Gives typed access to the enterprise QR code dialog layout, whose only bound child is the QR
 * image view. inflate builds the tree and passes it to bind, which finds that image by id and
 * pairs it with the root cast to LinearLayout.
 */
package com.baidu.dumate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baidu.dumate.R;

/**
 * 企业二维码弹窗
 */
public final class DialogDumateEnterpriseQrcodeBinding implements ViewBinding {

    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final ImageView ivQrCode;

    public DialogDumateEnterpriseQrcodeBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView ivQrCode) {
        this.rootView = rootView;
        this.ivQrCode = ivQrCode;
    }

    @NonNull
    public static DialogDumateEnterpriseQrcodeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogDumateEnterpriseQrcodeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated unattached and added by hand only if requested; attachToParent true with a null
        // parent makes addView throw.
        android.view.View view = inflater.inflate(R.layout.dialog_dumate_enterprise_qrcode, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static DialogDumateEnterpriseQrcodeBinding bind(@NonNull android.view.View view) {
        int id = R.id.ivEnterpriseQrCode;
        ImageView ivQrCode = ViewBindings.findChildViewById(view, id);
        if (ivQrCode != null) {
            // The root must be a LinearLayout, or this cast throws ClassCastException.
            return new DialogDumateEnterpriseQrcodeBinding((LinearLayout) view, ivQrCode);
        }
        // Reached only when the QR image id is absent from the inflated tree; its resource name
        // goes into the message.
        throw new NullPointerException("Missing required view with ID: "
                + view.getResources().getResourceName(id));
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
