// Stand-in for the searchbox HTTP-DNS SDK's runtime (Baidu SDK, not served). The SDK binds the app's
// one IHttpDnsConfig implementation at build time; this stand-in loads it by its class name once.
package com.baidu.searchbox.dns;

public final class HttpDnsRuntime {
    private static final String CONFIG_CLASS = "app.dns.HttpDnsConfigImpl";
    private static volatile IHttpDnsConfig config;
    private static volatile boolean looked;

    private HttpDnsRuntime() {
    }

    public static IHttpDnsConfig getHttpDnsConfig() {
        if (!looked) {
            try {
                config = (IHttpDnsConfig) Class.forName(CONFIG_CLASS).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | ClassCastException e) {
                config = null;
            }
            looked = true;
        }
        return config;
    }
}
