// Stand-in for the searchbox HTTP-DNS SDK's request base (Baidu SDK, not served). The SDK sends the
// resolve request to the DNS server's fixed address; this stand-in sends nothing: sendRequest
// reports a failure through handleException and returns no answer, so the caller's local-DNS
// fallback runs.
package com.baidu.searchbox.dns.transmit;

import com.baidu.searchbox.dns.HttpDnsRuntime;
import com.baidu.searchbox.dns.IHttpDnsConfig;
import com.baidu.searchbox.dns.transmit.model.DnsResponseBase;

import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.Map;

public abstract class DnsTransmitterBase {

    /** Receives the outcome report of each HTTP-DNS request. */
    public interface DnsStat {
        void onHttpDnsFinish(JSONObject ext);
    }

    protected DnsStat dnsStat;
    protected String processName;
    protected boolean ipv6Intervene;

    public void appendHost(String host) {
    }

    public abstract String getHttpUrl();

    public abstract Map<String, Object> getParameters();

    public abstract void handleException(Exception exception);

    public abstract void handleServerError(int statusCode);

    public abstract int hostCount();

    public abstract int getMaxRetryTimes();

    public abstract boolean isHttps();

    public void processExtraConnection(HttpURLConnection connection) throws ProtocolException {
    }

    public abstract boolean supportMultiDn();

    public abstract DnsResponseBase parseResult(String responseString);

    public DnsResponseBase sendRequest() {
        handleException(new IOException("HTTP DNS is not available in this build"));
        return null;
    }

    protected boolean isIdcEnabled() {
        IHttpDnsConfig config = HttpDnsRuntime.getHttpDnsConfig();
        return config != null && config.isIdcEnabled();
    }

    /** The network stack is not probed here: the device counts as IPv4-only. */
    protected boolean shouldUseIPv6Server() {
        return false;
    }

    protected boolean isIPv6Only() {
        return false;
    }

    protected boolean isDualStack() {
        return false;
    }
}
