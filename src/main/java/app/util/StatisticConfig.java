package app.util;

import android.content.Context;

import java.io.File;

public class StatisticConfig {

    public static final Long ZERO = 0L;

    /**
     * Fixed statistics settings: the abstatistic file in the app's private files directory, which
     * needs a non-null context.
     */
    public static File getStatisticFile(final Context context) {
        return new File(context.getFilesDir(), "abstatistic");
    }

    public static String getAppKey() {
        return "1234";
    }
}
