package dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's message dialog with a title, a message and two buttons, built on the platform's
 * AlertDialog builder.
 */
public class CommonDialog {

    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
