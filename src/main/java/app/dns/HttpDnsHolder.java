/*
 * Lazily creates one shared config object; the synchronized getter stops two threads from each
 * building one.
 */
package app.dns;

public class HttpDnsHolder {
    public static volatile HttpDnsConfigImpl instance;

    public static synchronized HttpDnsConfigImpl getInstance() {
        if (instance == null) {
            instance = new HttpDnsConfigImpl();
        }
        return instance;
    }
}
