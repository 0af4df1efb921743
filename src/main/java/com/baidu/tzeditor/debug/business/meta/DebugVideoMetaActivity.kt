/*
 * Debug screen where the user picks a video with the system content picker and then sees its
 * duration, size and embedded metadata. The returned URI is turned into a file path and read by an
 * FFmpeg-based metadata reader and by MediaMetadataRetriever. The formatted report is then written
 * to the info text view. The binding is lazy and is first read in onCreate, which inflates it and
 * sets the content view.
 */
package com.baidu.tzeditor.debug.business.meta

import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.baidu.haokan.audio.FFMpegAudioUtil
import com.baidu.haokan.audio.HK
import com.baidu.tzeditor.base.utils.ArtifactFile
import com.baidu.tzeditor.debug.business.databinding.viewBinding
import com.baidu.tzeditor.debug.databinding.DjLibDebugActivityVideoMetaDebugBinding

class DebugVideoMetaActivity : AppCompatActivity() {
	private val binding by viewBinding(DjLibDebugActivityVideoMetaDebugBinding::inflate)

	/**
	 * Registered as a field initializer so that registration happens before the activity starts. A
	 * cancelled pick gives null data, which showVideoInfo ignores.
	 */
	private val videoPickerLauncher = registerForActivityResult(
		ActivityResultContracts.StartActivityForResult()
	) { result ->
		showVideoInfo(result.data?.data)
	}

	private fun onPickButtonClick(view: View?) {
		openVideoPicker()
	}

	fun openVideoPicker() {
		with(Intent(Intent.ACTION_GET_CONTENT)) {
			type = "video/*"
			addCategory(Intent.CATEGORY_OPENABLE)
			videoPickerLauncher.launch(this)
		}
	}

	/**
	 * Builds the multi-line report. If anything in reading or formatting throws, the method
	 * returns "error", and the retriever is released in every case.
	 */
	fun readVideoInfo(path: String): String {
		val retriever = MediaMetadataRetriever()
		try {
			val meta = FFMpegAudioUtil.readMetaData(path)
			val metaInfo: String? = meta["description"]
			retriever.setDataSource(path)
			val width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
			val height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
			// Takes the text after d":" up to the next quote. For example, in {"d":"xyz"}
			// fromIndex lands on x and closeIndex on the following quote, which gives xyz. A null
			// description makes both indices -1, so d is empty.
			val prefix = "d\":\""
			val fromIndex = metaInfo?.indexOf(prefix)?.plus(prefix.length) ?: -1
			val closeIndex = metaInfo?.indexOf("\"", fromIndex) ?: -1
			val d = if (fromIndex < closeIndex) metaInfo?.substring(fromIndex, closeIndex) else ""
			return StringBuilder().apply {
				append("视频路径: $path\n")
				append("\n")
				append("时长：${retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)}\n")
				append("\n")
				append("大小(w:h): $width x $height\n")
				append("\n")
				append("meta: \n$metaInfo\n")
				append("\n")
				append("字段d解密：\n")
				append(HK.ddd(d))
			}.toString()
		} catch (e: Exception) {
			e.printStackTrace()
			return "error"
		} finally {
			retriever.release()
		}
	}

	private fun showVideoInfo(uri: Uri?) {
		uri?.let {
			// Does nothing if the URI cannot be resolved to a file path.
			val path = ArtifactFile.getPathFromUri(applicationContext, it) ?: return@let
			binding.infoText.text = readVideoInfo(path)
		}
	}

	private fun setupListeners() {
		with(binding) {
			button.setOnClickListener(this@DebugVideoMetaActivity::onPickButtonClick)
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Reading binding here runs the lazy inflation and setContentView, so the toolbar exists
		// before it becomes the action bar.
		setSupportActionBar(binding.toolbar)
		setupListeners()
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		return when (item.itemId) {
			android.R.id.home -> {
				finish()
				true
			}
			else -> super.onOptionsItemSelected(item)
		}
	}
}
