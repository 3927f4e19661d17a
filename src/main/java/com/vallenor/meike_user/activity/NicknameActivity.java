/*
 * Lets the user edit a nickname and returns the server-confirmed name to the calling screen. The
 * field is prefilled from the "Nickname" intent extra, and the user id comes from the
 * "USERMESSAGE" preferences. On submit, the text is trimmed and checked, a progress dialog is
 * shown, and a background task sends UserId and nickname through WebResponse.ChangeNickname. The
 * reply is checked by ToastUtil, and on success the Data.Nickname value is set as a RESULT_OK
 * extra before the activity finishes.
 */
package com.vallenor.meike_user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.utils.MyDialogs;
import com.vallenor.meike_user.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NicknameActivity extends Activity implements View.OnClickListener {
    private String Nickname;
    private TextView submit;
    private ImageView back;
    private EditText NameEdit;
    /**
     * Trimmed text captured on submit; the background task reads this field rather than taking it
     * as an execute parameter.
     */
    private String nickname;
    private String UserId;
    private Context context;
    SharedPreferences shared;

    private ToastUtil utils;
    private MyDialogs dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nickname);
        Nickname = getIntent().getStringExtra("Nickname");
        context = this;
        shared = getSharedPreferences("USERMESSAGE",MODE_MULTI_PROCESS);
        utils = new ToastUtil(context);
        // Falls back to an empty string when no id is stored, and that value is sent unchanged.
        UserId = shared.getString("UserId","");
        submit = (TextView) findViewById(R.id.submit);
        back = (ImageView) findViewById(R.id.back);
        NameEdit = (EditText) findViewById(R.id.nicknameedit);
        submit.setOnClickListener(this);
        back.setOnClickListener(this);
        NameEdit.setText(Nickname);
        dialog = new MyDialogs(context, "正在修改");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.submit:
                nickname = NameEdit.getText().toString().trim();
                // Trimming first means whitespace-only input counts as empty; the length check
                // counts chars, so "abcdefg" (7) is rejected while "abcdef" passes.
                if (nickname.equals("")) {
                    utils.toast("昵称不能为空");
                    break;
                } else if (nickname.length()>6) {
                    utils.toast("昵称不能大于六位");
                    break;
                }else {
                    // The dialog stays up until onPostExecute dismisses it.
                    dialog.Show();
                    new ChangeNickname().execute();
                }
                break;
            default:
                break;
        }

    }

    private class ChangeNickname extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Stays empty if building the JSON throws, and that empty string still reaches
            // onPostExecute.
            String result = "";
            JSONObject json = new JSONObject();
            try {
                json.put("UserId", UserId);
                json.put("Nickname", nickname);
                result = WebResponse.ChangeNickname(json,context);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.Dismiss();
            // The reply is parsed only when MsgToast accepts it, and the result is set only when
            // CodeToast accepts the code; otherwise the screen stays open for another try.
            if (utils.MsgToast(result)) {
                try {
                    JSONObject js = new JSONObject(result);
                    int code = js.getInt("code");
                    if (utils.CodeToast(code)) {
                        JSONObject data = js.getJSONObject("Data");
                        // The returned name comes from the server reply, not from the text the
                        // user typed.
                        String Nickname = data.getString("Nickname");
                        Intent intent = new Intent();
                        intent.putExtra("Nickname", Nickname);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
