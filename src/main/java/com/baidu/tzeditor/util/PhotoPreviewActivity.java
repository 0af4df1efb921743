/*
 * Customises GPreviewActivity into an image preview with a download button. A tap on the pager
 * closes the screen, and a tap on download saves the imageInfos entry picked by the inherited
 * field l. Saving first passes a storage-permission check, which is skipped from Android Q onward.
 * Before the runtime request, a dialog explains why the permission is needed, and after a denial a
 * second dialog points to the app settings. The image is loaded as a Bitmap with Glide and written
 * as PNG on a pool thread.
 */
package com.baidu.tzeditor.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baidu.dumate.R;
import com.baidu.haokan.photoview.GPreviewActivity;
import com.baidu.haokan.photoview.enitity.IThumbViewInfo;
import com.baidu.tzeditor.base.utils.CollectionUtils;
import com.baidu.tzeditor.base.utils.ImageUtils;
import com.baidu.tzeditor.base.utils.PermissionUtils;
import com.baidu.tzeditor.base.utils.StringUtils;
import com.baidu.tzeditor.base.utils.ThreadPoolUtils;
import com.baidu.tzeditor.base.utils.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.List;

import dialog.CommonDialog;

public class PhotoPreviewActivity extends GPreviewActivity {

    public TextView downloadButton;
    /**
     * Filled in onCreate from the "imagePaths" Intent extra, and read by index in
     * saveCurrentImage, so it must be set before a download tap is handled.
     */
    public List<IThumbViewInfo> imageInfos;

    @Override
    public int n() {
        // Returns the custom layout resource. That layout must contain tv_download, viewPager and
        // ltAddDot, because onCreate looks them up and uses them without null checks.
        return R.layout.activity_image_preview_photo_custom;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        downloadButton = findViewById(R.id.tv_download);
        downloadButton.setOnClickListener(view -> onDownloadClick(view));
        View rootLayout = findViewById(R.id.viewPager);
        rootLayout.setOnClickListener(view -> onViewPagerClick(view));

        View frameLayout = findViewById(R.id.ltAddDot);
        frameLayout.setVisibility(View.GONE);

        imageInfos = getIntent().getParcelableArrayListExtra("imagePaths");
    }

    private void onViewPagerClick(View v) {
        finish();
    }


    private void onDownloadClick(View v) {
        checkStoragePermission();
    }

    public final void checkStoragePermission() {
        // From Android Q (API 29) on, saving goes ahead without asking. Below Q, it goes ahead
        // only if the storage permissions are already granted, and otherwise the explanation
        // dialog is shown first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
                PermissionUtils.isGranted(PermissionUtils.getStoragePermissions())) {
            saveCurrentImage();
        } else {
            // Back presses and outside taps are blocked, so the user must pick one of two buttons.
            // The negative button only closes the dialog, and the positive one starts the runtime
            // request through retryStoragePermission.
            Dialog dialog = new CommonDialog.Builder(this)
                    .setTitle(StringUtils.getString(R.string.storage_permission_tip_title))
                    .setMessage(StringUtils.getString(R.string.storage_permission_tip_message))
                    .setNegativeButton(StringUtils.getString(R.string.say_next_time), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(StringUtils.getString(R.string.go_setting), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            retryStoragePermission(PhotoPreviewActivity.this);
                            dialog.dismiss();
                        }
                    }).create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    public static void retryStoragePermission(PhotoPreviewActivity photoPreviewActivity) {
        photoPreviewActivity.requestStoragePermission();
    }

    public final void requestStoragePermission() {
        // Requests the STORAGE group. On a grant the image is saved. On a denial, the settings tip
        // dialog appears only when deniedList is non-empty, so an empty list gives no feedback.
        PermissionUtils.permission("STORAGE")
                .callback(new PermissionUtils.Callback() {
                    @Override
                    public void onGranted(@NonNull List<String> grantedList, boolean isPartial) {
                        saveImageOnGranted(PhotoPreviewActivity.this);
                    }

                    @Override
                    public void onDenied(@NonNull List<String> deniedList, @NonNull List<String> noMorePromptList) {
                        if (!CollectionUtils.isEmpty(deniedList)) {
                            showPermissionTipDialog(PhotoPreviewActivity.this);
                        }
                    }
                })
                .request();
    }


    public static void saveImageOnGranted(PhotoPreviewActivity activity) {
        activity.saveCurrentImage();
    }

    public static void showPermissionTipDialog(PhotoPreviewActivity activity) {
        activity.showPermissionDialog();
    }


    public final void showPermissionDialog() {
        // The permission callback can arrive after the screen is closing, and showing a dialog on
        // a finishing or destroyed activity throws, so the dialog is skipped then.
        if (!isFinishing() && !isDestroyed()) {
            Dialog permissionTipDialog = new CommonDialog.Builder(this)
                    .setTitle(getString(R.string.after_storage_permission_tip_title))
                    .setMessage(getString(R.string.after_storage_permission_tip_message))
                    .setNegativeButton(getString(R.string.after_say_next_time),
                            (dialog, which) -> PhotoPreviewActivity.dismissDialog(dialog, which))
                    .setPositiveButton(getString(R.string.after_go_setting),
                            (dialog, which) -> PhotoPreviewActivity.dismissDialogAndOpenSettings(dialog, which))
                    .create();
            permissionTipDialog.setCancelable(false);
            permissionTipDialog.setCanceledOnTouchOutside(false);
            permissionTipDialog.show();
        }
    }

    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Handles the positive choice of the post-denial dialog. It closes the dialog before handing
     * off to PermissionUtils.launchAppDetailsSettings.
     */
    public static void dismissDialogAndOpenSettings(DialogInterface dialog, int which) {
        dialog.dismiss();
        PermissionUtils.launchAppDetailsSettings();
    }


    public final void saveCurrentImage() {
        try {
            // Any exception here, such as a null list or an index l outside the list, is caught
            // and only printed, so the tap then has no visible effect.
            String url = imageInfos.get(l).getUrl();
            // Glide decodes off the main thread and calls onResourceReady on the main thread.
            // Passing the application context ties the load to the app's lifetime rather than to
            // this activity's.
            Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(url)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // The toast appears as soon as the bitmap is decoded, before the file
                            // write below has run.
                            ToastUtils.showShort(R.string.save_album_have);
                            // A pool thread does the PNG encoding and the disk write, so neither
                            // runs on the main thread.
                            ThreadPoolUtils.getExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    if (resource != null) {
                                        saveBitmap(resource);
                                    }
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveBitmap(Bitmap bitmap) {
        // PNG is lossless, so the saved file keeps the decoded bitmap's pixels exactly.
        ImageUtils.saveToAlbum(bitmap, Bitmap.CompressFormat.PNG, false);
    }


}
