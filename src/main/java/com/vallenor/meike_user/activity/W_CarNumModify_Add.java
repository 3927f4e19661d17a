/*
 * Lets a user enter a licence plate through three custom on-screen keyboards, attach a cropped
 * photo of the vehicle licence, and submit the car for review. A photo taken with the camera or
 * picked from the gallery comes back through onActivityResult. It is passed to ClipImageActivity
 * for cropping, decoded into imagebitmap, and uploaded by SendImageTask, which stores the returned
 * address in ImageUrl. The commit button refuses to proceed while ImageUrl is empty; after a
 * confirmation dialog, GetAddCar sends the plate, ImageUrl, the stored user id and the car details
 * received in the launching intent. Which keyboard is visible is decided in onKey from the current
 * plate length.
 */
package com.vallenor.meike_user.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.clipimage.ClipImageActivity;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.utils.ChatWindow;
import com.vallenor.meike_user.utils.ImageLoader;
import com.vallenor.meike_user.utils.MyDialogs;
import com.vallenor.meike_user.utils.ToastUtil;
import com.vallenor.meike_user.utils.UploadImageWindow;
import com.vallenor.meike_user.utils.UploadUtil;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class W_CarNumModify_Add extends Activity {

    private LinearLayout parentview;                                     //界面布局
    private EditText carEdit;                                            //车牌号
    private TextView text2;
    private RelativeLayout rel;
    private Button commit;                                               //提交审核
    private ImageView back, photo;                                        //返回图标 行驶证图片
    private Context context;                                             //上下文对象
    /**
     * Filled from shared preferences only when GetAddCar runs, not at startup.
     */
    private String UserId;                                               //用户id
    private MyDialogs dialogs;                                           //弹出框
    private ToastUtil utils;
    private ImageLoader loader;                                          //加载图片工具类
    private ChatWindow chatWindow;                                       //弹出框
    private UploadImageWindow window;                                    //上传行驶证图片弹出框

    /**
     * At most one of the three keyboards is visible at a time, chosen in onKey by plate length:
     * keyboardView for an empty field, keyboardView2 after one character, keyboardView3 after
     * that.
     */
    private KeyboardView keyboardView, keyboardView2, keyboardView3;
    private Keyboard k1, k2, k3;
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, so they must
     * stay distinct from each other and from the literal 6 handled there.
     */
    private final int START_ALBUM_REQUESTCODE = 1;
    private final int CAMERA_WITH_DATA = 2;
    private final int CROP_RESULT_CODE = 3;
    private final int NAME_STATU = 5;
    private int action;
    private boolean MESSAGE_CHANGE = false;
    /**
     * Empty until an upload succeeds; the commit handler blocks submission while it is empty, and
     * GetAddCar sends it as LicenceUrl.
     */
    private String ImageUrl = "";

    private View.OnClickListener takephoto, photoalbum;                    //开启相机,相册
    /**
     * Shared between onActivityResult, which decodes the cropped file into it, and SendImageTask,
     * which uploads it and then shows it in photo.
     */
    private Bitmap imagebitmap;
    /**
     * Built once at field initialization from the same base URL that later prefixes the uploaded
     * image path.
     */
    private final String RequestURL = WebResponse.url() + "/CustomerClientApi/Upload/UploadDriverlicense";//图片上传
    /**
     * File name under external storage where the camera writes its picture; startCapture and the
     * CAMERA_WITH_DATA branch both build the path from it, so they read and write the same file.
     */
    public static final String TMP_PATH = "mk_user_car.jpg";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carnum_modify_add);
        context = this;
        utils = new ToastUtil(context);
        back = (ImageView) findViewById(R.id.vip_advice_back);
        photo = (ImageView) findViewById(R.id.photo);
        commit = (Button) findViewById(R.id.commit);
        carEdit = (EditText) findViewById(R.id.newText);
        parentview = (LinearLayout) findViewById(R.id.parentview);
        text2 = (TextView) findViewById(R.id.new1);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Prefilled with the plate passed in by the caller; TYPE_NULL keeps the system keyboard
        // away so only the custom keyboards enter text.
        carEdit.setText(getIntent().getStringExtra("CarNo"));
        carEdit.setInputType(InputType.TYPE_NULL); // 关闭软键盘
        carEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the field discards the current plate. Because the text is cleared first,
                // the length check that follows reads 0 and shows keyboardView.
                carEdit.setText("");
                int size = carEdit.getText().toString().trim().length();
                if (size == 0) {
                    keyboardView.setVisibility(View.VISIBLE);
                    keyboardView2.setVisibility(View.GONE);
                    keyboardView3.setVisibility(View.GONE);
                } else if (size == 1) {
                    keyboardView2.setVisibility(View.VISIBLE);
                    keyboardView.setVisibility(View.GONE);
                    keyboardView3.setVisibility(View.GONE);
                } else if (size < 8) {
                    keyboardView3.setVisibility(View.VISIBLE);
                    keyboardView2.setVisibility(View.GONE);
                    keyboardView.setVisibility(View.GONE);
                } else {
                    keyboardView3.setVisibility(View.GONE);
                    keyboardView2.setVisibility(View.GONE);
                    keyboardView.setVisibility(View.GONE);
                }
            }
        });
        // Must run before any tap on carEdit, since the click handler above uses the keyboard
        // fields that initKey assigns.
        initKey();
        dialogs = new MyDialogs(context, "正在上传照片");
        // Builds the two listeners handed to each upload window below; they dismiss whichever
        // window the latest photo tap stored in the window field.
        this.initListener();
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on each tap and kept in window so takephoto and photoalbum
                // can dismiss it.
                window = new UploadImageWindow(context, null);
                //设置Button事件
                window.takePhoto(takephoto);
                window.photoalbum(photoalbum);
                //显示窗口 设置layout在PopupWindow中显示的位置
                window.showAtLocation(parentview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ImageUrl is set only by a successful SendImageTask, so a licence photo must have
                // been uploaded before the confirmation dialog appears.
                if (ImageUrl.equals("")) {
                    Toast.makeText(context, "请上传行驶证照片", Toast.LENGTH_SHORT).show();
                } else {
                    showChatWindow();
                }
            }
        });

    }

    private void initListener() {
        takephoto = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭窗口
                window.dismiss();
                startCapture();
            }
        };
        photoalbum = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                startAlbum();
            }
        };
    }

    /**
     * 开启照相
     */
    private void startCapture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full-size picture to this file instead of returning it in the
        // result intent; onActivityResult later rebuilds the same path to read it.
        Uri photoUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), TMP_PATH));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, CAMERA_WITH_DATA);
    }

    private void startCropImageActivity(String path) {
        // ClipImageActivity receives the source file as the path extra, and onActivityResult reads
        // the cropped file back from the crop_image extra.
        Intent intent = new Intent(this, ClipImageActivity.class);
        intent.putExtra("path", path);
        startActivityForResult(intent, CROP_RESULT_CODE);
    }


    /**
     * 开启相册
     */
    private void startAlbum() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setType("image/*");
            startActivityForResult(intent, START_ALBUM_REQUESTCODE);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            try {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(intent, START_ALBUM_REQUESTCODE);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * All three keyboard layouts share one listener, so onKey decides after each key which of them
     * stays visible. Key previews are turned off on each.
     */
    private void initKey() {
        keyboardView = (KeyboardView) findViewById(R.id.keyboard_view);
        k1 = new Keyboard(context, R.xml.qwerty);
        keyboardView.setKeyboard(k1);
        keyboardView.setEnabled(true);
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(listener);

        keyboardView2 = (KeyboardView) findViewById(R.id.keyboard_litter);
        k2 = new Keyboard(this, R.xml.latter);
        keyboardView2.setKeyboard(k2);
        keyboardView2.setEnabled(true);
        keyboardView2.setPreviewEnabled(false);
        keyboardView2.setOnKeyboardActionListener(listener);

        keyboardView3 = (KeyboardView) findViewById(R.id.keyboard_all);
        k3 = new Keyboard(context, R.xml.latter_number);
        keyboardView3.setKeyboard(k3);
        keyboardView3.setEnabled(true);
        keyboardView3.setPreviewEnabled(false);
        keyboardView3.setOnKeyboardActionListener(listener);
    }

    private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {


        @Override
        public void swipeUp() {

        }

        @Override
        public void swipeRight() {

        }

        @Override
        public void swipeLeft() {

        }

        @Override
        public void swipeDown() {

        }

        @Override
        public void onText(CharSequence text) {

        }

        @Override
        public void onRelease(int primaryCode) {

        }

        @Override
        public void onPress(int primaryCode) {

        }

        // The code 885522 leads to closeView, the code 885523 removes the last character, and any
        // other code is appended to the plate as a character.
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            if (primaryCode == 885522) {
                closeView();
            } else if (primaryCode == 885523) {
                String msg = carEdit.getText().toString().trim();
                if (msg.length() > 0) {
                    msg = msg.substring(0, msg.length() - 1);
                    carEdit.setText(msg);
                }
                // After a deletion, length 0 shows keyboardView, length 1 shows keyboardView2, and
                // lengths 2 to 7 show keyboardView3; for example, deleting from 3 characters
                // leaves 2 and keeps keyboardView3. At 8 or more nothing changes.
                int size = carEdit.getText().toString().trim().length();
                if (size < 8) {
                    if (size == 0) {
                        keyboardView.setVisibility(View.VISIBLE);
                        keyboardView2.setVisibility(View.GONE);
                        keyboardView3.setVisibility(View.GONE);
                    } else if (size == 1) {
                        keyboardView2.setVisibility(View.VISIBLE);
                        keyboardView.setVisibility(View.GONE);
                        keyboardView3.setVisibility(View.GONE);
                    } else {
                        keyboardView3.setVisibility(View.VISIBLE);
                        keyboardView2.setVisibility(View.GONE);
                        keyboardView.setVisibility(View.GONE);
                    }

                }
            } else {
                // The key code is cast straight to a char, so code 65 appends A. The existing text
                // is trimmed before appending, which drops leading and trailing whitespace.
                carEdit.setText(carEdit.getText().toString().trim() + Character.toString((char) primaryCode));
                int size = carEdit.getText().toString().trim().length();
                if (size == 0) {
                    keyboardView.setVisibility(View.VISIBLE);
                    keyboardView2.setVisibility(View.GONE);
                    keyboardView3.setVisibility(View.GONE);
                } else if (size == 1) {
                    keyboardView2.setVisibility(View.VISIBLE);
                    keyboardView.setVisibility(View.GONE);
                    keyboardView3.setVisibility(View.GONE);
                } else if (size < 8) {
                    // Reaching 7 characters hides every keyboard, so the seventh key press ends
                    // input. Typing more requires tapping the field, which clears it and starts
                    // again from keyboardView.
                    if (size == 7) {
                        keyboardView3.setVisibility(View.GONE);
                        keyboardView2.setVisibility(View.GONE);
                        keyboardView.setVisibility(View.GONE);
                    } else {
                        keyboardView3.setVisibility(View.VISIBLE);
                        keyboardView2.setVisibility(View.GONE);
                        keyboardView.setVisibility(View.GONE);
                    }
                } else {
                    keyboardView3.setVisibility(View.GONE);
                    keyboardView2.setVisibility(View.GONE);
                    keyboardView.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Hides all three keyboards without touching the text.
     */
    private void closeView() {
        keyboardView.setVisibility(View.GONE);
        keyboardView2.setVisibility(View.GONE);
        keyboardView3.setVisibility(View.GONE);
    }

    /**
     * 获取图片路径
     */
    public String getFilePath(Uri mUri) {
        String path = null;
        try {
            if (mUri.getScheme().equals("file")) {
                path = mUri.getPath();
            } else {
                path = getFilePathByUri(mUri);
            }
        } catch (FileNotFoundException e) {
        }
        return path;
    }

    /**
     * Queries with a full projection and reads column index 1 of the first row, so the result
     * depends on the provider's column order rather than a named column.
     */
    private String getFilePathByUri(Uri mUri) throws FileNotFoundException {
        Cursor cursor = getContentResolver().query(mUri, null, null, null,
                null);
        cursor.moveToFirst();
        String path = cursor.getString(1);
        cursor.close();
        return path;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results are ignored, so nothing changes when the user backs out of the camera,
        // gallery or crop screen.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                //相册
                case START_ALBUM_REQUESTCODE:
                    if (data != null) {
                        Uri uri = data.getData();
                        // URIs with an authority come from a content provider and are resolved to
                        // a file path through the DATA column; URIs without one are used as plain
                        // file paths.
                        if (!TextUtils.isEmpty(uri.getAuthority())) {
                            //查询选择图片
                            Cursor cursor = getContentResolver()
                                    .query(uri,
                                            new String[]{MediaStore.Images.Media.DATA},
                                            null,
                                            null,
                                            null);
                            //返回 没找到选择图片
                            if (null == cursor) {
                                Toast.makeText(context, "图片没找到", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            //光标移动至开头 获取图片路径
                            cursor.moveToFirst();
                            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                            cursor.close();
                            startCropImageActivity(path);
                        } else {
                            String path = uri.getPath();
                            startCropImageActivity(path);
                        }
                    } else {
                        Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
                    }
                    break;
                //拍照
                case CAMERA_WITH_DATA:
                    // This branch ignores the result intent; the picture is read from the file
                    // that startCapture told the camera to write.
                    startCropImageActivity(Environment.getExternalStorageDirectory() + "/" + TMP_PATH);
                    break;
                case CROP_RESULT_CODE:
                    if (data != null) {
                        String path = data.getStringExtra("crop_image");
                        Log.e("path222222", path);
                        // BitmapFactory.decodeFile yields null for a file it cannot decode.
                        imagebitmap = BitmapFactory.decodeFile(path);
                    }
                    if (imagebitmap != null) {
                        // The progress dialog shown here is closed in SendImageTask.onPostExecute,
                        // whatever the upload result.
                        dialogs.Show();
                        new SendImageTask().execute();
                    }
                    break;
                // These request codes only set MESSAGE_CHANGE.
                case NAME_STATU:
                    MESSAGE_CHANGE = true;
                    break;
                case 6:
                    MESSAGE_CHANGE = true;
                    break;
            }
        }

    }

    /**
     * Confirming closes the dialog, shows the progress dialog and starts GetAddCar; the back
     * button only closes the dialog.
     */
    public void showChatWindow() {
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
                dialogs.Show();
                new GetAddCar().execute();
            }
        }, R.string.dialog_btn_confirm);
        builder.setMessage("确认提交审核？");
        chatWindow = builder.create();
        chatWindow.show();
    }

    private class GetAddCar extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            JSONObject json = new JSONObject();
            // The user id is read on the worker thread on each submission from the USERMESSAGE
            // preferences; a missing value is sent as an empty string.
            SharedPreferences shard = getSharedPreferences("USERMESSAGE", MODE_MULTI_PROCESS);
            UserId = shard.getString("UserId", "");
            try {
                // Brand, type, engine number and colour come from the intent that opened this
                // screen; only the plate and ImageUrl come from this screen itself.
                json.put("CarBrandId", getIntent().getStringExtra("CarBrandId"));
                json.put("CarTypeId", getIntent().getStringExtra("CarTypeId"));
                json.put("EngineNumber", getIntent().getStringExtra("EngineNumber"));
                json.put("CarNO", carEdit.getText().toString().trim());
                json.put("CarColor", getIntent().getStringExtra("CarColor"));
                json.put("LicenceUrl", ImageUrl);
                json.put("UserId", UserId);
                Log.e("json", "" + json);
                // If building the JSON throws, result stays empty and onPostExecute receives an
                // empty string.
                result = WebResponse.getAddCar(context, json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialogs.Dismiss();
            // The response passes two gates: utils.MsgToast on the raw text, then utils.CodeToast
            // on its parsed code field. A JSON parse error leaves the screen open.
            if (utils.MsgToast(result)) {
                try {
                    JSONObject js = new JSONObject(result);
                    int code = js.getInt("code");
                    if (utils.CodeToast(code)) {
                        // On success this screen and W_AddCarsActivity.instance both close, and
                        // result code 7 is set.
                        setResult(7);
                        finish();
                        W_AddCarsActivity.instance.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //图片上传
    class SendImageTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String s = "";
            try {
                s = UploadUtil.saveFile(imagebitmap, RequestURL);
                Log.e("图片", "" + s);
            } catch (Exception e) {
                s = "";
            }
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            // Closes the progress dialog opened in onActivityResult before the response is
            // checked.
            dialogs.Dismiss();
            if (utils.MsgToast(result)) {
                try {
                    JSONObject js = new JSONObject(result);
                    int code = js.getInt("code");
                    if (utils.CodeToast(code)) {
                        // The returned path is prefixed with WebResponse.url(), the same base used
                        // for RequestURL. Setting ImageUrl is what lets the commit button proceed,
                        // and the preview only changes on this success path.
                        ImageUrl = WebResponse.url() + js.getString("ImageUrl");
                        photo.setImageBitmap(imagebitmap);
                        Log.e("ImageUrl", ImageUrl);
                    }
                } catch (Exception e) {

                }
            }
        }

    }

}
