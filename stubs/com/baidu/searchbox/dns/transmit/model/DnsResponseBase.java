// Stand-in for the searchbox HTTP-DNS SDK's response base (Baidu SDK, not served): the raw answer
// and whether the request failed.
package com.baidu.searchbox.dns.transmit.model;

public class DnsResponseBase {
    protected final String response;
    protected final boolean hasError;

    public DnsResponseBase(String response, boolean hasError) {
        this.response = response;
        this.hasError = hasError;
    }
}
