/*
 * Sends signed HTTPS DNS resolution requests to a fixed resolver, either for a list of domain
 * names or for one configured tag. The resolver address comes from getDnsIp. It uses an
 * IDC-assigned IPv4 or IPv6 address held in static fields shared by every instance, and falls back
 * to the built-in constants when there is none. Those static fields are set by setServerIp, saved
 * as JSON in a per-account cache file, and loaded back from that file at most once per process by
 * readServerIpIfNeeded. sendRequest runs the base request flow, drops an expired IDC address if an
 * error occurred, and then reports the outcome. FIELD_LOCK guards the static address fields;
 * FILE_LOCK together with an OS FileLock guards the cache file.
 */
package com.baidu.searchbox.dns.transmit;

import android.text.TextUtils;
import android.util.Log;

import com.baidu.searchbox.common.runtime.AppRuntime;
import com.baidu.searchbox.dns.HttpDnsRuntime;
import com.baidu.searchbox.dns.IHttpDnsConfig;
import com.baidu.searchbox.dns.policy.LocalDnsPolicy;
import com.baidu.searchbox.dns.transmit.model.BceDnsResponse;
import com.baidu.searchbox.dns.transmit.model.DnsResponseBase;
import com.baidu.searchbox.dns.util.DnsUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

public class BceDnsTransmitter extends DnsTransmitterBase {

    public static final String BCE_HOST = "httpdns.baidubce.com";
    private static final String BCE_SERVER_IPV6 = "[240c:4006::6666]";
    private static final String BCE_SERVER_IP = "180.76.76.200";
    private static final String BACKUP = "backup";
    private static final String KEY_ALT_SERVER_IP = "alt_server_ip";
    private static final String PROTOCOL = "https://";
    private static final String HTTPDNS_PATH = "/v4/resolve";
    private static final String KEY_DN = "dn";
    private static final String KEY_TAG = "tag";
    private static final String TYPE_NAME = "type";
    private static final String TYPE_VALUE_IPV6 = "ipv6";
    private static final String TYPE_VALUE_IPV4 = "ipv4";
    private static final String TYPE_VALUE_DUAL_STACK = "dual_stack";
    private static final String KEY_ACCOUNT_ID = "account_id";
    private static final String KEY_SIGN = "sign";
    private static final String KEY_T = "t";
    private static final String KEY_IPV6_INTERVENE = "ipv6_intervene";
    /**
     * One hour, added to the current time in seconds to form the expiry value t that is also part
     * of the signature input.
     */
    private static final long SIGNATURE_EXPIRED_TIME_IN_SECONDS = 60 * 60;
    /**
     * The IDC server addresses and their store time, shared by all instances and read or written
     * under FIELD_LOCK; a cache time of -1 means nothing is stored or the entry was cleared.
     */
    private static volatile String sBceServerIpv4;
    private static volatile String sBceServerIpv6;
    /**
     * Offset added to the local clock in seconds when t is built in getParameters, so the expiry
     * follows the server's clock rather than the device's.
     */
    private static volatile long sServerTimeDiff;
    private static long sBceServerIpCacheTime = -1;
    /**
     * 30 minutes, i.e. 1,800,000 ms; the lifetime of an IDC address, both in memory
     * (changeToBGPServer) and when loaded from file (parseCachedServerIp).
     */
    private static final int IDC_IP_TTL = 1000 * 60 * 30;

    private static final Lock FILE_LOCK = new ReentrantLock();
    private static final Lock FIELD_LOCK = new ReentrantLock();
    /**
     * Set before the file is opened, so the read is attempted at most once per process even when
     * the file is missing or unreadable.
     */
    private static volatile boolean sHasReadServerIpFromFile;

    private final boolean mIsBatch;
    private final String mHost;
    /**
     * Only the value 2 lets getDnsIp return an IDC address; the value 1 also skips reading the
     * cache file.
     */
    private final int mAddressType;
    /**
     * Starts with the constructor's host and grows through appendHost; joined with commas, it
     * becomes both the dn parameter and the signing input.
     */
    public List<String> hostList;
    public final IHttpDnsConfig httpDnsConfig;
    /**
     * Set by handleException or handleServerError while the base sendRequest runs; read afterwards
     * by parseResult and sendRequest.
     */
    private boolean hasError = false;

    public BceDnsTransmitter(boolean isBatch, String host, int addressType) {
        super();
        mIsBatch = isBatch;
        mHost = host;
        mAddressType = addressType;
        hostList = new ArrayList<>();
        hostList.add(host);
        httpDnsConfig = HttpDnsRuntime.getHttpDnsConfig();
    }

    /**
     * Clears the shared IDC addresses only when they are older than IDC_IP_TTL, so later getDnsIp
     * calls fall back to the constants. For example, an address stored at T is still kept on an
     * error at T+10 min, but an error at T+31 min gives an age of 1,860,000 > 1,800,000 and clears
     * it.
     */
    private void changeToBGPServer() {
        if (isIdcEnabled() && mAddressType == 2) {
            FIELD_LOCK.lock();
            try {
                if (sBceServerIpCacheTime > 0) {
                    long cacheAge = System.currentTimeMillis() - sBceServerIpCacheTime;
                    if (cacheAge > IDC_IP_TTL) {
                        sBceServerIpv4 = null;
                        sBceServerIpv6 = null;
                        sBceServerIpCacheTime = -1;
                        if (DnsUtil.DEBUG) {
                            Log.d("SMART_HTTP_DNS", "changeToBGPServer");
                        }
                    }
                }
            } finally {
                FIELD_LOCK.unlock();
            }
        }
    }

    /**
     * Returns the file "<accountId>_serverip" in the app cache directory; returns null when the
     * config or account id is missing, which turns both the read and the write into no-ops.
     */
    private static File getCacheFile() {
        IHttpDnsConfig config = HttpDnsRuntime.getHttpDnsConfig();
        if (config == null) {
            return null;
        }
        String accountID = config.getBceAccountId();
        if (TextUtils.isEmpty(accountID)) {
            return null;
        }
        return new File(AppRuntime.getAppContext().getCacheDir(), accountID + "_serverip");
    }

    /**
     * Loads the file cache lazily, then picks the IPv6 or the IPv4 branch from
     * shouldUseIPv6Server. An IDC address wins only when it is non-empty and mAddressType is 2;
     * otherwise the matching constant is returned.
     */
    private String getDnsIp() {
        if (isIdcEnabled()) {
            readServerIpIfNeeded();
        }
        if (shouldUseIPv6Server()) {
            if (isIdcEnabled()) {
                FIELD_LOCK.lock();
                try {
                    if (!TextUtils.isEmpty(sBceServerIpv6) && mAddressType == 2) {
                        // IPv6 literals need square brackets to sit in the URL host, so the
                        // address is wrapped only if it is not already bracketed.
                        if (sBceServerIpv6.startsWith("[")) {
                            return sBceServerIpv6;
                        } else {
                            return "[" + sBceServerIpv6 + "]";
                        }
                    }
                } finally {
                    FIELD_LOCK.unlock();
                }
            }
            return BCE_SERVER_IPV6;
        } else {
            if (isIdcEnabled()) {
                FIELD_LOCK.lock();
                try {
                    if (DnsUtil.DEBUG) {
                        Log.d("SMART_HTTP_DNS", " getDnsIp sBceServerIpv4 = " + sBceServerIpv4 + " " + this);
                        Log.d("SMART_HTTP_DNS", " getDnsIp mAddressType = " + mAddressType + " " + this);
                    }
                    if (!TextUtils.isEmpty(sBceServerIpv4) && mAddressType == 2) {
                        return sBceServerIpv4;
                    }
                } finally {
                    FIELD_LOCK.unlock();
                }
            }
            return BCE_SERVER_IP;
        }
    }

    /**
     * Missing keys yield empty strings and a time of 0 through the opt getters; a time of 0 makes
     * the age huge, so such an entry is ignored. The original store time is kept, so an entry
     * written 20 minutes ago (age 1,200,000 < 1,800,000) is loaded and expires 10 minutes later.
     * Malformed JSON is swallowed and leaves the fields unchanged.
     */
    private static void parseCachedServerIp(String data) {
        if (!TextUtils.isEmpty(data)) {
            FIELD_LOCK.lock();
            try {
                JSONObject json = new JSONObject(data);
                String serverIpv4FromFile = json.optString("serverIpv4");
                String serverIpv6FromFile = json.optString("serverIpv6");
                long serverIpCacheTimeFromFile = json.optLong("serverIpCacheTime");
                long currentTime = System.currentTimeMillis();
                long cacheAge = currentTime - serverIpCacheTimeFromFile;
                if (DnsUtil.DEBUG) {
                    Log.d("SMART_HTTP_DNS", " parseCachedServerIp serverIpv4FromFile = " + serverIpv4FromFile);
                    Log.d("SMART_HTTP_DNS", " parseCachedServerIp serverIpv6FromFile = " + serverIpv6FromFile);
                    Log.d("SMART_HTTP_DNS", " parseCachedServerIp serverIpCacheTimeFromFile = " + serverIpCacheTimeFromFile);
                    Log.d("SMART_HTTP_DNS", " parseCachedServerIp internal = " + cacheAge);
                }
                if (cacheAge < IDC_IP_TTL) {
                    if (DnsUtil.DEBUG) {
                        Log.d("SMART_HTTP_DNS", " parseCachedServerIp internal < " + IDC_IP_TTL);
                    }
                    sBceServerIpv4 = serverIpv4FromFile;
                    sBceServerIpv6 = serverIpv6FromFile;
                    sBceServerIpCacheTime = serverIpCacheTimeFromFile;
                }
            } catch (JSONException e) {
                if (DnsUtil.DEBUG) {
                    e.printStackTrace();
                }
            } finally {
                FIELD_LOCK.unlock();
            }
        }
    }

    /**
     * Runs only when persistence is enabled, mAddressType is not 1 and no IPv4 address is held in
     * memory. The once-only flag is tested and set under FILE_LOCK, so concurrent callers within
     * the process read the file only once.
     */
    private void readServerIpIfNeeded() {
        if (!httpDnsConfig.needPersistIdcIp()) {
            return;
        }
        if (mAddressType != 1 && TextUtils.isEmpty(sBceServerIpv4)) {
            String data = null;
            FILE_LOCK.lock();
            try {
                // An early return here leaves the method without parsing, so the in-memory fields
                // keep whatever they already hold.
                if (sHasReadServerIpFromFile) {
                    return;
                }
                sHasReadServerIpFromFile = true;
                File cacheFile = getCacheFile();
                if (cacheFile == null) {
                    return;
                }
                if (!cacheFile.exists()) {
                    return;
                }
                if (DnsUtil.DEBUG) {
                    Log.d("SMART_HTTP_DNS", " readServerIpIfNeeded cacheFile = " + cacheFile.getAbsolutePath());
                }
                FileLock fileLock = null;
                BufferedReader reader = null;
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(cacheFile);
                    // A shared lock over the whole file lets readers in other processes proceed
                    // together, while the exclusive lock taken in writeFileCache keeps them out
                    // during a write.
                    fileLock = fis.getChannel().lock(0, Long.MAX_VALUE, true);
                    if (fileLock != null && fileLock.isValid()) {
                        reader = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
                        StringBuilder sb = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            sb.append(line).append("\n");
                        }
                        data = sb.toString();
                        if (DnsUtil.DEBUG) {
                            Log.d("SMART_HTTP_DNS", " readServerIpIfNeeded data = " + data);
                        }
                    }
                } catch (FileNotFoundException e) {
                    if (DnsUtil.DEBUG) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    if (DnsUtil.DEBUG) {
                        e.printStackTrace();
                    }
                } finally {
                    try {
                        if (fileLock != null && fileLock.isValid()) {
                            fileLock.release();
                        }
                        if (reader != null) {
                            reader.close();
                        }
                        if (fis != null) {
                            fis.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } finally {
                FILE_LOCK.unlock();
            }
            // Parsed after the file lock is released
            parseCachedServerIp(data);
        }
    }

    /**
     * Builds the statistics payload from the host list, the server address, the IDC flag and the
     * result. Because sendRequest calls this after changeToBGPServer, dns_ip shows the address
     * left after any clearing.
     */
    private void reportDNSState(boolean state) {
        if (dnsStat == null) {
            return;
        }
        JSONObject ext = new JSONObject();
        try {
            ext.put("from", "network");
            ext.put("page", "httpdns");
            ext.put("type", mIsBatch ? "tag" : "dn");
            JSONObject values = new JSONObject();
            values.put("version", "v4");
            values.put("host", String.join(", ", hostList));
            values.put("dns_ip", getDnsIp());
            values.put("idcEnable", isIdcEnabled());
            values.put("isSuccess", state);
            values.put("processName", processName);
            ext.put("ext", values);
        } catch (JSONException e) {
            if (DnsUtil.DEBUG) {
                e.printStackTrace();
            }
        }
        if (dnsStat != null) {
            dnsStat.onHttpDnsFinish(ext);
        }
    }

    /**
     * Takes a snapshot of all three fields under one lock so the address pair and its time stay
     * consistent; returns null on a JSON error, which writeFileCache treats as nothing to write.
     */
    private static String serverIpToJson() {
        JSONObject json = new JSONObject();
        FIELD_LOCK.lock();
        try {
            json.put("serverIpv4", sBceServerIpv4);
            json.put("serverIpv6", sBceServerIpv6);
            json.put("serverIpCacheTime", sBceServerIpCacheTime);
            String data = json.toString();
            if (DnsUtil.DEBUG) {
                Log.d("SMART_HTTP_DNS", " serverIpToJson data = " + data);
            }
            return data;
        } catch (JSONException e) {
            return null;
        } finally {
            FIELD_LOCK.unlock();
        }
    }

    /**
     * The store time is refreshed on every call, which restarts the TTL even for unchanged
     * addresses. The file is rewritten only when an address actually changes, so the time in the
     * file can be older than the time in memory.
     */
    public static void setServerIp(String ipv4, String ipv6) {
        boolean modify = false;
        FIELD_LOCK.lock();
        try {
            if (!TextUtils.equals(ipv4, sBceServerIpv4) || !TextUtils.equals(ipv6, sBceServerIpv6)) {
                modify = true;
                if (DnsUtil.DEBUG) {
                    Log.d("SMART_HTTP_DNS", "new serverIp = " + ipv4 + " new serverIpv6 = " + ipv6);
                    Log.d("SMART_HTTP_DNS", "sBceServerIpv4 = " + sBceServerIpv4 + " sBceServerIpv6 = " + sBceServerIpv6);
                }
            }
            sBceServerIpv4 = ipv4;
            sBceServerIpv6 = ipv6;
            sBceServerIpCacheTime = System.currentTimeMillis();
        } finally {
            FIELD_LOCK.unlock();
        }
        if (modify) {
            writeFileCache();
        }

    }

    /**
     * The field is volatile, so getParameters on other threads sees the new offset without taking
     * this class lock.
     */
    public static synchronized void setServerTimeDiff(long serverTimeDiff) {
        BceDnsTransmitter.sServerTimeDiff = serverTimeDiff;
    }

    /**
     * The JSON is produced under FIELD_LOCK before FILE_LOCK is taken, so the two locks are never
     * nested. The write is skipped when there is no config, persistence is disabled or no account
     * id is set.
     */
    private static void writeFileCache() {
        IHttpDnsConfig config = HttpDnsRuntime.getHttpDnsConfig();
        if (config == null) {
            return;
        }
        if (!config.needPersistIdcIp()) {
            return;
        }
        String data = serverIpToJson();
        if (TextUtils.isEmpty(data)) {
            return;
        }
        if (DnsUtil.DEBUG) {
            Log.d("SMART_HTTP_DNS", " writeFileCache data = " + data);
        }
        FILE_LOCK.lock();
        try {
            File cacheFile = getCacheFile();
            if (cacheFile == null) {
                return;
            }
            if (DnsUtil.DEBUG) {
                Log.d("SMART_HTTP_DNS", " writeFileCache cacheFile = " + cacheFile.getAbsolutePath());
            }
            FileLock fileLock = null;
            OutputStreamWriter writer = null;
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(cacheFile);
                // An exclusive lock, which excludes the shared lock taken by readers in other
                // processes while the file is being written.
                fileLock = fos.getChannel().lock();
                if (fileLock != null && fileLock.isValid()) {
                    writer = new OutputStreamWriter(fos, "UTF-8");
                    writer.write(data, 0, data.length());
                    writer.flush();
                    if (DnsUtil.DEBUG) {
                        Log.d("SMART_HTTP_DNS", " writeFileCache write data = " + data);
                    }
                }
            } catch (FileNotFoundException e) {
                if (DnsUtil.DEBUG) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                if (DnsUtil.DEBUG) {
                    e.printStackTrace();
                }
            } finally {
                try {
                    if (fileLock != null && fileLock.isValid()) {
                        fileLock.release();
                    }
                    if (writer != null) {
                        writer.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            FILE_LOCK.unlock();
        }
    }

    /**
     * Duplicates are dropped so the dn list and the signature do not repeat a host; the monitor on
     * this object matches the synchronized hostCount.
     */
    @Override
    public void appendHost(String host) {
        super.appendHost(host);
        synchronized (this) {
            if (!hostList.contains(host)) {
                hostList.add(host);
            }
        }
    }

    @Override
    public String getHttpUrl() {
        // In debug builds a configured override address replaces the whole URL, not just the host.
        if (DnsUtil.DEBUG && !TextUtils.isEmpty(DnsUtil.httpDnsDebugAddress)) {
            return DnsUtil.httpDnsDebugAddress;
        } else {
            return PROTOCOL + getDnsIp() + HTTPDNS_PATH;
        }
    }

    /**
     * The signature is the MD5 of "<dn or tag>-<secret>-<t>". For example, with hosts a.com and
     * b.com, a current time of 1,000,000 s and an offset of 5, t is 1,003,605 and the input is
     * "a.com,b.com-<secret>-1003605".
     */
    @Override
    public Map<String, Object> getParameters() {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put(KEY_ACCOUNT_ID, httpDnsConfig.getBceAccountId());
        String md5Data = null;
        if (mIsBatch) {
            parameters.put(KEY_TAG, httpDnsConfig.getBceTag());
        } else {
            // md5Data first holds the joined host list, which is reused as the signing input
            // before it is replaced by the signature.
            md5Data = String.join(",", hostList);
            parameters.put(KEY_DN, md5Data);
        }
        // IPv6-only is tested first, so a network that reports both flags is sent as ipv6 rather
        // than dual_stack.
        if (isIPv6Only()) {
            parameters.put(TYPE_NAME, TYPE_VALUE_IPV6);
        } else if (isDualStack()) {
            parameters.put(TYPE_NAME, TYPE_VALUE_DUAL_STACK);
        } else {
            parameters.put(TYPE_NAME, TYPE_VALUE_IPV4);
        }
        String expiredAt = String.valueOf(System.currentTimeMillis() / 1000 + SIGNATURE_EXPIRED_TIME_IN_SECONDS +
                sServerTimeDiff);
        String secret = httpDnsConfig.getBceSecret();
        if (mIsBatch) {
            String data = httpDnsConfig.getBceTag() + "-" + secret + "-" + expiredAt;
            try {
                md5Data = DnsUtil.toMd5(data.getBytes("UTF-8"), false);
                parameters.put(KEY_SIGN, md5Data);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            String data = md5Data + "-" + secret + "-" + expiredAt;
            try {
                md5Data = DnsUtil.toMd5(data.getBytes("UTF-8"), false);
                parameters.put(KEY_SIGN, md5Data);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        parameters.put(KEY_T, expiredAt);
        if (httpDnsConfig.alternativeServerIp()) {
            parameters.put(KEY_ALT_SERVER_IP, "true");
        }
        // The backup flag is sent only for tag requests and only when LocalDnsPolicy enables it.
        if (mIsBatch && LocalDnsPolicy.backUpIPEnable) {
            parameters.put(BACKUP, "true");
        }
        if (ipv6Intervene) {
            parameters.put(KEY_IPV6_INTERVENE, "true");
        }
        return parameters;
    }

    /**
     * Marks the request as failed; sendRequest then may clear an expired IDC address and reports a
     * failure.
     */
    @Override
    public void handleException(Exception exception) {
        if (DnsUtil.DEBUG) {
            Log.d("SMART_HTTP_DNS", " exception: ", exception);
        }
        hasError = true;
    }

    /**
     * A non-success HTTP status counts as a failure in the same way as an exception.
     */
    @Override
    public void handleServerError(int statusCode) {
        if (DnsUtil.DEBUG) {
            Log.d("SMART_HTTP_DNS", " server error: " + statusCode);
        }
        hasError = true;
    }

    @Override
    public synchronized int hostCount() {
        return hostList.size();
    }

    @Override
    public int getMaxRetryTimes() {
        return 0;
    }

    @Override
    public boolean isHttps() {
        return true;
    }

    /**
     * The URL host is a raw IP, so the Host header is set to BCE_HOST and the hostname verifier is
     * replaced to match.
     */
    @Override
    public void processExtraConnection(HttpURLConnection connection) throws ProtocolException {
        super.processExtraConnection(connection);
        connection.setRequestProperty("Accept-Encoding", "gzip");
        connection.setRequestProperty("Host", BCE_HOST);
        if (isHttps()) {
            ((HttpsURLConnection) connection).setHostnameVerifier(HttpDnsHostnameVerifier.get());
        }
    }

    /**
     * Only name-list requests can carry several names; a missing config counts as enabled, and
     * only an explicit multiDnDisabled turns it off.
     */
    @Override
    public boolean supportMultiDn() {
        return !mIsBatch && (HttpDnsRuntime.getHttpDnsConfig() == null
                || !HttpDnsRuntime.getHttpDnsConfig().multiDnDisabled());
    }

    /**
     * Passes along the server address, the address type and the error flag so the response can
     * record where it came from and whether the request failed.
     */
    @Override
    public DnsResponseBase parseResult(String responseString) {
        if (DnsUtil.DEBUG) {
            Log.d("SMART_HTTP_DNS", " response " + responseString);
        }
        return new BceDnsResponse(responseString, getDnsIp(), mAddressType, hasError);
    }

    /**
     * The order matters: the base request runs first so the handlers can set hasError, then an
     * expired IDC address is cleared, and then the outcome is reported.
     */
    @Override
    public DnsResponseBase sendRequest() {
        DnsResponseBase dnsResponseBase = super.sendRequest();
        if (hasError) {
            changeToBGPServer();
        }
        reportDNSState(!hasError);
        return dnsResponseBase;
    }

    /**
     * Ignores the hostname of the connection, which is an IP, and checks the certificate against
     * BCE_HOST with the platform's default verifier.
     */
    public static class HttpDnsHostnameVerifier implements HostnameVerifier {

        public static HttpDnsHostnameVerifier get() {
            return new HttpDnsHostnameVerifier();
        }

        private HttpDnsHostnameVerifier() {
        }

        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(BCE_HOST, session);
        }

        /**
         * Every instance behaves the same, so any two instances are equal and the constant hash
         * code stays consistent with equals.
         */
        @Override
        public boolean equals(Object other) {
            return other instanceof HttpDnsHostnameVerifier;
        }

        @Override
        public int hashCode() {
            return -241082106;
        }
    }
}
