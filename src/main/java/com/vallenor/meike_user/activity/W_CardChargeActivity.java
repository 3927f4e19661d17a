/*
 * Sells a membership card: the user picks a payment method, confirms in a dialog, and three
 * network steps then run in order. GetCardRecharge registers the recharge and keeps the server's
 * Data id. PaymentTask posts that id, the channel and the amount to get a charge string, which
 * goes to a payment activity started for result. onActivityResult passes the outcome to showMsg: a
 * plain "success" runs UpdateVipState and opens the success screen, and anything else opens the
 * fail screen. PayType, Data, amount and the static channel are shared across these steps, and the
 * charge button is disabled from confirmation until a failure or success path turns it back on.
 */
package com.vallenor.meike_user.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.vallenor.meike_user.R;
import com.vallenor.meike_user.bean.Card;
import com.vallenor.meike_user.bean.PaymentRequest;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.utils.ChatWindow;
import com.vallenor.meike_user.utils.MToast;
import com.vallenor.meike_user.utils.MyDialogs;
import com.vallenor.meike_user.utils.ToastUtil;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class W_CardChargeActivity extends Activity implements View.OnClickListener {
    private Context context;
    private ImageView back;
    private MyDialogs mDialog;
    /**
     * Recharge price in yuan as parsed from RechargePrice; PaymentTask sends it multiplied by 100.
     */
    private float amount;
    private Card card;
    private Button chargeBtn;
    private ChatWindow chatWindow;
    private RadioGroup radioGroup1;
    private String CardName, CardTypeId, ShopId;
    private RadioButton radioBtn1, radioBtn2;
    /**
     * Either "9" (first radio, later the "alipay" channel) or "5" (second radio, "wx"); it stays
     * null until a radio is checked, which onClick checks before anything is sent.
     */
    private String PayType;
    private String RechargePrice;
    private ToastUtil util;
    private MToast mtoast;
    private SharedPreferences sp;
    /**
     * Id returned by GetCardRecharge; PaymentTask sends it as the request id and UpdateVipState
     * sends it as "Id", so both must run after GetCardRecharge succeeds.
     */
    private String UserId, Data;

    private static final int REQUEST_CODE_PAYMENT = 1;
    // 请从自己服务器请求获取的 Charge 对象
    private static String YOUR_URL = "/CustomerClientApi/CarWash/GetPayInfo";
    // 支付渠道，传 alipay/wx
    private static String CHANNEL_WECHAT; // 根据不同支付渠道进行更改
    /**
     * Path only; PaymentTask prefixes it with WebResponse.url() to form the full endpoint.
     */
    public static final String URL = YOUR_URL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cardpay);
        context = this;
        util = new ToastUtil(context);
        // 初始化
        mtoast = new MToast((Activity) context);
        Intent myintent = getIntent();
        // 接受传过来的子项
        card = (Card) myintent.getSerializableExtra("Card");
        // The launching intent must carry a Serializable Card under "Card", because these getters
        // dereference it straight away.
        CardTypeId = card.getCardTypeId();// 卡ID
        CardName = card.getCardTypeName();// 卡名称
        ShopId = myintent.getStringExtra("ShopId");// 店铺ID
        // Kept as the server's string, which may contain thousands separators; GetCardRecharge
        // strips them before parsing.
        RechargePrice = card.getChargeAmt();
        initView();
    }

    /**
     * 初始化布局 *
     */
    private void initView() {
        // 返回按钮
        back = (ImageView) findViewById(R.id.card_charge_back);
        // 付款按钮
        chargeBtn = (Button) findViewById(R.id.chargeBtn1);
        // 支付方式
        radioGroup1 = (RadioGroup) findViewById(R.id.paytypeRG11);
        radioBtn1 = (RadioButton) findViewById(R.id.FirstRadio1);
        radioBtn2 = (RadioButton) findViewById(R.id.secondRadio2);
        // 绑定监听器
        chargeBtn.setOnClickListener(this);
        back.setOnClickListener(this);

        radioGroup1
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group,
                                                 int checkedId) {
                        // Sets PayType as the selection changes, so the last checked radio decides
                        // the channel used later.
                        if (checkedId == radioBtn1.getId()) {
                            radioBtn1.setChecked(true);
                            PayType = "9";
                        } else if (checkedId == radioBtn2.getId()) {
                            radioBtn2.setChecked(true);
                            PayType = "5";
                        }

                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.card_charge_back:
                finish();
                break;
            case R.id.chargeBtn1:
                // With no method chosen only the prompt dialog appears; either radio leads to the
                // same confirmation dialog, since PayType already records which one was chosen.
                if (!radioBtn1.isChecked() && !radioBtn2.isChecked()) {
                    initchatWindow2();
                } else {
                    if (radioBtn1.isChecked()) {
                        initChatWindow();
                    } else {
                        if (radioBtn2.isChecked()) {
                            initChatWindow();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    // 选择支付方式再点击支付
    private void initchatWindow2() {
        ChatWindow.Builder builder = new ChatWindow.Builder(context);
        builder.setConfirmButton(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only closes the prompt; no request is started.
                chatWindow.dismiss();

            }
        }, R.string.dialog_btn_confirm);
        builder.setMessage(R.string.dialog_noPayType_message);
        chatWindow = builder.create();
        chatWindow.show();
    }

    // 会员页面弹窗
    private void initChatWindow() {
        ChatWindow.Builder builder = new ChatWindow.Builder(context);
        builder.setBackButton(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                chatWindow.dismiss();
            }
        });
        builder.setConfirmButton(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                chatWindow.dismiss();
                // The button is disabled as the chain starts so a second tap cannot launch another
                // recharge; the failure paths in the tasks turn it back on.
                new GetCardRecharge().execute();
                chargeBtn.setClickable(false);
                chargeBtn.setBackgroundResource(R.color.gray);
            }
        }, R.string.dialog_btn_confirm);
        builder.setMessage(R.string.dialog_payment_message);
        chatWindow = builder.create();
        chatWindow.show();
    }

    // 开卡充值
    private class GetCardRecharge extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // 接口返回的json数据
            String result = "";
            JSONObject json = new JSONObject();
            // UserId is read here on the background thread; it is an empty string if the
            // preference was never saved.
            SharedPreferences shard = getSharedPreferences("USERMESSAGE", MODE_MULTI_PROCESS);
            UserId = shard.getString("UserId", "");// 用户ID
            try {
                // 接口所需要的参数
                json.put("UserId", UserId);
                json.put("CardId", CardTypeId);
                json.put("ShopId", ShopId);
                json.put("PayType", PayType);
                json.put("RechargePrice", RechargePrice); // 充值金额

                // result stays "" if building the JSON fails, and onPostExecute then handles it
                // like any other unaccepted reply.
                result = WebResponse.getOpenCard(json, context);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // The flow continues only when MsgToast accepts the raw text and CodeToast accepts
                // the code; every other outcome falls through to re-enable the button.
                if (util.MsgToast(result)) {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    if (util.CodeToast(code)) {
                        Data = json.getString("Data");
                        if (PayType.equals("5")) {
                            // The static channel is chosen from PayType here and read again inside
                            // PaymentTask.
                            CHANNEL_WECHAT = "wx";
                        } else if (PayType.equals("9")) {
                            CHANNEL_WECHAT = "alipay";
                        }
                        // Example: "1,200.00" becomes "1200.00", then 1200.0f, and the request
                        // carries 120000.0.
                        String num1 = RechargePrice.replace(",", "");
                        amount = Float.valueOf(num1);
                        new PaymentTask().execute(new PaymentRequest(
                                CHANNEL_WECHAT, amount * 100));
                        // Returning here skips the re-enable below, so the button stays disabled
                        // while payment is under way.
                        return;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Refused or unreadable: the button takes another try.
            chargeBtn.setClickable(true);
            chargeBtn.setBackgroundResource(R.color.q_croci);
        }
    }

    class PaymentTask extends AsyncTask<PaymentRequest, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(PaymentRequest... pr) {
            // The values given to the constructor are overwritten by the setters below, which read
            // the outer fields Data, amount and CHANNEL_WECHAT.
            PaymentRequest paymentRequest = (PaymentRequest) pr[0];
            paymentRequest.setId(Data);
            paymentRequest.setType(2);
            paymentRequest.setAmount(amount * 100);
            paymentRequest.setBody("会员办理");// 支付名称
            paymentRequest.setChannel(CHANNEL_WECHAT);// 支付渠道
            paymentRequest.setClient_ip("127.0.0.1");
            paymentRequest.setCurrency("cny");
            paymentRequest.setOrder_no("123456789");
            paymentRequest.setSubject(CardName);

            // 将 json 转化为 String
            Gson gson = new Gson();
            String json = gson.toJson(paymentRequest);
            // 发送请求并获取返回 json
            String data = null;
            try {
                // Any exception from the POST leaves data null, and onPostExecute reports that
                // case through showMsg.
                data = postJson(WebResponse.url() + URL, json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        protected void onPostExecute(String data) {
            try {
                if (data == null) {
                    // This title is not "success", so showMsg opens the fail screen and closes
                    // this activity.
                    showMsg("请求出错", "请检查URL", "URL无法获取charge");

                } else {
                    // The server's Data field is the charge string handed to the payment activity.
                    String charge = new JSONObject(data).getString("Data");
                    // 调用 Ping++ sdk
                    Intent intent = new Intent();
                    String packageName = getPackageName();
                    // The target activity is named from this app's own package, and its result
                    // comes back to onActivityResult under REQUEST_CODE_PAYMENT.
                    ComponentName componentName = new ComponentName(packageName,
                            packageName + ".wxapi.WXPayEntryActivity");
                    intent.setComponent(componentName);
                    intent.putExtra(
                            "com.pingplusplus.android.PaymentActivity.CHARGE",
                            charge);
                    // The button stays disabled from here on; what happens next is decided only by
                    // onActivityResult.
                    startActivityForResult(intent, REQUEST_CODE_PAYMENT);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that cannot be parsed, or has no Data, lets the user try again.
                chargeBtn.setClickable(true);
                chargeBtn.setBackgroundResource(R.color.q_croci);
            }

        }
    }

    // 查看结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 支付页面返回处理
        if (requestCode == REQUEST_CODE_PAYMENT) {
            // Any result code other than RESULT_OK is ignored, so the screen stays as it is with
            // the button disabled.
            if (resultCode == Activity.RESULT_OK) {
                // 处理返回值，"success" 为支付成功
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
                showMsg(result, errorMsg, extraMsg);

            }
        }
    }

    public void showMsg(String title, String msg1, String msg2) {
        // The title is joined with each non-empty message on its own line, so only "success" with
        // both messages empty or null counts as success; "success" followed by an error message
        // goes to the fail screen.
        String str = title;
        if (null != msg1 && msg1.length() != 0) {
            str += "\n" + msg1;
        }
        if (null != msg2 && msg2.length() != 0) {
            str += "\n" + msg2;
        }
        if (str.equals("success")) {
            // Stored in a field so that UpdateVipState can dismiss it when the update returns.
            mDialog = new MyDialogs(context, "");
            mDialog.Show();
            new UpdateVipState().execute();
        } else {
            Intent myintent = new Intent(context, W_PayFailActivity.class);
            startActivity(myintent);
            finish();
        }

    }

    // post请求的方法
    private static String postJson(String url, String json) throws IOException {
        // Blocking call on a new client each time, so it must run off the main thread, as it does
        // inside doInBackground; an IOException propagates to the caller.
        MediaType type = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(type, json);
        Request request = new Request.Builder().url(url).post(body).build();
        OkHttpClient client = new OkHttpClient();
        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    // 更新vip状态
    private class UpdateVipState extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // 接口返回的json数据
            String result = "";
            JSONObject json = new JSONObject();
            try {
                // 接口所需要的参数
                json.put("Id", Data);
                // Confirms the purchase with the same id and pay type that the recharge step used.
                json.put("PayType", PayType);
                result = WebResponse.UpdateVipState(json, context);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // The loading dialog is closed before the reply is checked; if the reply is
                // refused, the activity stays open with the button disabled.
                mDialog.Dismiss();
                if (util.MsgToast(result)) {
                    JSONObject mjson = new JSONObject(result);
                    int code = mjson.getInt("code");
                    if (util.CodeToast(code)) {
                        Toast.makeText(context, "办卡成功", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(context, W_PaySuccessActivity.class);
                        intent.putExtra("ACTION", 1);
                        startActivity(intent);

                        // Re-enabled before finish() for completeness, although the activity is
                        // closing.
                        chargeBtn.setClickable(true);
                        chargeBtn.setBackgroundResource(R.color.q_croci);
                        finish();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
