package utils;

import android.content.Context;

/**
 * User-Agent of the validation WebView: the WebView's own string with the app's package added.
 */
public class UserAgentUtil {
    public static String buildUserAgent(Context context, String defaultUserAgent) {
        return defaultUserAgent + " " + context.getPackageName();
    }
}
