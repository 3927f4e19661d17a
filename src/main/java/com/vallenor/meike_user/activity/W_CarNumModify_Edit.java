/*
 * Lets the user enter a new vehicle plate number on custom on-screen keyboards and attach a
 * licence photo before submitting the change. The plate field takes no system input: tapping it
 * clears the text and shows the first of three KeyboardViews, and one shared key listener appends
 * or deletes characters and swaps the visible keyboard by the current length. The photo flow runs
 * from camera or gallery to ClipImageActivity for cropping, then SendImageTask uploads the bitmap
 * and stores the returned address in ImageUrl. Commit is refused until ImageUrl is set; confirming
 * the dialog runs GetEditCar, which posts the plate, the photo address and the car details passed
 * in the launching Intent.
 */
package com.vallenor.meike_user.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

public class W_CarNumModify_Edit extends Activity {


    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to tell
     * album, camera and crop results apart.
     */
    private final int START_ALBUM_REQUESTCODE = 1;
    private final int CAMERA_WITH_DATA = 2;
    private final int CROP_RESULT_CODE = 3;
    /**
     * File name under external storage that the camera writes to; onActivityResult rebuilds the
     * same path with a literal, so both must stay in step.
     */
    public static final String TMP_PATH = "mk_user_car.jpg";

    private ImageView back, photo;
    private EditText carEdit;
    private LinearLayout parentview;
    private Context context;
    private Bitmap imagebitmap;
    private Button commit;
    private final int NAME_STATU = 5;
    /**
     * Set to true when a result with request code 5 or 6 comes back.
     */
    private boolean MESSAGE_CHANGE = false;//名字是否修改
    private ChatWindow chatWindow;
    private MyDialogs dialogs;
    private ImageLoader loader;
    private ToastUtil utils;
    private TextView oldT;
    private KeyboardView keyboardView, keyboardView2, keyboardView3;
    private Keyboard k1, k2, k3;
    private TextView text1, text2;
    private RelativeLayout rel;

    /**
     * Empty until an upload succeeds; the commit button checks it, and SendImageTask fills it with
     * the server base address prefixed to the returned path.
     */
    private String ImageUrl = "";
    private UploadImageWindow window;


    private View.OnClickListener takephoto, photoalbum;
    /**
     * Built once when the activity instance is created, from WebResponse.url() plus the upload
     * endpoint used by SendImageTask.
     */
    private final String RequestURL = WebResponse.url() + "/CustomerClientApi/Upload/UploadDriverlicense";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carnum_modify_edit);
        context = this;
        utils = new ToastUtil(context);
        back = (ImageView) findViewById(R.id.vip_advice_back);
        photo = (ImageView) findViewById(R.id.photo);
        commit = (Button) findViewById(R.id.commit);
        carEdit = (EditText) findViewById(R.id.newText);
        oldT = (TextView) findViewById(R.id.oldText);
        parentview = (LinearLayout) findViewById(R.id.parentview);
        text1 = (TextView) findViewById(R.id.text);
        text2 = (TextView) findViewById(R.id.new1);



        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The current plate is shown read-only, and the proposed plate is prefilled from the
        // launching Intent.
        oldT.setText(getIntent().getStringExtra("CarNo_old"));
        carEdit.setText(getIntent().getStringExtra("CarNo_new"));
        // TYPE_NULL stops the system keyboard from opening, so only the three KeyboardViews feed
        // characters into this field.
        carEdit.setInputType(InputType.TYPE_NULL);
        carEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Because the text is cleared first, size is 0 on every tap and entry always
                // restarts from the first keyboard.
                carEdit.setText("");
                final int  size =(carEdit.getText().toString().trim()).length();
                if (size==0) {

                    keyboardView.setVisibility(View.VISIBLE);
                    keyboardView2.setVisibility(View.GONE);
                    keyboardView3.setVisibility(View.GONE);
                } else if (size==1) {
                    keyboardView2.setVisibility(View.VISIBLE);
                    keyboardView.setVisibility(View.GONE);
                    keyboardView3.setVisibility(View.GONE);
                } else if(size<8){
                    keyboardView3.setVisibility(View.VISIBLE);
                    keyboardView2.setVisibility(View.GONE);
                    keyboardView.setVisibility(View.GONE);
                }else {
                    keyboardView3.setVisibility(View.GONE);
                    keyboardView2.setVisibility(View.GONE);
                    keyboardView.setVisibility(View.GONE);

                }
            }
        });

        // Must run before any tap on carEdit, since the click handler above touches the
        // keyboardView fields that initKey assigns.
        initKey();
        dialogs = new MyDialogs(context, "正在上传照片");

        // Must run before the photo tap, because takephoto and photoalbum are null until
        // initListener assigns them.
        initListener();

        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new window is built on each tap and kept in the field so the takephoto and
                // photoalbum listeners dismiss the one currently shown.
                window = new UploadImageWindow(context, null);
                window.takePhoto(takephoto);
                window.photoalbum(photoalbum);
                window.showAtLocation(parentview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            }
        });

        commit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ImageUrl.equals("")) {
                    Toast.makeText(context, "请上传行驶证照片", Toast.LENGTH_SHORT).show();
                } else {
                    showChatWindow();
                }

            }
        });


    }


    private void initListener() {
        // Both listeners close the chooser window before leaving for the camera or gallery.
        takephoto = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                // 拍照
                startCapture();
            }
        };
        photoalbum = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                // 启动相册
                startAlbum();
            }
        };
    }


    /**
     * 启动相机进行拍照
     */
    private void startCapture() {
        Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera save the full image to that file, which the
        // CAMERA_WITH_DATA branch of onActivityResult then crops.
        cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), TMP_PATH)));
        startActivityForResult(cameraintent, CAMERA_WITH_DATA);
    }


    /**
     * 裁剪图片
     */
    private void startCropImageActivity(String path) {

        // ClipImageActivity receives the source file under "path" and returns the cropped file
        // path under "crop_image", handled in the CROP_RESULT_CODE branch.
        Intent intent = new Intent(W_CarNumModify_Edit.this,
                ClipImageActivity.class);
        intent.putExtra("path", path);
        startActivityForResult(intent, CROP_RESULT_CODE);

    }

    /**
     * 从相册获取
     */
    private void startAlbum() {

        try {
            // 使用startActivityForResult来开启图库activity
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setType("image/*");

            // 启动activity
            // 在这里指定回调startActivityForResult的requestCode,
            startActivityForResult(intent, START_ALBUM_REQUESTCODE);

        } catch (ActivityNotFoundException e) {

            e.printStackTrace();
            try {
                Intent _intent = new Intent(Intent.ACTION_PICK, null);
                _intent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(_intent, START_ALBUM_REQUESTCODE);

            } catch (Exception ex) {

                e.printStackTrace();

            }
        }
    }


    /**
     * 初始化键盘
     */

    private void initKey() {

        // All three keyboards share one listener, and only one is shown at a time: k1 for the
        // first character, k2 for the second, k3 for the rest.
        keyboardView = (KeyboardView) this.findViewById(R.id.keyboard_view);

        //在XML文件中定义键盘布局keyboard
        k1 = new Keyboard(context, R.xml.qwerty);
        //加载键盘布局文件
        keyboardView.setKeyboard(k1);
//设置键盘为可用状态
        keyboardView.setEnabled(true);
//关闭按键提示，即按下某个键时不在键上方弹出提示
        keyboardView.setPreviewEnabled(false);
//设置keyboardView的监听器
        keyboardView.setOnKeyboardActionListener(listener);


        keyboardView2 = (KeyboardView) this.findViewById(R.id.keyboard_litter);

        //在XML文件中定义键盘布局keyboard
        k2 = new Keyboard(this, R.xml.latter);
        //加载键盘布局文件
        keyboardView2.setKeyboard(k2);
//设置键盘为可用状态
        keyboardView2.setEnabled(true);
//关闭按键提示，即按下某个键时不在键上方弹出提示
        keyboardView2.setPreviewEnabled(false);
//设置keyboardView的监听器
        keyboardView2.setOnKeyboardActionListener(listener);


        keyboardView3 = (KeyboardView) this.findViewById(R.id.keyboard_all);

        //在XML文件中定义键盘布局keyboard
        k3 = new Keyboard(context, R.xml.latter_number);
        //加载键盘布局文件
        keyboardView3.setKeyboard(k3);
//设置键盘为可用状态
        keyboardView3.setEnabled(true);
//关闭按键提示，即按下某个键时不在键上方弹出提示
        keyboardView3.setPreviewEnabled(false);
//设置keyboardView的监听器
        keyboardView3.setOnKeyboardActionListener(listener);
    }

    /**
     * 关闭keyboardView
     */
    private void closeView() {
        keyboardView.setVisibility(View.GONE);
        keyboardView2.setVisibility(View.GONE);
        keyboardView3.setVisibility(View.GONE);
    }

    /**
     * Each key press lands in onKey, which edits carEdit and then picks the visible keyboard from
     * the new trimmed length; the other callbacks do nothing.
     */
    private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onPress(int primaryCode) {

        }

        @Override
        public void onRelease(int primaryCode) {

        }

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
//若按下的键为关闭键，则隐藏所有键盘
            if (primaryCode== 885522){
                closeView();
            }else if( primaryCode== 885523){
//若按下的键为【删除】，则删除编辑框中内容
                String s = carEdit.getText().toString().trim();
                if (s.length() > 0) {
                    s = s.substring(0, s.length() - 1);
                    carEdit.setText(s);
                }
                final  int size =(carEdit.getText().toString().trim()).length();
                // After a delete, for example, going from 7 characters to 6 brings k3 back and
                // going from 1 to 0 shows k1 again; a length of 8 or more leaves visibility
                // unchanged.
                if (size<8){
                    if (size==0) {
                        keyboardView.setVisibility(View.VISIBLE);
                        keyboardView2.setVisibility(View.GONE);
                        keyboardView3.setVisibility(View.GONE);
                    } else if (size==1) {
                        keyboardView2.setVisibility(View.VISIBLE);
                        keyboardView.setVisibility(View.GONE);
                        keyboardView3.setVisibility(View.GONE);
                    } else {
                        keyboardView3.setVisibility(View.VISIBLE);
                        keyboardView2.setVisibility(View.GONE);
                        keyboardView.setVisibility(View.GONE);
                    }
                }

            }else {
//若输入的不是【删除】也不是【关闭】，则应该是文本内容，直接在后面添加即可
                carEdit.setText((carEdit.getText().toString()).trim() + Character.toString((char) primaryCode));
                // The length here is at least 1 after an append, so the size 0 branch is not
                // reached from this path.
                final int  size =(carEdit.getText().toString().trim()).length();
                if (size==0){
                    keyboardView.setVisibility(View.VISIBLE);
                    keyboardView2.setVisibility(View.GONE);
                    keyboardView3.setVisibility(View.GONE);
                }else if (size==1){
                    keyboardView2.setVisibility(View.VISIBLE);
                    keyboardView.setVisibility(View.GONE);
                    keyboardView3.setVisibility(View.GONE);
                }else if (size<8){
                    // Typing the seventh character hides all keyboards, so entry stops at 7;
                    // tapping the field again clears it and starts over.
                    if (size==7){
                        keyboardView3.setVisibility(View.GONE);
                        keyboardView2.setVisibility(View.GONE);
                        keyboardView.setVisibility(View.GONE);
                    }else {
                        keyboardView3.setVisibility(View.VISIBLE);
                        keyboardView2.setVisibility(View.GONE);
                        keyboardView.setVisibility(View.GONE);
                    }

                }
                else {
                    keyboardView3.setVisibility(View.GONE);
                    keyboardView2.setVisibility(View.GONE);
                    keyboardView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onText(CharSequence text) {

        }

        @Override
        public void swipeLeft() {

        }

        @Override
        public void swipeRight() {

        }

        @Override
        public void swipeDown() {

        }

        @Override
        public void swipeUp() {

        }
    };

    /**
     * For "file" URIs the path is taken directly; others go through a content query, and a
     * FileNotFoundException leaves the result null.
     */
    public String getFilePath(Uri mUri) {
        String mImagePath = null;
        try {
            if (mUri.getScheme().equals("file"))
                mImagePath = mUri.getPath();
            else
                mImagePath = getFilePathByUri(mUri);
        } catch (FileNotFoundException e) {
        }
        return mImagePath;
    }

    private String getFilePathByUri(Uri mUri) throws FileNotFoundException {
        String path = null;
        // Takes column index 1 of the first row returned for the URI.
        Cursor cursor = getContentResolver().query(mUri, null, null, null, null);
        cursor.moveToFirst();
        path = cursor.getString(1);
        return path;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled pick, are ignored for every request
        // code.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {

                case START_ALBUM_REQUESTCODE:// 相册获取
                    if (data != null) {
                        // decode bitmap
                        Uri originalUri = data.getData();
                        // A URI with an authority comes from a content provider, so its file path
                        // is read from the DATA column; one without an authority is used as a
                        // plain file path.
                        if (!TextUtils.isEmpty(originalUri.getAuthority())) {
                            Cursor cursor = getContentResolver().query(
                                    originalUri,
                                    new String[]{MediaStore.Images.Media.DATA},
                                    null, null, null);
                            if (cursor == null) {
                                Toast.makeText(context, "图片没找到", Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                cursor.moveToFirst();
                                // Only the first row is read, and the cursor is closed before the
                                // crop activity starts.
                                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                                cursor.close();
                                // 裁剪图片
                                startCropImageActivity(path);

                            }
                        } else {
                            String path = originalUri.getPath();
                            // 裁剪图片
                            startCropImageActivity(path);

                        }
                    } else {
                        Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case CAMERA_WITH_DATA:// 调用相机拍照
                    // Same file the camera was told to write in startCapture, built from the
                    // external storage root plus the file name.
                    String path = Environment.getExternalStorageDirectory() + "/mk_user_car.jpg";
                    // 裁剪图片
                    startCropImageActivity(path);
                    break;
                case CROP_RESULT_CODE:
                    if (data != null) {
                        // Reuses the path variable declared in the camera case, since all cases
                        // share one switch scope.
                        path = data.getStringExtra("crop_image");
                        // When data is null, imagebitmap keeps any value from an earlier crop, and
                        // that bitmap is the one uploaded below.
                        imagebitmap = BitmapFactory.decodeFile(path);
                    }
                    if (imagebitmap != null) {
                        // The progress dialog is dismissed in SendImageTask.onPostExecute once the
                        // upload returns.
                        dialogs.Show();
                        new SendImageTask().execute();
                    }

                    break;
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
     * Asks for confirmation before submitting; only the confirm button starts GetEditCar.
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
                // The progress dialog shown here is closed in GetEditCar.onPostExecute.
                dialogs.Show();
                new GetEditCar().execute();
            }
        }, R.string.dialog_btn_confirm);

        builder.setMessage("确认提交审核？");
        chatWindow = builder.create();
        chatWindow.show();
    }


    /**
     * Sends the edited car record to the server off the main thread and closes the edit screens on
     * a success code.
     */
    private class GetEditCar extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            JSONObject json = new JSONObject();
            try {
                // Everything except the licence address and plate comes from the launching
                // Intent's extras, so a missing extra is sent as null.
                json.put("CustomerCarId", getIntent().getStringExtra("CustomerCarId"));
                json.put("CarBrandId", getIntent().getStringExtra("CarBrandId"));
                json.put("CarTypeId", getIntent().getStringExtra("CarTypeId"));
                json.put("EngineNumber", getIntent().getStringExtra("EngineNumber"));
                json.put("LicenceUrl", ImageUrl);
                json.put("CarColor", getIntent().getStringExtra("CarColor"));
                // The plate is read at send time, so it reflects whatever the keyboards left in
                // the field.
                json.put("CarNo", carEdit.getText().toString().trim());

                // Logs the full request body before sending.
                Log.e("json1111", "" + json);
                result = WebResponse.getEditCar(context, json);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialogs.Dismiss();
            // The reply is parsed only when utils.MsgToast accepts it, and the screens close only
            // when utils.CodeToast accepts the returned code.
            if (utils.MsgToast(result)) {
                Log.e("****编辑车辆信息****", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // On success this screen closes, and so does the activity held in
                    // W_ModifyCarsActivity.instance.
                    if (utils.CodeToast(code)) {
                        finish();
                        W_ModifyCarsActivity.instance.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Uploads the cropped bitmap to RequestURL and, on success, records its address and shows it
     * in the photo view.
     */
    class SendImageTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            try {
                // Any exception leaves result as the empty string, which is still passed to
                // utils.MsgToast in onPostExecute.
                result = UploadUtil.saveFile(imagebitmap, RequestURL);

            } catch (Exception e) {

            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            dialogs.Dismiss();

            if (utils.MsgToast(result)) {
                try {
                    JSONObject js = new JSONObject(result);
                    int code = js.getInt("code");
                    if (utils.CodeToast(code)) {
                        // The server returns a relative path under "ImageUrl"; the base address is
                        // prefixed to store an absolute one, which GetEditCar later sends as
                        // LicenceUrl.
                        ImageUrl = WebResponse.url() + js.getString("ImageUrl");
                        // The preview changes only after a successful upload, so the image shown
                        // matches the address in ImageUrl.
                        photo.setImageBitmap(imagebitmap);
                    }

                } catch (Exception e) {
                }
            }
        }
    }


}
