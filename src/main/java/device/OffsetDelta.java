package device;

import android.content.Context;

/**
 * The distribution channel this build was packed for, which the update check sends as its "from".
 * This build is packed for no channel, so the name is empty.
 */
public final class OffsetDelta {

    public static String getChannel(Context context) {
        return "";
    }
}
