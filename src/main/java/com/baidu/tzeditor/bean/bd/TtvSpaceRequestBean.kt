/*
 * Wraps a Material list, which Gson serializes under the material_list key.
 */
package com.baidu.tzeditor.bean.bd

import com.google.gson.annotations.SerializedName

data class TtvSpaceRequestBean(@SerializedName("material_list") val materialList: List<Material>)
