// Stand-in for the searchbox HTTP-DNS SDK's client (Baidu SDK, not served). The app only warms it up
// (DnsWarmUp, when the HTTP-DNS switch is on); this stand-in keeps the context and resolves nothing, so
// the app's OkHttp client keeps the system resolver.
package dnsclient;

import android.content.Context;

public final class DnsClient {
    private static final DnsClient INSTANCE = new DnsClient();
    private volatile Context context;

    private DnsClient() {
    }

    public static DnsClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
