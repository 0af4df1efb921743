/*
 * Lets the user pick a crop region on a cover image and returns that region, in source-image
 * pixels, to the caller. The image URI comes in as an intent extra. It is probed and decoded off
 * the main thread into a preview bitmap, which the crop view displays. The three segment items
 * switch the crop window's ratio and the selected version key. Confirming scales the crop from
 * preview coordinates back to the source width and returns it with the version key.
 */
package com.baidu.dumate.activity

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import com.baidu.dumate.R
import com.baidu.dumate.activity.camera.crop.CropDecoder
import com.baidu.dumate.activity.camera.crop.CropRect
import com.baidu.dumate.activity.covercrop.CoverCropView
import com.baidu.dumate.base.DuMateBaseActivity
import com.baidu.dumate.util.ScreenUtils
import com.baidu.tzeditor.base.utils.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

class CoverCropActivity : DuMateBaseActivity() {

    companion object {
        /**
         * The hex literals are Long values because they exceed Int range, so toInt() turns them
         * into the signed ARGB ints that the color setters take.
         */
        private val SELECTED_TEXT_COLOR = 0xfffafafa.toInt()
        private val SELECTED_TINT_COLOR = 0xffebebeb.toInt()
        private val UNSELECTED_COLOR = 0xffb3b3b3.toInt()
    }

    private lateinit var cropView: CoverCropView
    private lateinit var confirmButton: TextView

    private lateinit var cropItemPortrait: View
    private lateinit var cropItemLandscape: View
    private lateinit var cropItemNineSixteen: View
    private lateinit var portraitIcon: ImageView
    private lateinit var landscapeIcon: ImageView
    private lateinit var nineSixteenIcon: ImageView
    private lateinit var tvPortrait: TextView
    private lateinit var tvLandscape: TextView
    private lateinit var tvNineSixteen: TextView

    /**
     * Read once from the intent in onCreate. When it is null, loadCover finishes the screen.
     */
    private var coverUri: Uri? = null
    /**
     * Set only after a successful probe. confirmCrop needs it, together with coverBitmap, to map
     * the crop back to the source.
     */
    private var cropMeta: CropDecoder.ImageMeta? = null
    private var coverBitmap: Bitmap? = null
    /**
     * The key last passed to selectVersion, sent back as the result version.
     */
    private var coverVersion: String = "vertical"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Content draws behind the system bars, which is why the status and nav spacers below are
        // sized from window insets.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        val insetsController = WindowInsetsControllerCompat(window, window.decorView)
        // False requests light bar icons over the transparent bars.
        insetsController.isAppearanceLightStatusBars = false
        insetsController.isAppearanceLightNavigationBars = false

        setContentView(R.layout.activity_cover_crop)

        // API 33 added a typed getParcelableExtra. Older versions only have the deprecated untyped
        // form.
        coverUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra("extra_cover_uri", Uri::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra("extra_cover_uri")
        }

        val statusSpacer = findViewById<View>(R.id.cropStatusSpacer)
        val statusBarHeight = ScreenUtils.getStatusBarHeight(resources)
        // The spacer gets a height before insets are dispatched, and the listener then takes the
        // larger value. For example, a 0 inset with a 66 px status bar keeps 66.
        setViewHeight(statusSpacer, statusBarHeight)
        ViewCompat.setOnApplyWindowInsetsListener(statusSpacer) { _, insets ->
            val topInset = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            val targetHeight = maxOf(topInset, statusBarHeight)
            setViewHeight(statusSpacer, targetHeight)
            insets
        }

        cropView = findViewById(R.id.coverCropView)
        cropItemPortrait = findViewById(R.id.cropItemPortrait)
        cropItemLandscape = findViewById(R.id.cropItemLandscape)
        cropItemNineSixteen = findViewById(R.id.cropItemNineSixteen)
        portraitIcon = findViewById(R.id.ivCropPortraitIcon)
        landscapeIcon = findViewById(R.id.ivCropLandscapeIcon)
        nineSixteenIcon = findViewById(R.id.ivCropNineSixteenIcon)
        tvPortrait = findViewById(R.id.tvCropPortrait)
        tvLandscape = findViewById(R.id.tvCropLandscape)
        tvNineSixteen = findViewById(R.id.tvCropNineSixteen)

        val navSpacer = findViewById<View>(R.id.cropNavSpacer)
        // The bottom system-bar inset sizes this spacer so the bottom controls sit above the
        // navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(navSpacer) { _, insets ->
            val bottomInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
            val layoutParams = navSpacer.layoutParams
            layoutParams.height = bottomInset
            navSpacer.layoutParams = layoutParams
            insets
        }

        val initialVersion = intent.getStringExtra("extra_cover_version")
            ?: "vertical"
        // This runs before the click listeners are set up and before loading starts, so the crop
        // view already has a ratio when its bitmap arrives.
        selectVersion(initialVersion)

        findViewById<View>(R.id.btnCropClose).setOnClickListener { finish() }
        confirmButton = findViewById<TextView>(R.id.btnCropConfirm).apply {
            setOnClickListener { confirmCrop() }
        }

        cropItemPortrait.setOnClickListener {
            selectVersion("vertical")
        }
        cropItemLandscape.setOnClickListener {
            selectVersion("horizontal")
        }
        cropItemNineSixteen.setOnClickListener {
            selectVersion("long")
        }

        loadCover()
    }

    override fun onDestroy() {
        // The bitmap is detached from the view before it is recycled, so the view is not left
        // holding a recycled bitmap.
        cropView.bitmap = null
        coverBitmap?.takeIf { !it.isRecycled }?.recycle()
        coverBitmap = null
        super.onDestroy()
    }

    private fun loadCover() {
        val uri = coverUri ?: run {
            finish()
            return
        }
        lifecycleScope.launch {
            // Probing and decoding both run on Dispatchers.IO. Results are assigned back on the
            // lifecycle scope's main dispatcher, and the coroutine is cancelled with the activity.
            val meta = withContext(Dispatchers.IO) {
                CropDecoder.probeImageMeta(this@CoverCropActivity, uri)
            }
            // If the probe returns null, a message is shown and the screen closes without setting
            // a result.
            if (meta == null) {
                showToast("暂不支持该图片")
                finish()
                return@launch
            }

            cropMeta = meta
            // The decode is sized to the screen width. The coerce keeps the value at least 1 even
            // if the width reports as zero.
            val viewportWidthPx = resources.displayMetrics.widthPixels.coerceAtLeast(1)
            val bitmap = withContext(Dispatchers.IO) {
                CropDecoder.decodePreview(this@CoverCropActivity, uri, meta, viewportWidthPx)
            }
            coverBitmap = bitmap
            cropView.bitmap = bitmap
        }
    }

    private fun selectVersion(version: String) {
        coverVersion = version
        val isPortrait = version == "vertical"
        val isLandscape = version == "horizontal"
        val isNineSixteen = version == "long"

        // Any key other than "horizontal" or "long" falls to RATIO_3_4. With an unknown key, no
        // segment is highlighted, but the key is still stored and returned.
        cropView.windowRatio = when {
            isLandscape -> CoverCropView.RATIO_4_3
            isNineSixteen -> CoverCropView.RATIO_16_9
            else -> CoverCropView.RATIO_3_4
        }

        // A resource id of 0 clears the background, which leaves only the selected item drawn as a
        // segment.
        cropItemPortrait.setBackgroundResource(
            if (isPortrait) R.drawable.bg_dazi_segment_selected else 0
        )
        cropItemLandscape.setBackgroundResource(
            if (isLandscape) R.drawable.bg_dazi_segment_selected else 0
        )
        cropItemNineSixteen.setBackgroundResource(
            if (isNineSixteen) R.drawable.bg_dazi_segment_selected else 0
        )

        tvPortrait.setTextColor(if (isPortrait) SELECTED_TEXT_COLOR else UNSELECTED_COLOR)
        tvLandscape.setTextColor(if (isLandscape) SELECTED_TEXT_COLOR else UNSELECTED_COLOR)
        tvNineSixteen.setTextColor(if (isNineSixteen) SELECTED_TEXT_COLOR else UNSELECTED_COLOR)

        portraitIcon.imageTintList = ColorStateList.valueOf(
            if (isPortrait) SELECTED_TINT_COLOR else UNSELECTED_COLOR
        )
        landscapeIcon.imageTintList = ColorStateList.valueOf(
            if (isLandscape) SELECTED_TINT_COLOR else UNSELECTED_COLOR
        )
        nineSixteenIcon.imageTintList = ColorStateList.valueOf(
            if (isNineSixteen) SELECTED_TINT_COLOR else UNSELECTED_COLOR
        )

        val mediumType = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        tvPortrait.typeface = if (isPortrait) mediumType else Typeface.DEFAULT
        tvLandscape.typeface = if (isLandscape) mediumType else Typeface.DEFAULT
        tvNineSixteen.typeface = if (isNineSixteen) mediumType else Typeface.DEFAULT
    }

    private fun confirmCrop() {
        // Tapping confirm before the meta and bitmap have loaded does nothing. An empty crop
        // region is ignored the same way.
        val meta = cropMeta ?: return
        val bitmap = coverBitmap ?: return
        val crop = cropView.getCropRegion()
        if (crop.width <= 0 || crop.height <= 0) {
            return
        }
        // Maps the crop region from preview bitmap coordinates back to the source image.
        val scale = meta.uprightWidth.toFloat() / bitmap.width.coerceAtLeast(1)
        val result = CropRect(
            left = (crop.left * scale).roundToInt(),
            top = (crop.top * scale).roundToInt(),
            width = (crop.width * scale).roundToInt(),
            height = (crop.height * scale).roundToInt()
        )
        // The rect is packed as [left, top, width, height] in source-image pixels.
        val data = Intent()
            .putExtra(
                "result_crop_src_rect",
                intArrayOf(result.left, result.top, result.width, result.height)
            )
            .putExtra("result_cover_version", coverVersion)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    /**
     * The layout params are reassigned because changing the height field alone does not trigger a
     * new layout.
     */
    private fun setViewHeight(view: View, height: Int) {
        val layoutParams = view.layoutParams
        layoutParams.height = height
        view.layoutParams = layoutParams
    }

    private fun showToast(message: String) {
        ToastUtils.showText(message)
    }
}
