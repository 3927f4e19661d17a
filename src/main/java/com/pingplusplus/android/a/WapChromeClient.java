/*
 * Routes the payment web view's window-close and file-chooser requests to the owning WapPayView,
 * which then goes back or opens an image picker.
 */
package com.pingplusplus.android.a;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pingplusplus.android.WebViewEx;
import com.pingplusplus.android.y;

class WapChromeClient extends y{
    final WapPayView payView;
    WapChromeClient(WapPayView payView, WebViewEx webView)
    {
        super(webView);
        this.payView=payView;
    }
    @Override
    public void onCloseWindow(WebView view)
    {
        super.onCloseWindow(view);
        view.destroy();
        payView.b.onBackPressed();
    }
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams)
    {
        payView.chooseFile(filePathCallback);
        // Returning true keeps the request open, and WebView waits for filePathCallback, which
        // chooseFile stores.
        return true;
    }

}
