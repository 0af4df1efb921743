/*
 * Starts DNS client setup on a background executor, but only when a context is given and the HTTP
 * DNS switch is on, so the caller's thread does not wait for it.
 */
package app.dns;

import android.content.Context;

import com.baidu.tzeditor.base.utils.ExecutorUtils;

import dnsclient.DnsClient;

public class DnsWarmUp {
    public static void warmUpDns(Context context) {
        if (context == null)
            return;
        if (!HttpDnsSwitch.INSTANCE.isEnabled()) {
            return;
        }
        ExecutorUtils.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                DnsClient.getInstance().init(context);
            }
        });
    }
}
