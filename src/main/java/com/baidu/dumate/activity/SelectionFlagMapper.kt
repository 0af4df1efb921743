/*
 * Maps a checked cover card to "1" and any other to "0".
 */
package com.baidu.dumate.activity

private object SelectionFlagMapper : (PublishActivity.CoverCard) -> CharSequence {
    override fun invoke(item: PublishActivity.CoverCard): CharSequence =
        if (item.checked) "1" else "0"
}
