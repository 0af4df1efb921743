// Stand-in for the searchbox HTTP-DNS SDK's local-DNS policy switches (Baidu SDK, not served).
package com.baidu.searchbox.dns.policy;

public final class LocalDnsPolicy {
    public static volatile boolean backUpIPEnable;

    private LocalDnsPolicy() {
    }
}
