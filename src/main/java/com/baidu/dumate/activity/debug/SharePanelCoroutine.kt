/*
 * Fetches up to 100 library artifacts and picks one random artifact for each of four categories.
 * It lists them in a selection dialog and passes the chosen one to the debug activity for display.
 * The category tests are predicate objects that share the isOffice and isHtml helpers, and pick
 * applies each of them with one shared Random. If the fetch fails or returns nothing, only a toast
 * is shown.
 */
package com.baidu.dumate.activity.debug

import androidx.appcompat.app.AlertDialog
import com.baidu.dumate.bean.PersonalArtifactBean
import com.baidu.dumate.request.ArtifactListRequest
import com.baidu.dumate.widget.FileNameFormatter
import java.util.Locale
import java.util.Random

/**
 * 调试页：分享面板协程。
 *
 * 拉取一页文件库，按 miaoda / Office / html / 普通文件四类各随机取一个文件，
 * 弹出选择对话框，点击后交给调试页展示所选文件。
 */
class SharePanelCoroutine(
    private val toast: (String) -> Unit,
    private val activity: DuMateDebugActivity,
) {
    suspend fun run() {
        // Any request failure is caught and treated as an empty list.
        val items = runCatching {
            ArtifactListRequest()
                .listArtifacts(
                    limit = 100,
                ).items
                .orEmpty()
        }.getOrDefault(emptyList())

        if (items.isEmpty()) {
            toast("文件库暂无文件")
            return
        }

        val rnd = Random()
        // 四类各随机取一个；某类无命中时从全部文件中随机取。
        val miaoda = pick(items, rnd, MiaodaSourcePredicate)
        val office = pick(items, rnd, OfficePredicate)
        val html = pick(items, rnd, HtmlArtifactPredicate)
        val plain = pick(items, rnd, PlainFilePredicate)
        // The order must match the labels in names, because the dialog's selected index is used as
        // an index into this array.
        val pool = arrayOf(miaoda, office, html, plain)

        val names: Array<CharSequence> = arrayOf(
            "miaoda · ${miaoda.filename ?: "?"}",
            "wps · ${office.filename ?: "?"}",
            "html · ${html.filename ?: "?"}",
            "普通文件 · ${plain.filename ?: "?"}",
        )

        AlertDialog.Builder(activity)
            .setTitle("两行分享面板 · 随机数据源")
            .setItems(names) { _, selectedIndex ->
                DuMateDebugActivity.showPersonalArtifactOf(activity, pool[selectedIndex])
            }
            .setNegativeButton("取消", null)
            .show()
    }

    companion object {
        /**
         * Uses an exact, case-sensitive comparison, so a null source never matches.
         */
        private object MiaodaSourcePredicate : (PersonalArtifactBean) -> Boolean {
            override fun invoke(it: PersonalArtifactBean) = it.source == "miaoda"
        }

        private object OfficePredicate : (PersonalArtifactBean) -> Boolean {
            override fun invoke(it: PersonalArtifactBean) = isOffice(it)
        }

        private object HtmlArtifactPredicate : (PersonalArtifactBean) -> Boolean {
            override fun invoke(it: PersonalArtifactBean) = isHtml(it)
        }

        /**
         * Is the complement of the other three tests. An artifact counts as plain only if it is
         * not from miaoda, not Office and not HTML.
         */
        private object PlainFilePredicate : (PersonalArtifactBean) -> Boolean {
            override fun invoke(it: PersonalArtifactBean) =
                it.source != "miaoda" && !isOffice(it) && !isHtml(it)
        }

        /**
         * Chooses uniformly among the matching items, or among all items when none match. For
         * example, with 5 items and none HTML, html picks from all 5, so two categories can show
         * the same artifact. items must be non-empty, or nextInt throws.
         */
        private fun pick(
            items: List<PersonalArtifactBean>,
            rnd: Random,
            predicate: (PersonalArtifactBean) -> Boolean,
        ): PersonalArtifactBean {
            val candidates = items.filter(predicate)
            val pool = candidates.ifEmpty { items }
            return pool[rnd.nextInt(pool.size)]
        }

        /** 文件名（忽略大小写）以 .html 或 .htm 结尾。 */
        private fun isHtml(bean: PersonalArtifactBean): Boolean {
            // A null filename becomes empty and is never HTML. Locale.ROOT keeps lowercasing
            // independent of the device locale.
            val name = (bean.filename ?: "").lowercase(Locale.ROOT)
            return name.endsWith(".html") || name.endsWith(".htm")
        }

        /** 按文件名与去掉前导点的扩展名判断是否为 Office 文档。 */
        private fun isOffice(bean: PersonalArtifactBean): Boolean =
            FileNameFormatter.isOfficeFile(bean.filename, bean.fileExtension?.trimStart('.'))
    }
}
