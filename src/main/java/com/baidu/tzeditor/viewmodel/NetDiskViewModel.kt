/*
 * Holds netdisk entries in LiveData, kept across configuration changes.
 */
package com.baidu.tzeditor.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.baidu.tzeditor.business.netdisk.bean.NetdiskBean as NetDiskBean

class NetDiskViewModel : ViewModel() {
    /**
     * Empty until set; replacing this var strands observers of the previous LiveData.
     */
    var netDiskList = MutableLiveData<List<NetDiskBean>>()

    override fun onCleared() {
        super.onCleared()

    }
}
