/*
 * Image preview screen built on GPreviewActivity that adds a horizontal thumbnail strip and a
 * download button. The image list comes from the intent, and the strip and the page changes keep
 * each other in sync. A download first passes a storage permission check below Android 10, then
 * fetches the bitmap with Glide and saves it on a background executor.
 */
package com.baidu.dumate.conversation.ui.preview

import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.dialog.MessageDialog
import com.baidu.dumate.R
import com.baidu.haokan.photoview.GPreviewActivity
import com.baidu.haokan.photoview.enitity.IThumbViewInfo
import com.baidu.tzeditor.base.utils.CollectionUtils
import com.baidu.tzeditor.base.utils.ExecutorUtils
import com.baidu.tzeditor.base.utils.ImageUtils
import com.baidu.tzeditor.base.utils.PermissionUtils
import com.baidu.tzeditor.base.utils.ResourceUtils
import com.baidu.tzeditor.base.utils.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

class PhotoPreviewActivity : GPreviewActivity() {

    /**
     * Kept so the page-change listener can scroll the strip; null until setupThumbnails runs.
     */
    private var thumbnailRecyclerView: RecyclerView? = null
    private var thumbnailAdapter: PhotoThumbnailAdapter? = null
    /**
     * Set in onCreate from the "imagePaths" extra; null when that extra is absent.
     */
    private var imageItems: List<IThumbViewInfo>? = null

    override fun R(): Int {
        return R.layout.activity_image_preview_photo_custom
    }

    /**
     * The permission is checked only below API 29; on newer versions the download starts at once.
     */
    private fun checkStoragePermissionAndDownload() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) { // Android版本<10
            val permissions = PermissionUtils.getStoragePermissions()
            if (!PermissionUtils.hasPermissions(*permissions)) {
                // Without permission, a dialog that cannot be dismissed by back or an outside tap
                // explains why. Its positive button starts the runtime request, and the grant
                // callback runs the download, so the return below keeps it from starting early.
                val dialog = MessageDialog.Builder(this)
                    .setTitle(ResourceUtils.getString(R.string.storage_permission_tip_title))
                    .setMessage(ResourceUtils.getString(R.string.storage_permission_tip_message))
                    .setNegativeButton(ResourceUtils.getString(R.string.say_next_time)) { dialogInterface, _ ->
                        dialogInterface.dismiss()
                    }
                    .setPositiveButton(ResourceUtils.getString(R.string.go_setting)) { dialogInterface, _ ->
                        requestStoragePermission()
                        dialogInterface.dismiss()
                    }
                    .builder()

                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)
                dialog.show()
                return
            }
        }

        downloadImage()
    }

    private fun downloadImage() {
        // getOrNull gives null for a missing list or an index l outside it, and then nothing is
        // downloaded.
        val currentImageItem = imageItems?.getOrNull(l)
        currentImageItem?.url?.let {
            // Any exception thrown while starting the Glide request is swallowed here.
            runCatching {
                Glide.with(applicationContext)
                    .asBitmap()
                    .load(it)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            // The toast shows as soon as the bitmap arrives, before the save has
                            // run; the save itself happens on the shared executor, off the main
                            // thread.
                            ToastUtils.show(R.string.save_album_have)
                            ExecutorUtils.getExecutor().execute {
                                saveBitmapToAlbum(resource)
                            }
                        }
                    })
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // tv_download is dereferenced without a null check, so the layout must contain it;
        // iv_close is optional.
        findViewById<View>(R.id.tv_download).setOnClickListener {
            checkStoragePermissionAndDownload()
        }
        findViewById<View>(R.id.iv_close)?.setOnClickListener {
            finish()
        }
        findViewById<View>(R.id.viewPager).setOnClickListener {
            finish()
        }
        findViewById<View>(R.id.ltAddDot).visibility = View.GONE
        imageItems = intent.getParcelableArrayListExtra<IThumbViewInfo>("imagePaths")
        setupThumbnails()
    }

    private fun setupThumbnails() {
        val items = imageItems
        val recyclerView = findViewById<RecyclerView>(R.id.chat_preview_rv_thumbnails)
        thumbnailRecyclerView = recyclerView

        // The strip shows only for two or more images; a null list, an empty list or a single
        // image hides it.
        if (items != null && items.size > 1) {
            recyclerView.visibility = View.VISIBLE
            val layoutManager = LinearLayoutManager(
                this,
                LinearLayoutManager.HORIZONTAL,
                false
            )
            recyclerView.layoutManager = layoutManager

            // A thumbnail tap passes its position to setCurrentItem with smooth scrolling. The
            // page change that follows comes back through the listener below and moves the
            // highlight.
            val adapter = PhotoThumbnailAdapter(items) { position ->
                P()?.setCurrentItem(position, true)
            }
            thumbnailAdapter = adapter
            recyclerView.adapter = adapter

            // Setup ViewPager change listener
            P()?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                // With five images, selecting page 3 moves the highlight from the old thumbnail to
                // thumbnail 3 and scrolls the strip to it.
                override fun onPageSelected(position: Int) {
                    adapter.setSelectedPosition(position)
                    // Scroll to selected thumbnail
                    thumbnailRecyclerView?.scrollToPosition(position)
                }
            })

            // Set initial scroll position
            recyclerView.post {
                // This runs in a posted task, so it executes after the strip is attached. When l
                // is 0 the selection call does nothing, because the adapter already starts at 0.
                adapter.setSelectedPosition(l)
                recyclerView.scrollToPosition(l)
            }
        } else {
            recyclerView.visibility = View.GONE
        }
    }

    /**
     * 请求存储权限
     */
    private fun requestStoragePermission() {
        PermissionUtils.request("STORAGE")
            .callback(object : PermissionUtils.PermissionCallback {
                override fun onGranted(permissionsGranted: List<String>, isAll: Boolean) {
                    downloadImage()
                }

                override fun onDenied(
                    permissionsDeniedForever: List<String>,
                    permissionsDenied: List<String>
                ) {
                    // Only a permanent denial leads to the settings dialog; an ordinary denial
                    // leaves the screen unchanged.
                    if (!CollectionUtils.isEmpty(permissionsDeniedForever)) {
                        showAfterStoragePermissionDialog()
                    }
                }
            })
            .execute()
    }

    private fun showAfterStoragePermissionDialog() {
        // The callback can arrive after the activity has started finishing, and a dialog must not
        // be shown on a window that is going away.
        if (isFinishing || isDestroyed) {
            return
        }

        val dialog = MessageDialog.Builder(this)
            .setTitle(getString(R.string.after_storage_permission_tip_title))
            .setMessage(getString(R.string.after_storage_permission_tip_message))
            .setNegativeButton(getString(R.string.after_say_next_time)) { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
            .setPositiveButton(getString(R.string.after_go_setting)) { dialogInterface, _ ->
                dialogInterface.dismiss()
                // Opens system settings, where a permanently denied permission can be turned back
                // on.
                PermissionUtils.openAppSettings()
            }
            .builder()

        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    private fun saveBitmapToAlbum(bitmap: Bitmap) {
        // Runs on the executor thread and writes the bitmap as PNG.
        ImageUtils.save(bitmap, Bitmap.CompressFormat.PNG, false)
    }
}
