/*
 * Answers the DNS client's configuration queries with fixed values. useBceHttpDns returns true,
 * every other boolean switch returns false, and the account id, label and hijack IP list are null.
 */
package app.dns;

import com.baidu.searchbox.dns.IHttpDnsConfig;

import java.util.List;

public class HttpDnsConfigImpl implements IHttpDnsConfig {

    @Override
    public boolean multiDnDisabled() {
        return false;
    }

    @Override
    public boolean useBceHttpDns() {
        return true;
    }

    @Override
    public String getBceAccountId() {
        // This method, getBceSecret and getBceTag return fixed literals compiled into the class.
        return "YOUR_BCE_ACCOUNT_ID";
    }

    @Override
    public String getBceSecret() {
        return "YOUR_BCE_SECRET";
    }

    @Override
    public String getAccountId() {
        return null;
    }

    @Override
    public String getBceTag() {
        return "YOUR_BCE_TAG";
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public boolean needPersistIdcIp() {
        return false;
    }

    @Override
    public boolean ipv6ServerPrefer() {
        return false;
    }

    @Override
    public List<String> getHijackIpList() {
        return null;
    }

    @Override
    public boolean alternativeServerIp() {
        return false;
    }

    @Override
    public boolean isIdcEnabled() {
        return false;
    }

    @Override
    public boolean localDnsOnlyIfCacheMiss() {
        return false;
    }
}
