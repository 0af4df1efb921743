/*
 * Holds setting items in LiveData that is kept across configuration changes.
 */
package com.baidu.tzeditor.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.baidu.tzeditor.bean.bd.SettingItemBean

class SettingViewModel : ViewModel() {
    /**
     * Replacing this var strands observers of the previous LiveData.
     */
    var settingItems = MutableLiveData<List<SettingItemBean>>()

    override fun onCleared() {
        super.onCleared()
    }

    companion object
}
