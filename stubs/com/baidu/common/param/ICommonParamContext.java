// Stand-in for the Baidu common-parameter SDK's host interface (Baidu SDK, not served): the values
// the app supplies for the common request parameters.
package com.baidu.common.param;

public interface ICommonParamContext {
    String getFrom();

    String getCfrom();

    String processUrlExternal(String url, boolean flag);

    String getSchemeHeader();

    String getBDVCInfo();

    String getZid();

    String getC3Aid();

    String getDeviceId();

    String getSid();
}
