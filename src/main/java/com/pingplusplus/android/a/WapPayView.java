/*
 * Sets up a payment web view from a JSON object and gives it an image picker. a() installs the two
 * web clients, each holding this view. a(JSONObject) reads the channel and its credential, stores
 * the resulting URL and passes it on. chooseFile keeps the WebView callback before starting the
 * picker with request code 2.
 */
package com.pingplusplus.android.a;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import com.pingplusplus.android.p;

import java.util.Objects;

import org.json.JSONObject;

public class WapPayView extends p {
    boolean chooserEnabled = true;

    public WapPayView(Activity activity, JSONObject object) {
        super(activity, object);
    }

    protected void a() {
        this.a.setWebViewClient(new f(this, Objects.requireNonNull(this.a)));
        this.a.setWebChromeClient(new WapChromeClient(this, Objects.requireNonNull(this.a)));
    }

    protected void a(JSONObject object) {
        this.h = object.optString("channel");
        JSONObject credential = object.optJSONObject("credential");
        String url;
        // For qgbc_wap the credential entry is an object whose url field holds the address; for
        // any other channel the entry named by the channel is the URL string itself.
        if (!"qgbc_wap".equals(this.h)) {
            url = credential.optString(this.h);
        } else {
            url = credential.optJSONObject(this.h).optString("url");
        }

        this.c = url;
        this.a(url, null);
    }

    //function:file chooser
    void chooseFile(ValueCallback<Uri[]> callback)
    {
        // The callback is stored before the picker starts, so it is already in place when the
        // picker's result returns.
        this.l = callback;

        Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentIntent.setType("image/*");

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        this.b.startActivityForResult(chooserIntent, 2);
    }
}
