// Stand-in for the Poly cashier SDK's web-page file chooser (com.baidu.poly.core.webview.FileChooserChromeClient): a
// page's file input opens the system chooser, and the activity hands the chosen file back.
package com.baidu.poly.core.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class FileChooserChromeClient extends WebChromeClient {
    public static final int REQUEST_CODE_FILE_CHOOSER = 0x5001;

    private final Activity activity;
    private ValueCallback<Uri[]> pending;

    public FileChooserChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
        if (pending != null) {
            pending.onReceiveValue(null);
        }
        pending = callback;
        try {
            activity.startActivityForResult(params.createIntent(), REQUEST_CODE_FILE_CHOOSER);
            return true;
        } catch (Exception e) {
            pending = null;
            return false;
        }
    }

    /** Delivers the chooser's result (null data: nothing chosen) to the page. */
    public void handleFileChooserResult(Intent data) {
        if (pending == null) {
            return;
        }
        Uri uri = data == null ? null : data.getData();
        pending.onReceiveValue(uri == null ? null : new Uri[]{uri});
        pending = null;
    }
}
