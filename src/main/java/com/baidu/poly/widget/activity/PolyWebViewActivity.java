/*
 * Shows a web page inside the app: createIntent puts the URL in the "url" extra, and onCreate sets
 * up the WebView and loads that URL when it is non-empty. Both the on-screen back icon and the
 * back key step back through the WebView history, and they close the activity only when no history
 * remains. File picks from the page go through FileChooserChromeClient, and their result comes
 * back under request code 101.
 */
package com.baidu.poly.widget.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.poly.R;
import com.baidu.poly.core.webview.FileChooserChromeClient;

/**
 * Shows the page passed in the "url" extra in a WebView.
 */
public class PolyWebViewActivity extends Activity implements View.OnClickListener {

    private WebView webView;

    private FileChooserChromeClient fileChooserClient;

    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(context, PolyWebViewActivity.class);
        intent.putExtra("url", url);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poly_web_view);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.poly_back_icon).setOnClickListener(this);
        initWebView();
        loadUrlFromIntent();
    }

    @SuppressWarnings("deprecation")
    private void initWebView() {
        webView = findViewById(R.id.poly_web_view);
        WebSettings settings = webView.getSettings();
        try {
            // A throw from enabling JavaScript is only logged, so setup continues and the page
            // still loads.
            settings.setJavaScriptEnabled(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        settings.setDomStorageEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // No saved form data or passwords, no file access
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an outside browser.
        webView.setWebViewClient(new WebViewClient());
        // Kept in a field because the same client must receive the picker result in
        // onActivityResult.
        fileChooserClient = new FileChooserChromeClient(this);
        webView.setWebChromeClient(fileChooserClient);
    }

    private void loadUrlFromIntent() {
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        // A null or empty URL leaves the WebView blank while the activity stays open.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 must match the request code the chrome client uses for its picker; other request
        // codes are left alone.
        if (101 == requestCode && fileChooserClient != null) {
            fileChooserClient.handleFileChooserResult(data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.poly_back_icon == id) {
            goBackOrFinish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            goBackOrFinish();
            // Returning true consumes the key, so the default back handling does not also finish
            // the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goBackOrFinish() {
        // Example: after following one link, the first back returns to the first page and the
        // second closes the activity.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
