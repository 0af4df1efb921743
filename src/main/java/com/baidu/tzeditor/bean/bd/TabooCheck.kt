/*
 * Carries a Gson-parsed result of a taboo check: the is_taboo flag, the matched taboo terms, the
 * checked text and the can_intelli_mask flag.
 */
package com.baidu.tzeditor.bean.bd

import com.google.gson.annotations.SerializedName

data class TabooCheck(@SerializedName("is_taboo")
                      val isTaboo: Boolean,
                      @SerializedName("taboo_text")
                      val tabooText: List<String>,
                      val text: String,
                      @SerializedName("can_intelli_mask")
                      val canIntelliMask: Boolean) {
}
