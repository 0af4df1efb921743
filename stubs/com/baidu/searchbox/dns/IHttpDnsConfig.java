// Stand-in for the searchbox HTTP-DNS SDK's configuration interface (Baidu SDK, not served), as
// app.dns.HttpDnsConfigImpl implements it.
package com.baidu.searchbox.dns;

import java.util.List;

public interface IHttpDnsConfig {
    boolean multiDnDisabled();

    boolean useBceHttpDns();

    String getBceAccountId();

    String getBceSecret();

    String getAccountId();

    String getBceTag();

    String getLabel();

    boolean needPersistIdcIp();

    boolean ipv6ServerPrefer();

    List<String> getHijackIpList();

    boolean alternativeServerIp();

    boolean isIdcEnabled();

    boolean localDnsOnlyIfCacheMiss();
}
