/*
 * Captures a publish activity, a message text, a session id, a title, content and a dialog at
 * construction, then on click hands all six plus the clicked view to the static
 * PublishActivity.confirmCover. The click therefore acts on the values fixed when the listener was
 * built.
 */
package com.baidu.dumate.activity;

import android.app.Dialog;
import android.view.View;

public final class PublishConfirmListener implements View.OnClickListener {
    public final PublishActivity activity;
    public final String messageText;
    public final String sessionId;
    public final String title;
    public final String content;
    public final Dialog dialog;

    public PublishConfirmListener(PublishActivity activity, String messageText, String sessionId,
            String title, String content, Dialog dialog) {
        this.activity = activity;
        this.messageText = messageText;
        this.sessionId = sessionId;
        this.title = title;
        this.content = content;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        PublishActivity.confirmCover(activity, messageText, sessionId, title, content, dialog, v);
    }
}
