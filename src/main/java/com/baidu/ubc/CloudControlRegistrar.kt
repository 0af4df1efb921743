/*
 * Supplies the CloudControl runtime with its set of data processors. Each processor is registered
 * under a short string key, and the DataProcessors collection passed in by the caller routes
 * incoming data to a processor by that key.
 */
package com.baidu.ubc

import com.baidu.searchbox.abtestprocessor.AbTestDataProcessor
import com.baidu.searchbox.cloudcontrol.processor.DataProcessors
import com.baidu.searchbox.cloudcontrol.runtime.ICloudControlRegister
import com.baidu.searchbox.pms.init.ApsCloudControlProcessor
import com.baidu.searchbox.ubcprocessor.UBCCloudControlProcessor
import com.baidu.searchbox.updateprocessor.UpdateCloudControlProcessor

/**
 * Registers CloudControl processors for Dumate.
 */
class CloudControlRegistrar : ICloudControlRegister {
    /**
     * Registers four processors under the keys "ubc", "config", "aps" and "ab". The key, not the
     * processor class, decides which data each one handles.
     */
    override fun registerAllProcessors(dataProcessors: DataProcessors) {
        dataProcessors.addProcessor("ubc", UBCCloudControlProcessor())
        dataProcessors.addProcessor("config", UpdateCloudControlProcessor())
        dataProcessors.addProcessor("aps", ApsCloudControlProcessor())
        dataProcessors.addProcessor("ab", AbTestDataProcessor())
    }
}
