package recommend

import androidx.annotation.DrawableRes
import com.baidu.dumate.bean.RecommendQueryBean

/** 抽屉内的推荐项数据模型。 */
data class RecommendItem(
    val itemId: Long,
    val tag: String,
    val query: String = "",
    val display: String,
    val execScope: String = "",
    @DrawableRes val iconRes: Int,
    val attachment: RecommendQueryBean.Attachment? = null,
    val skillNames: List<String> = emptyList(),
    val pluginNames: List<String> = emptyList(),
    val skillChips: List<RefLabel> = emptyList(),
    val pluginChips: List<RefLabel> = emptyList(),
    val isAttributionHit: Boolean = false,
    /** The coffee card's own title and subtitle; recommended queries leave them empty. */
    val title: String = "",
    val subtitle: String = "",
    val cmd: String? = null,
)
