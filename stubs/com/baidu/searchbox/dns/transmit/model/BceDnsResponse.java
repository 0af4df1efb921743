// Stand-in for the searchbox HTTP-DNS SDK's BCE response (Baidu SDK, not served): the answer with the
// server it came from and the address type asked for.
package com.baidu.searchbox.dns.transmit.model;

public class BceDnsResponse extends DnsResponseBase {
    private final String serverIp;
    private final int addressType;

    public BceDnsResponse(String response, String serverIp, int addressType, boolean hasError) {
        super(response, hasError);
        this.serverIp = serverIp;
        this.addressType = addressType;
    }
}
