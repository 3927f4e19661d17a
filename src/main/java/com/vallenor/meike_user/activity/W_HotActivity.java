/*
 * Shows a shop's current promotion page. On creation it shows a loading dialog and starts
 * GetShopEventUrl, which reads the shop id from preferences, asks the server for the event and
 * loads the returned ShopEventUrl into the WebView with JavaScript on. An empty URL brings up a
 * dialog whose confirm button closes the screen.
 */
package com.vallenor.meike_user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.bean.ShopEventBean;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.utils.ChatWindow;
import com.vallenor.meike_user.utils.MyDialogs;
import com.vallenor.meike_user.utils.SysApplication;
import com.vallenor.meike_user.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热门活动
 *
 */
public class W_HotActivity extends Activity {
    private Context context;
    private ImageView back_help;
    private ToastUtil util;
    private ChatWindow chatWindow;
    private String ShopId;
    private MyDialogs dialog;
    private WebView myWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hot_activity);
        SysApplication.getInstance().addActivity(this);
        context = this;
        // Shown in onPreExecute and dismissed first in onPostExecute, so it closes whatever the
        // reply is.
        dialog = new MyDialogs(context, "正在加载...");
        util = new ToastUtil(context);
        back_help = (ImageView) findViewById(R.id.hotActivity_imag);
        back_help.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        myWebView = (WebView) findViewById(R.id.webView1);
        // 数据请求
        new GetShopEventUrl().execute();
    }


    // 弹窗提示
    public void initChatWindow() {
        ChatWindow.Builder builder = new ChatWindow.Builder(context);
        builder.setConfirmButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before finish() so it does not outlive the activity.
                chatWindow.dismiss();
                finish();
            }
        }, R.string.dialog_btn_confirm);
        builder.setMessage(R.string.dialog_hotActivity_message);
        chatWindow = builder.create();
        chatWindow.show();
    }

    // 获取热门活动Url
    private class GetShopEventUrl extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.Show();
        }

        @Override
        protected String doInBackground(String... params) {
            // 接口返回的json数据
            String result = "";
            JSONObject json = new JSONObject();
            // Mode 4 is the platform value of MODE_MULTI_PROCESS, the mode the card screen names
            // explicitly.
            SharedPreferences remdname = getSharedPreferences("SHOPMESSAGE",
                    4);
            // The key is read as "ShoId"; if it is absent, an empty shop id is sent.
            ShopId = remdname.getString("ShoId", "");
            try {
                // 接口所需要的参数
                json.put("ShopId", ShopId);
                result = WebResponse.getHotActivity(context, json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.Dismiss();
            // If MsgToast or CodeToast refuses the reply, nothing is loaded and the WebView stays
            // blank.
            if (util.MsgToast(result)) {
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    if (util.CodeToast(code)) {
                        JSONObject temp = json.getJSONObject("Data");
                        // These reads keep no values, but getString throws JSONException when a
                        // key is missing, so a reply without any of them skips loading the page.
                        new ShopEventBean();
                        temp.getString("MsgTitle");
                        temp.getString("MsgContent");
                        temp.getString("MsgTime");
                        final String ShopEventUrl = temp.getString("ShopEventUrl");

                        if (!ShopEventUrl.equals("") && ShopEventUrl != null) {

                            myWebView.getSettings().setJavaScriptEnabled(true);
                            if (myWebView != null) {
                                // Setting a WebViewClient keeps link navigation inside this
                                // WebView instead of handing it to an external browser.
                                myWebView.setWebViewClient(new WebViewClient() {
                                    @Override
                                    public void onPageFinished(WebView view, String url) {
                                    }
                                });
                                myWebView.loadUrl(ShopEventUrl);
                            }
                        } else {
                            // An empty URL means there is no event to show; the dialog's confirm
                            // button also finishes the activity.
                            initChatWindow();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
