/*
 * Exposes setting items through LiveData, which holds no value until a caller sets one.
 */
package com.baidu.tzeditor.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.baidu.tzeditor.bean.bd.SettingItemBean

class SettingClearCacheViewModel : ViewModel() {
    var settingItems = MutableLiveData<List<SettingItemBean>>()
}
