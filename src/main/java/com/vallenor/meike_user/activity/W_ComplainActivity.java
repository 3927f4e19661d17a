/*
 * Collects a complaint about an order: reason tags loaded from the server, free text, a contact
 * phone and up to five pictures, then posts it. onCreate reads OrderId and ShopId from the
 * launching intent, fills the tag grid through GetFeedbackTags and wires the picture grid, whose
 * imagePath list is shared by addImage, onActivityResult and the submit path. Pressing submit
 * gathers the checked tags and, when there are pictures, uploads them one at a time. upload
 * compresses each picture on a worker thread, the handler posts the file, and each success appends
 * to imageUrl and starts the next. SubmitComplain sends the complaint with those URLs only after
 * the last URL arrives, or at once when there are no pictures.
 */
package com.vallenor.meike_user.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.adapter.ComplainAdapter;
import com.vallenor.meike_user.adapter.UploadImageAdapter;
import com.vallenor.meike_user.bean.Evalueate;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.photoupload.PhotoActivity;
import com.vallenor.meike_user.utils.MToast;
import com.vallenor.meike_user.utils.MyDialogs;
import com.vallenor.meike_user.utils.SodukuGridView;
import com.vallenor.meike_user.utils.ToastUtil;
import com.vallenor.meike_user.utils.UploadImageUtil;
import com.vallenor.meike_user.utils.UploadImageWindow;
import com.vallenor.meike_user.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The HandlerLeak suppression covers the anonymous Handler in the handler field, which as an inner
 * class holds a reference to this activity while upload messages are queued.
 */
@SuppressLint("HandlerLeak")
public class W_ComplainActivity extends Activity implements OnClickListener {
    private GridView gridview;
    private UploadImageWindow window;
    private RelativeLayout parentview;
    /**
     * Built in initListener and handed to each new UploadImageWindow; each one dismisses the
     * window before starting the camera or the gallery.
     */
    private OnClickListener takephoto, photoalbum;
    private ImageView mBack;
    private Button mBtn;
    private EditText edit, editPhone;
    private SodukuGridView imagegrid;
    private ComplainAdapter adapter;
    /**
     * Tag list shown by ComplainAdapter; the submit click reads each item's check flag from here
     * to build Tags.
     */
    private List<Evalueate> evadata = new ArrayList<Evalueate>();
    private ToastUtil util;
    private Context context;
    /**
     * OrderId comes from the launching intent; UserId is read from shared preferences just before
     * the complaint is sent.
     */
    private String OrderId, UserId;
    private MyDialogs dialogs;
    private TextView text;
    /**
     * Snapshots of the two text fields, taken when submit is pressed and read later by
     * SubmitComplain on its worker thread.
     */
    private String Contents = "", phoneContent = "", shopid;
    private MToast toast;
    /**
     * Grid contents, each entry either a local picture path or the placeholder "Add"; initview
     * starts it with five placeholders.
     */
    private ArrayList<String> imagePath;
    /**
     * Real paths copied from imagePath in grid order, rebuilt before each viewer launch and each
     * submit; the upload chain walks it by index.
     */
    private ArrayList<String> UploadImagePath = new ArrayList<String>();
    /**
     * Server URLs of uploaded pictures, appended in upload order so index i matches index i of
     * UploadImagePath; its size tells the upload chain when to stop.
     */
    private ArrayList<String> imageUrl;
    /**
     * Tags holds the checked tag ids between semicolons, so ids 3 and 7 give ";3;7;". ShopId comes
     * from the launching intent.
     */
    private String Tags, ShopId;
    private UploadImageAdapter imageadapter;
    /**
     * File name that startCapture asks the camera to write in the external storage root.
     */
    public static final String TMP_PATH = "mk_user.jpg";
    /**
     * Request codes that onActivityResult switches on. The picture viewer is started with the
     * literal 5 and answers with CROP_RESULT_CODE as its result code, not as a request code.
     */
    private final int CAMERA_WITH_DATA = 2;
    private final int CROP_RESULT_CODE = 3;
    private final int START_ALBUM_REQUESTCODE = 1;
    /**
     * Full path the camera was told to write, set by Camera when a capture starts and emptied when
     * none could start; empty means there is nothing to add.
     */
    private String CameraImageName = "";

    /**
     * Asks the camera app to write a photo to TMP_PATH in the external storage root, under the
     * CAMERA_WITH_DATA request code.
     */
    private void startCapture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri imageUri;
        imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), TMP_PATH));

        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, CAMERA_WITH_DATA);

    }

    /**
     * 从相册获取图片
     */
    private void startAlbum() {
        try {
            Intent intent;
            intent = new Intent(Intent.ACTION_PICK, null);
            intent.setType("image/*");

            startActivityForResult(intent, START_ALBUM_REQUESTCODE);

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            try {
                Intent intent1 = new Intent(Intent.ACTION_PICK, null);
                intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent1, START_ALBUM_REQUESTCODE);
            } catch (Exception e2) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must run before the first click on a picture slot, because each click copies these listeners
     * into a fresh window; initview calls it last, which is still before any user input.
     */
    private void initListener() {
        takephoto = new OnClickListener() {

            @Override
            public void onClick(View v) {
                window.dismiss();
                Camera();
            }
        };

        photoalbum = new OnClickListener() {

            @Override
            public void onClick(View v) {
                window.dismiss();
                startAlbum();
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.complain);
        initview();
    }

    private void initview() {
        context = W_ComplainActivity.this;

        // Both OrderId and ShopId go into the submitted complaint, and OrderId also into the tag
        // request.
        OrderId = getIntent().getStringExtra("OrderId");

        util = new ToastUtil(context);
        gridview = (GridView) findViewById(R.id.evaluategridview);
        imagegrid = (SodukuGridView) findViewById(R.id.imagegrid);

        parentview = (RelativeLayout) findViewById(R.id.parentview);
        edit = (EditText) findViewById(R.id.editAdvice);
        editPhone = (EditText) findViewById(R.id.editTel);
        mBack = (ImageView) findViewById(R.id.vip_advice_back);
        mBtn = (Button) findViewById(R.id.vip_advice_submit);
        text = (TextView) findViewById(R.id.renren);

        imagePath = new ArrayList<String>();
        imageUrl = new ArrayList<String>();
        // Five slots, each "Add" marking an empty one. Filled slots always come before the
        // placeholders, because addImage fills the first "Add" and the PhotoActivity result is
        // padded at the end. A grid position therefore also indexes the list of real paths.
        for (int i = 0; i < 5; i++) {
            imagePath.add("Add");
        }

        ShopId = getIntent().getStringExtra("ShopId");
        imageadapter = new UploadImageAdapter(this, imagePath);
        imagegrid.setAdapter(imageadapter);

        imagegrid.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Tapping a placeholder opens the camera/album popup, using the listeners prepared
                // by initListener.
                if (imagePath.get(position).equals("Add")) {
                    // 实例化上传图片窗口
                    window = new UploadImageWindow(context, null);
                    // 设置按钮监听
                    window.takePhoto(takephoto);
                    window.photoalbum(photoalbum);
                    // 显示窗口
                    window.showAtLocation(parentview, Gravity.BOTTOM
                            | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
                } else {
                    // Rebuilds the real paths and opens PhotoActivity with the tapped index as ID
                    // and Action "1". onActivityResult reads its reply as RES_IMAGE when the
                    // result code is CROP_RESULT_CODE. imageUrl is emptied here too.
                    UploadImagePath.clear();
                    imageUrl.clear();

                    for (int i = 0; i < imagePath.size(); i++) {
                        if (!imagePath.get(i).equals("Add")) {
                            UploadImagePath.add(imagePath.get(i));
                        }
                    }

                    Intent intent = new Intent(context, PhotoActivity.class);
                    intent.putStringArrayListExtra("Images", UploadImagePath);
                    intent.putExtra("ID", position);
                    intent.putExtra("Action", "1");
                    startActivityForResult(intent, 5);
                }
            }
        });

        // Refreshes the counter on each keystroke, so 12 characters shows 12/200; the watcher
        // itself does not cut the text.
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String contents = edit.getText().toString();
                text.setText(contents.length() + "/200");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Fetched once while the activity is built; the loading dialog it opens is kept in dialogs
        // until onPostExecute closes it.
        new GetFeedbackTags().execute();

        mBack.setOnClickListener(this);
        mBtn.setOnClickListener(this);
        toast = new MToast((Activity) context);
        initListener();
    }

    /**
     * Loads the complaint reasons for OrderId. doInBackground only makes the call; parsing and
     * adapter setup run in onPostExecute on the UI thread. The reply is read as msg, code and a
     * Data array of objects with an integer Id and a Content string. On any msg other than
     * success, only CodeToast runs and evadata gets no items, so submit will ask for a reason.
     */
    private class GetFeedbackTags extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            // If the request JSON cannot be built, the empty string is returned and onPostExecute
            // passes it to MsgToast like any other reply.
            String result = "";
            JSONObject json = new JSONObject();

            try {
                json.put("OrderId", OrderId);
                result = WebResponse.GetFeedbackTags(json, context);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialogs = new MyDialogs(context, "加载中");
            dialogs.Show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialogs.Dismiss();
            // MsgToast decides whether the reply is worth parsing; parsing happens only when it
            // returns true.
            if (util.MsgToast(result)) {
                try {
                    JSONObject js = new JSONObject(result);
                    String msg = js.getString("msg");
                    int code = js.getInt("code");
                    if (msg.equals("success")) {
                        JSONArray data = js.getJSONArray("Data");
                        // Each Data element becomes one Evalueate with its Id turned into a
                        // string; the adapter is created once, after the loop.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject temp = (JSONObject) data.get(i);
                            Evalueate info = new Evalueate();

                            String Content = temp.getString("Content");
                            String Id = temp.getInt("Id") + "";

                            info.setContent(Content);
                            info.setId(Id);
                            evadata.add(info);
                        }
                        adapter = new ComplainAdapter(evadata, context);
                        gridview.setAdapter(adapter);
                    } else {
                        util.CodeToast(code);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vip_advice_back:
                finish();
                break;

            case R.id.vip_advice_submit:
                // Tags starts as a lone semicolon so that each appended id ends with one; a result
                // still equal to ";" means no tag was checked.
                Tags = ";";
                phoneContent = editPhone.getText().toString().trim();
                Contents = edit.getText().toString().trim();
                for (int i = 0; i < evadata.size(); i++) {
                    Evalueate info = evadata.get(i);
                    if (info.getCheck() == Evalueate.CHECK_TRUE) {
                        Tags = Tags + info.getId() + ";";
                    }
                }

                //判断是否填写标签内容
                if (!Tags.equals(";")) {
                    //判断是否填写手机号码
                    if (!phoneContent.equals("")) {
                        // This dialog stays open through the whole upload chain;
                        // SubmitComplain.onPostExecute or any upload failure closes it.
                        dialogs = new MyDialogs(context, "提交中");
                        dialogs.Show();

                        // Collects the real paths in grid order; imageUrl is emptied so URLs from
                        // an earlier, failed attempt are not sent twice.
                        UploadImagePath.clear();
                        imageUrl.clear();
                        for (int i = 0; i < imagePath.size(); i++) {
                            if (!imagePath.get(i).equals("Add")) {
                                UploadImagePath.add(imagePath.get(i));
                            }
                        }

                        // With pictures, only the first upload starts here and the handler chains
                        // the rest. imageUrl was just cleared, so the size check holds whenever
                        // there is at least one path.
                        if (UploadImagePath.size() > 0) {
                            if (UploadImagePath.size() != imageUrl.size()) {
                                upload(UploadImagePath.get(0), 0);
                            }
                        } else {
                            // No pictures: the complaint is sent at once with an empty ImgUrls
                            // array.
                            new SubmitComplain().execute();
                        }
                    } else {
                        toast.Show("请输入您的联系方式");
                    }
                } else {
                    if (Tags.equals(";")) {
                        toast.Show("请选择投诉原因");
                    } else if (Utils.checkPhone(phoneContent)) {
                        toast.Show("请输入正确的手机号码");
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Sends the complaint from the values captured at submit time. It must start only after the
     * upload chain has finished, because ImgUrls is built from imageUrl as it stands when
     * doInBackground runs.
     */
    private class SubmitComplain extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            String result = "";
            JSONObject json = new JSONObject();

            // Empty complaint text is replaced with a fixed sentence, so FeedContent is never
            // empty.
            if (Contents.equals("")) {
                Contents = "此用户暂未发表任何投诉内容！";
            }

            SharedPreferences shard;
            // UserId is read from the USERMESSAGE preferences on each send; a missing entry
            // becomes an empty string.
            shard = getSharedPreferences("USERMESSAGE", MODE_MULTI_PROCESS);
            UserId = shard.getString("UserId", "");

            try {
                json.put("OrderId", OrderId);
                json.put("FeedContent", Contents);
                json.put("Phone", phoneContent);
                json.put("UserId", UserId);
                json.put("ShopId", ShopId);
                json.put("Source", 6);
                json.put("TagsId", Tags);
                json.put("FeedType", 1);

                // ImgUrls is a list of objects with one Url each, in upload order; it is empty
                // when there were no pictures.
                JSONArray array = new JSONArray();

                for (int i = 0; i < imageUrl.size(); i++) {
                    JSONObject js = new JSONObject();
                    js.put("Url", imageUrl.get(i));
                    array.put(js);
                }
                json.put("ImgUrls", array);

                Log.e("投诉", json + "");
                result = WebResponse.Complain(json, context);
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
            // Closes the dialog opened by the submit click, whichever path led here.
            dialogs.Dismiss();
            if (util.MsgToast(result)) {
                try {
                    JSONObject js = new JSONObject(result);
                    String msg = js.getString("msg");
                    int code = js.getInt("code");
                    // On success this screen closes, and so does the order details screen, through
                    // the static Act field of OrderDetailsActivity.
                    if (msg.equals("success")) {
                        util.toast("投诉成功");
                        finish();
                        OrderDetailsActivity.Act.finish();
                    } else {
                        util.CodeToast(code);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Picture results are handled only for RESULT_OK. The viewer reply is checked on its own
     * because it arrives with CROP_RESULT_CODE as the result code, and that is not RESULT_OK.
     */
    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case START_ALBUM_REQUESTCODE:
                    String s = "";
                    if (data != null) {
                        Uri mImageCaptureUri = data.getData();
                        // A URI with an authority is a content URI, resolved to a file path
                        // through the DATA column; one without, such as a file URI, already
                        // carries the path.
                        if (!TextUtils.isEmpty(mImageCaptureUri.getAuthority())) {
                            // 查询选择图片
                            Cursor cursor = getContentResolver().query(
                                    mImageCaptureUri,
                                    new String[]{MediaStore.Images.Media.DATA},
                                    null, null, null);
                            // 返回 没找到选择图片
                            if (null == cursor) {
                                Toast.makeText(context,
                                        "图片没找到", Toast.LENGTH_SHORT)
                                        .show();
                                return;
                            }
                            // 光标移动至开头 获取图片路径
                            String pathImage = cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Images.Media.DATA) >= 0
                                    ? cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)) : null;
                            s = pathImage;
                            cursor.close();
                            if (null == pathImage) {
                                Toast.makeText(context, "图片没找到", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } else {
                            s = mImageCaptureUri.getPath();
                        }
                        this.addImage(s);
                    } else {
                        Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    break;
                case CAMERA_WITH_DATA:
                    // CameraImageName was set when the capture started, and it is empty if storage
                    // was missing; whether the file exists is not checked here.
                    if (CameraImageName.length() > 0) {
                        this.addImage(CameraImageName);
                    }
                    break;
            }
        }
        // Replaces the grid with the list the viewer returned and pads it with "Add" back to five,
        // so removed pictures free slots at the end. For example, 2 returned paths get 3
        // placeholders; 5 or more get none.
        if (requestCode == 5 && resultCode == CROP_RESULT_CODE) {
            imagePath.clear();
            imagePath.addAll(data.getStringArrayListExtra("RES_IMAGE"));
            if (imagePath.size() < 5) {
                int size = 5 - imagePath.size();
                for (int i = 0; i < size; i++) {
                    imagePath.add("Add");
                }
            }
            imageadapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills the first placeholder only; when all slots hold pictures, the path is not added
     * anywhere.
     */
    private void addImage(String path) {

        for (int i = 0; i < imagePath.size(); i++) {
            if (imagePath.get(i).equals("Add")) {
                imagePath.set(i, path);
                break;
            }
        }

        imageadapter.notifyDataSetChanged();
    }

    /**
     * Writes the photo to a timestamped .jpg under APPIMG in external storage, creating the folder
     * if needed. CameraImageName is set after startActivityForResult returns, which is still
     * before the result can arrive, since that is delivered later on this same UI thread. A
     * missing camera app or missing storage leaves the name empty.
     */
    public void Camera() {
        if (android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            try {
                File dir = new File(Environment.getExternalStorageDirectory()
                        + "/APPIMG/");
                if (!dir.exists())
                    dir.mkdirs();
                String name = DateFormat.format("yyyyMMdd_hhmmss",
                        Calendar.getInstance(Locale.CHINA))
                        + ".jpg";
                File f = new File(dir, name);
                Uri u = Uri.fromFile(f);
                Intent intent = new Intent(
                        android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra("orientation", 0);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                startActivityForResult(intent, CAMERA_WITH_DATA);
                CameraImageName = Environment.getExternalStorageDirectory()
                        + "/APPIMG/" + name;
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "没有找到储存目录", Toast.LENGTH_LONG).show();
                CameraImageName = "";
            }

        } else {
            Toast.makeText(this, "没有储存卡", Toast.LENGTH_LONG).show();
            CameraImageName = "";
        }
    }

    /**
     * Created on the UI thread with the activity, so messages and the AjaxCallBack it registers
     * run there, and imageUrl is only changed on that thread. Message 2 carries the compressed
     * file in obj and its index in UploadImagePath in arg1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    FinalHttp fh;
                    try {
                        fh = new FinalHttp();
                        AjaxParams params = new AjaxParams();
                        //存放上传文件的key以及压缩后的文件
                        params.put("file", new File(msg.obj.toString()));
                        // pos is captured so the success callback knows which index to upload
                        // next.
                        final int pos = msg.arg1;
                        fh.post(WebResponse.url() + "/CustomerClientApi/Upload/UploadImage",
                                params, new AjaxCallBack<Object>() {
                                    @Override
                                    public void onSuccess(Object o) {
                                        super.onSuccess(o);
                                        try {
                                            String reply = o.toString();
                                            Log.e("ttt", reply);
                                            JSONObject json = new JSONObject(
                                                    reply);
                                            // A code of 200 appends ImageUrl. While there are
                                            // fewer URLs than paths, the path at pos + 1 is
                                            // uploaded next; otherwise the complaint is sent. With
                                            // three pictures, indexes 0, 1 and 2 upload in turn,
                                            // and SubmitComplain starts after the third URL.
                                            if (json.getInt("code") == 200) {
                                                String image = json.getString("ImageUrl");
                                                imageUrl.add(image);
                                                if (imageUrl.size() < UploadImagePath
                                                        .size()) {
                                                    upload(UploadImagePath
                                                            .get(pos + 1), pos + 1);
                                                } else {
                                                    new SubmitComplain().execute();
                                                }

                                            } else {
                                                // A non-200 code or any parse error ends the chain
                                                // with the dialog closed; URLs already collected
                                                // stay in imageUrl until the next submit clears
                                                // them.
                                                dialogs.Dismiss();
                                                util.toast("上传失败，请重新上传");
                                            }
                                        } catch (Exception e) {
                                            dialogs.Dismiss();
                                            util.toast("上传失败，请重新上传");
                                        }
                                    }

                                    @Override
                                    public void onLoading(long count,
                                                          long current) {
                                        super.onLoading(count, current);
                                    }

                                    @Override
                                    public void onFailure(Throwable t, String strMsg) {
                                        super.onFailure(t, strMsg);
                                        // The dialog is closed and the message shown only when a
                                        // Throwable is passed in.
                                        if (t != null) {
                                            dialogs.Dismiss();
                                            util.toast("上传失败，请重新上传");
                                        }
                                    }
                                });

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        dialogs.Dismiss();
                        util.toast("上传失败，请重新上传");
                    }

                    break;
            }
        }
    };

    // 上传图片接口
    public void upload(final String path, final int position) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    File f = UploadImageUtil.getimage(path, W_ComplainActivity.this);
                    Message message = new Message();
                    message.what = 2;
                    message.arg1 = position;
                    message.obj = f.getAbsoluteFile();
                    handler.sendMessage(message);
                } catch (Exception e) {
                    // A picture that cannot be read stops the chain as a failed upload does.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialogs.Dismiss();
                            util.toast("上传失败，请重新上传");
                        }
                    });
                }
            }
        }).start();
    }
}
