/*
 * Settings screen with links to the user agreement, common problems and about pages, a
 * push-notification switch and logout. initView reads the ISLOGIN flag from the USERMESSAGE
 * preferences, hides the message row and disables logout when the user is not logged in, then
 * fetches the push setting with GetPushStatus. The switch listener writes STATUS and sends it with
 * ChangePushStatus. STATUS is shared by the listener and both tasks. Confirming logout clears
 * every USERMESSAGE key and finishes with result code 1.
 */
package com.vallenor.meike_user.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.utils.ChatWindow;
import com.vallenor.meike_user.utils.MToast;
import com.vallenor.meike_user.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class W_MoreInstallActivity extends Activity implements View.OnClickListener {
    private ImageView back;
    private RelativeLayout user_agreement;
    private RelativeLayout common_problem;
    private RelativeLayout about_us;
    private Context context;
    private Button outlogin;
    /**
     * Read once in initView; it is not refreshed while the screen is open.
     */
    private Boolean isLogin;
    SharedPreferences shard;
    private ToggleButton toggleButton; // 开关按钮
    /**
     * Push flag sent as IsPush: 1 when the switch is on, 0 when off. GetPushStatus overwrites it
     * with the server's value.
     */
    private int STATUS = 0;
    private RelativeLayout messageBtn;
    private MToast toast; // 土丝
    private ToastUtil util;
    private ChatWindow chat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_install);
        context = W_MoreInstallActivity.this;
        util = new ToastUtil(context);
        initView();
    }

    @SuppressLint({"ResourceAsColor", "NewApi"})
    private void initView() {
        shard = getSharedPreferences("USERMESSAGE", Context.MODE_MULTI_PROCESS);
        back = (ImageView) findViewById(R.id.vip_more_install_back);
        user_agreement = (RelativeLayout) findViewById(R.id.vip_user_agreement_rel);
        common_problem = (RelativeLayout) findViewById(R.id.vip_common_problem_rel);
        about_us = (RelativeLayout) findViewById(R.id.vip_about_us_rel);
        outlogin = (Button) findViewById(R.id.out_login);
        messageBtn = (RelativeLayout) findViewById(R.id.vip_user_message_rel);
        toggleButton = (ToggleButton) findViewById(R.id.ToggleButton);
        user_agreement.setOnClickListener(this);
        outlogin.setOnClickListener(this);
        back.setOnClickListener(this);
        about_us.setOnClickListener(this);
        common_problem.setOnClickListener(this);
        isLogin = shard.getBoolean("ISLOGIN", false);
        if (!isLogin) {
            messageBtn.setVisibility(View.GONE);
        }
        // The request is sent before the listener below is attached, but its onPostExecute runs
        // later on the UI thread, after the listener exists.
        new GetPushStatus().execute();
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isOpen) {
                if (isOpen) {
                    STATUS = 1;
                    // Setting the same state again does not fire the listener a second time,
                    // because CompoundButton only notifies when the checked state actually
                    // changes.
                    buttonView.setChecked(true);
                } else if (!isOpen) {
                    STATUS = 0;
                    buttonView.setChecked(false);
                }
                // Each change starts a new task, and STATUS is read when doInBackground runs, not
                // when the task is created.
                new ChangePushStatus().execute();
            }
        });

        // The cast holds because context was set to this activity in onCreate.
        toast = new MToast((W_MoreInstallActivity) context);

        // Must come after setOnClickListener, because setting a click listener makes the view
        // clickable again.
        if (!shard.getBoolean("ISLOGIN", false)) {
            outlogin.setClickable(false);
            outlogin.setBackgroundColor(getResources().getColor(R.color.gray));
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
        case R.id.vip_more_install_back:
            finish();
            break;
        case R.id.vip_user_agreement_rel:

            intent = new Intent(context, W_UserAgreeMentActivity.class);
            startActivity(intent);
            break;
        case R.id.vip_common_problem_rel:
            intent = new Intent(context, Z_UserProblem.class);
            startActivity(intent);
            break;
        case R.id.vip_about_us_rel:
            intent = new Intent(context, Z_Our.class);
            startActivity(intent);
            break;
        case R.id.out_login:
            initChatWindow();
            chat.show();
            break;
        }
    }

    /**
     * Does nothing when ISLOGIN is false. Otherwise clear() removes every key in USERMESSAGE,
     * including UserId and ISLOGIN, and commit() writes the change before the screen finishes with
     * result code 1.
     */
    private void deleteUserMessage() {
        SharedPreferences sp;
        if (shard.getBoolean("ISLOGIN", false)) {
            sp = getSharedPreferences("USERMESSAGE", Context.MODE_MULTI_PROCESS);
            if (sp != null) {
                sp.edit().clear().commit();
                Intent intent = new Intent();
                setResult(1, intent);
                finish();
            }
        }
    }

    /**
     * Builds the logout confirmation. Its confirm button dismisses the dialog, then calls
     * deleteUserMessage.
     */
    private void initChatWindow() {
        ChatWindow.Builder builder = new ChatWindow.Builder(context);
        builder.setBackButton(new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                chat.dismiss();

            }
        });
        builder.setConfirmButton(new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                chat.dismiss();
                deleteUserMessage();

            }

        }, R.string.dialog_btn_confirm);
        builder.setMessage(R.string.out_loaging);

        chat = builder.create();

    }

    // 修改推送状态
    private class ChangePushStatus extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            // Read from preferences on each request, so after logout the default empty UserId is
            // sent.
            String UserId = getSharedPreferences("USERMESSAGE", Context.MODE_MULTI_PROCESS)
                    .getString("UserId", "");
            JSONObject json = new JSONObject();
            try {
                json.put("CustId", UserId);
                json.put("IsPush", STATUS);
                result = WebResponse.ChangePushStatus(json, context);
            } catch (JSONException e) {

                e.printStackTrace();
            }
            return result;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Parsing comes before the MsgToast check, so text that is not JSON throws here
                // and MsgToast never sees it.
                JSONObject json = new JSONObject(result);
                if (util.MsgToast(result)) {
                    json.getInt("code");
                }
            } catch (JSONException e) {

                e.printStackTrace();
            }

        }

    }

    // 获取推送状态
    private class GetPushStatus extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            String result = "";
            String UserId = getSharedPreferences("USERMESSAGE", Context.MODE_MULTI_PROCESS)
                    .getString("UserId", "");
            JSONObject json = new JSONObject();
            try {
                json.put("CustId", UserId);
                result = WebResponse.GetPushStatus(json, context);
            } catch (JSONException e) {

                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            try {
                JSONObject json = new JSONObject(result);
                if (util.MsgToast(result)) {
                    int code = json.getInt("code");
                    if (util.CodeToast(code)) {
                        JSONObject temp = json.getJSONObject("Data");
                        // Values other than 0 or 1 leave the switch untouched, but STATUS keeps
                        // that value until the user toggles.
                        STATUS = temp.getInt("IsPush");
                        if (STATUS == 1) {
                            // setChecked here fires the listener whenever the state changes, which
                            // sends a ChangePushStatus. For example, if the server returns 1 while
                            // the switch is off, the switch turns on, STATUS stays 1 and IsPush 1
                            // is sent back.
                            toggleButton.setChecked(true);
                        } else if (STATUS == 0) {
                            toggleButton.setChecked(false);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

}
