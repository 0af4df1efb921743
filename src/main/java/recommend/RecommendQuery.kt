/*
 * Converts server recommendation bean items into RecommendItem values for the welcome page. The
 * tag picks an icon, skill and plugin references become both name lists and display chips, and the
 * attribution status becomes a flag. A separate step turns an item's attachment into an
 * already-uploaded FileAttachmentItem, parsing its human-readable size text into bytes. The
 * functions keep no state.
 */
package recommend

import android.net.Uri

import androidx.annotation.DrawableRes

import com.baidu.dumate.R
import com.baidu.dumate.bean.RecommendQueryBean
import com.baidu.dumate.widget.AttachmentData
import com.baidu.dumate.widget.AttachmentState
import com.baidu.dumate.widget.FileAttachmentItem

/** 欢迎页 tag → 图标资源 */
@DrawableRes
fun getWelcomeIconRes(tag: String): Int = when (tag) {
    "写营销文案" -> R.drawable.img_welcome_xieyingxiaowenan
    "PPT生成" -> R.drawable.img_welcome_pptshengcheng
    "图视频生成" -> R.drawable.img_welcome_tushipinshengcheng
    "出行穿搭" -> R.drawable.img_welcome_chuxingchuanda
    "技能执行" -> R.drawable.img_welcome_jinengzhixing
    "文件整理" -> R.drawable.img_welcome_wenjianguanli
    "文件生成" -> R.drawable.img_welcome_wenjianshengcheng
    "数据处理" -> R.drawable.img_welcome_shujuchuli
    "自动盯盘" -> R.drawable.img_welcome_zidongdingpan
    "自动化任务" -> R.drawable.img_welcome_zidonghuarenwu
    "自媒体套件" -> R.drawable.img_welcome_zimeititaojian
    else -> R.drawable.img_welcome_xinxijiansuo // 信息检索 / default
}

/** 归因状态为 "hit"（忽略大小写）即命中，其余一律未命中 */
fun RecommendQueryBean.Item.isAttributionHit(): Boolean =
    attributionStatus.equals("hit", ignoreCase = true)

/** 解析大小文本如 "55.04KB" → bytes；无法解析返回 0 */
fun parseSizeBytes(text: String): Long {
    val t = text.trim()
    if (t.isEmpty()) return 0L
    // find searches anywhere in the text, so leading words are skipped and only the first number
    // with its trailing letters is used: "55.04KB" gives 55.04 and "KB".
    val m = Regex("""([0-9]*\.?[0-9]+)\s*([a-zA-Z]*)""").find(t) ?: return 0L
    val v = m.groupValues[1].toDoubleOrNull() ?: return 0L
    // Uppercasing lets "kb" or "Mb" match; a missing or unknown unit falls to a multiplier of 1,
    // so the number is read as bytes.
    val unit = m.groupValues[2].uppercase()
    val multi = when (unit) {
        "KB", "K" -> 1024.0
        "MB", "M" -> 1024.0 * 1024
        "GB", "G" -> 1024.0 * 1024 * 1024
        "TB", "T" -> 1024.0 * 1024 * 1024 * 1024
        else -> 1.0
    }
    // Truncates toward zero: 55.04 × 1024 = 56360.96 becomes 56360.
    return (v * multi).toLong()
}

/** 将 [RecommendItem.attachment] → [FileAttachmentItem]（远端路径形态，状态 [AttachmentState.SUCCESS]）*/
fun RecommendItem.toAttachmentFile(): FileAttachmentItem? {
    val att = attachment ?: return null
    // Prefers cfsPath and falls back to bosPath; if both are empty there is nothing to open, so no
    // attachment is produced.
    val openPath = att.cfsPath.ifEmpty { att.bosPath }
    if (openPath.isEmpty()) return null
    val sizeBytes = parseSizeBytes(att.fileSize)
    // The file is already remote, so it has no local Uri and is marked complete at 100; an empty
    // bosPath is stored as null.
    return FileAttachmentItem(
        fileUri = Uri.EMPTY,
        fileName = att.fileName,
        fileSize = sizeBytes,
        progress = 100,
        state = AttachmentState.SUCCESS,
        upload = AttachmentData(openPath = openPath, bosPath = att.bosPath.ifEmpty { null })
    )
}

/**
 * Skill and plugin entries with an empty name are dropped from both the name lists and the chips,
 * and a null list becomes empty.
 */
fun RecommendQueryBean.Item.toRecommendQuery(): RecommendItem = RecommendItem(
    itemId = id,
    tag = tag,
    query = query,
    display = display,
    execScope = execScope,
    iconRes = getWelcomeIconRes(tag),
    attachment = attachment,
    skillNames = skills?.mapNotNull { it.name.takeIf { n -> n.isNotEmpty() } }
        ?: emptyList(),
    pluginNames = plugins?.mapNotNull { it.name.takeIf { n -> n.isNotEmpty() } }
        ?: emptyList(),
    skillChips = skills?.mapNotNull { r ->
        val name = r.name.takeIf { it.isNotEmpty() } ?: return@mapNotNull null
        // A chip shows displayName when present, otherwise the name.
        val display = r.displayName.ifEmpty { name }
        RefLabel(display, name)
    }.orEmpty(),
    pluginChips = plugins?.mapNotNull { r ->
        val name = r.name.takeIf { it.isNotEmpty() } ?: return@mapNotNull null
        val display = r.displayName.ifEmpty { name }
        RefLabel(display, name)
    }.orEmpty(),
    isAttributionHit = isAttributionHit()
)
