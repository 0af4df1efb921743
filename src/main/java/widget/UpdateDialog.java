/*
 * Builds an alert dialog titled with the found version's name. Its confirm and cancel buttons each
 * only call the matching listener method, so the download, or leaving it, is up to the caller's
 * listener.
 */
package widget;

import android.app.Activity;
import android.app.AlertDialog;

import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.dumate.R;

/**
 * Offers the new version the update check found: confirm starts the download, cancel leaves it.
 */
public class UpdateDialog extends AlertDialog {

    public interface DialogListener {
        void onCancel();

        void onConfirm();
    }

    public UpdateDialog(Activity activity, ClientUpdateInfo info, DialogListener listener) {
        super(activity);
        // The version name from the update info fills the title string's format argument.
        setTitle(activity.getString(R.string.update_dialog_title, info.mVername));
        setButton(BUTTON_POSITIVE, activity.getString(R.string.update_dialog_confirm), (dialog, which) -> listener.onConfirm());
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.cancel), (dialog, which) -> listener.onCancel());
    }
}
