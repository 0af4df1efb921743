package homepage

import com.baidu.dumate.bean.HomepageMomentCardsBean
import com.baidu.dumate.store.SharedPrefsStore
import com.baidu.tzeditor.base.utils.JsonUtil
import com.google.gson.reflect.TypeToken

/**
 * The last moment cards the home screen loaded, kept so the next start shows them before the
 * network answers. Reads and writes are synchronous; callers run them off the main thread.
 */
object NetworkNoiseFilter {

    private const val PREF_FILE = "dumate_drawer"
    private const val KEY_CARDS = "key_homepage_moment_cards"
    private val cardListType = object : TypeToken<List<HomepageMomentCardsBean.Card>>() {}.type

    /** The saved cards; null when none were saved or they don't parse. */
    fun readCards(): List<HomepageMomentCardsBean.Card>? = runCatching {
        SharedPrefsStore.getInstance().getString(PREF_FILE, KEY_CARDS)
            ?.takeIf { it.isNotEmpty() }
            ?.let { JsonUtil.fromJson<List<HomepageMomentCardsBean.Card>>(it, cardListType) }
    }.getOrNull()?.takeIf { it.isNotEmpty() }

    /** Replaces the saved cards; a failure is thrown to the caller. */
    fun saveCards(cards: List<HomepageMomentCardsBean.Card>) {
        SharedPrefsStore.getInstance().putString(PREF_FILE, KEY_CARDS, JsonUtil.toJson(cards))
    }
}
