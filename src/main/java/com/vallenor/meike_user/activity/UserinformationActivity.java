/*
 * Shows and edits the profile of the user given by the UserId extra. On start it shows a progress
 * dialog and runs AccountInfo, which posts that id to WebResponse.AccountInfo and fills the
 * nickname, avatar, masked phone, birthday and sex views from the parsed UserInfo. Rows open other
 * screens or pickers, and the nickname and phone screens report back through onActivityResult with
 * request codes 5 and 6. A new avatar goes from camera or album to ClipImageActivity;
 * SendImageTask then uploads the cropped bitmap and passes the returned ImageUrl to ImageTask,
 * which saves it as the avatar. MESSAGE_CHANGE records whether any of these edits succeeded, and
 * leaving the screen then calls setbackmessage.
 */
package com.vallenor.meike_user.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.bean.UserInfo;
import com.vallenor.meike_user.clipimage.ClipImageActivity;
import com.vallenor.meike_user.http.HttpJson;
import com.vallenor.meike_user.http.WebResponse;
import com.vallenor.meike_user.utils.ImageLoader;
import com.vallenor.meike_user.utils.MyDialogs;
import com.vallenor.meike_user.utils.ShowBirthDayPicker;
import com.vallenor.meike_user.utils.ShowSexPicker;
import com.vallenor.meike_user.utils.ToastUtil;
import com.vallenor.meike_user.utils.UploadImageWindow;
import com.vallenor.meike_user.utils.UploadUtil;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SdCardPath")
@SuppressWarnings("deprecation")
public class UserinformationActivity extends Activity implements View.OnClickListener {
	/**
	 * finishintent is the result Intent built by setbackmessage; intent is reused for each screen
	 * started from onClick.
	 */
	private Intent finishintent,intent;
	private ImageView mBack,headimage;	
	private RelativeLayout namerel,head,address_rel,birthday_rel ,sex_rel
	,phone_rel,parentview;//修改手机号
	private TextView nickname,sex,phone,birthday,telModify;
	/**
	 * Recreated on each tap of the avatar row; the takephoto and photoalbum listeners call dismiss
	 * on it, so they rely on it having been shown first.
	 */
	private UploadImageWindow window;
	private Context context;
	
	private ToastUtil utils;
	private MyDialogs dialog;
	private ImageLoader loader;
	private ShowBirthDayPicker showBirthDayPicker;
	private ShowSexPicker showSexPicker;
	/**
	 * Starts empty so the phone and nickname rows can be tapped before AccountInfo finishes;
	 * AccountInfo replaces it after a success code.
	 */
	private UserInfo userinfo = new UserInfo();			
	
	/**
	 * Camera output file name inside the external storage root; the CAMERA_WITH_DATA case later
	 * crops from that same path.
	 */
	public final static String TMP_PATH = "mk_user.jpg";
	/**
	 * Request codes matched in onActivityResult; the phone screen uses the literal 6 rather than a
	 * constant.
	 */
	private final int START_ALBUM_REQUESTCODE = 1;
	private final int CAMERA_WITH_DATA = 2;
	private final int CROP_RESULT_CODE = 3;
	private final int NAME_STATU = 5;
	private String UserId;
	/**
	 * Set true once a nickname, phone or avatar change is accepted; back navigation then calls
	 * setbackmessage.
	 */
	private boolean MESSAGE_CHANGE = false;
	/**
	 * Cropped bitmap that SendImageTask uploads and ImageTask shows once the avatar change
	 * succeeds.
	 */
	private Bitmap imagebitmap;
	/**
	 * Upload endpoint, built from WebResponse.url() when the activity object is constructed.
	 */
	private final String RequestURL=WebResponse.url()+"/CustomerClientApi/Upload/UploadImage";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinformation);
        UserId = getIntent().getStringExtra("UserId");
		
		mBack = (ImageView)findViewById(R.id.back);					
		context=this;
		utils=new ToastUtil(context);
		showBirthDayPicker=new ShowBirthDayPicker(context);
		namerel = (RelativeLayout)findViewById(R.id.nicknamerel);
		head = (RelativeLayout)findViewById(R.id.headrel);
		address_rel = (RelativeLayout)findViewById(R.id.userinfo_address_rel);	
		birthday_rel = (RelativeLayout)findViewById(R.id.info_birthday_rel);	
		sex_rel = (RelativeLayout)findViewById(R.id.info_sex_rel);	
		phone_rel = (RelativeLayout)findViewById(R.id.phone_rel);	       	
		headimage = (ImageView)findViewById(R.id.headimage);	        		
		nickname = (TextView)findViewById(R.id.nicknametext);	
		parentview = (RelativeLayout)findViewById(R.id.parentview);
		phone = (TextView)findViewById(R.id.phone);
		birthday = (TextView)findViewById(R.id.birthday);
		sex = (TextView)findViewById(R.id.sex);
		telModify = (TextView)findViewById(R.id.text123);
		
		mBack.setOnClickListener(this);
		namerel.setOnClickListener(this);
		head.setOnClickListener(this);
		headimage.setOnClickListener(this);	
		dialog = new MyDialogs(context, "正在上传照片");
		initListener();
		address_rel.setOnClickListener(this);	
		birthday_rel.setOnClickListener(this);
		phone_rel.setOnClickListener(this);
		sex_rel.setOnClickListener(this);
		loader = new ImageLoader(context);
		// The dialog stays up until AccountInfo.onPostExecute dismisses it.
		dialog.Show();
		new AccountInfo().execute();
	}
	private View.OnClickListener takephoto,photoalbum;
	/**
	 * Builds the two popup-button listeners once; onClick attaches them to each new
	 * UploadImageWindow, and each closes the popup before launching the camera or the album.
	 */
	private void initListener(){
		takephoto = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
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
		} ; 
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results from any started screen end here, so none of the cases below
		// runs.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case START_ALBUM_REQUESTCODE:			
			if (data != null) {
				Uri uri = data.getData();
				// A URI with an authority is treated as a content URI and resolved through
				// MediaStore's DATA column; without one, the URI's own path is used as the file
				// path.
				if(!TextUtils.isEmpty(uri.getAuthority())){
					Cursor cursor = getContentResolver().query(uri,new String[] { MediaStore.Images.Media.DATA }, null, null, null);
					if (null == cursor) {
						Toast.makeText(context, "图片没找到", Toast.LENGTH_SHORT).show();
						return;
					}
					// The path is null when the cursor has no rows or lacks the DATA column, and
					// both cases show the not-found toast.
					String path = cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Images.Media.DATA) >= 0
							? cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)) : null;
					cursor.close();
					if (null == path) {
						Toast.makeText(context, "图片没找到", Toast.LENGTH_SHORT).show();
						return;
					}
					startCropImageActivity(path);
				}else{
					String path=uri.getPath();
					startCropImageActivity(path);
				}
			} else {
				Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
			}
			break;
		case CAMERA_WITH_DATA:
			// startCapture told the camera to write to this file, so the result Intent is not
			// read.
			String path = Environment.getExternalStorageDirectory() + "/" + TMP_PATH;
			startCropImageActivity(path);
			break;
		case CROP_RESULT_CODE:
			if(data!=null){
				String crop_path=data.getStringExtra("crop_image");
				// decodeFile returns null for a path it cannot decode.
				imagebitmap = BitmapFactory.decodeFile(crop_path);
			}
			// The upload starts only when a bitmap is held; SendImageTask or ImageTask dismisses
			// the dialog shown here.
			if (imagebitmap != null) {
				dialog.Show();
				new SendImageTask().execute();					
			}
			break;
		case NAME_STATU:
			MESSAGE_CHANGE = true;
			userinfo.setNickname(data.getStringExtra("Nickname"));
			nickname.setText(userinfo.getNickname());
			setbackmessage();	
			break;
		case 6:
			MESSAGE_CHANGE = true;
			String TelNum = data.getStringExtra("TelNum");
			// Masks the middle digits: for 13812345678, substring(0, 3) gives 138 and substring(11
			// - 4, 11) gives 5678, so 138****5678 is shown while the full number is stored in
			// userinfo.
			String tel = TelNum.substring(0, 3)+"****"+ TelNum.substring(TelNum.length() - (TelNum.length()-7), TelNum.length());
			phone.setText(tel);
			userinfo.setUserTel(TelNum);
			setbackmessage();
			break;
		default:
			break;
		}
	}	
	/**
	 * 自定义点击监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// A result for the caller is recorded only when an edit was made; finish runs either
			// way.
			if(MESSAGE_CHANGE){
				setbackmessage();
			}
			finish();
			break;
		case R.id.headrel:
			// A new popup is built on each tap and kept in window so its button listeners can
			// dismiss it.
			window = new UploadImageWindow(context,null);
			window.takePhoto(takephoto);
			window.photoalbum(photoalbum);
            window.showAtLocation(parentview,
                    Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
			break;
		case R.id.phone_rel:
			intent=new Intent(this, W_Modify_TelActivity.class);
			// The current number is passed only when it is non-empty, so the edit screen gets no
			// TelNum extra before the profile has loaded or when none is set.
			if (userinfo.getUserTel() != null 
					&& !userinfo.getUserTel().equals("")) 
				intent.putExtra("TelNum", userinfo.getUserTel());			
			startActivityForResult(intent, 6);
			break;
		case R.id.nicknamerel:
			intent=new Intent(this, NicknameActivity.class);
			if (userinfo.getNickname() != null 
			&& !userinfo.getNickname().equals("")) 
				intent.putExtra("Nickname", userinfo.getNickname());			
			startActivityForResult(intent, NAME_STATU);
			break;		
		case R.id.info_birthday_rel:
			// The picker gets UserId along with the current birthday and writes its choice into
			// the birthday view.
			showBirthDayPicker.selectDateDialog(birthday, userinfo.getBirthday(), UserId);
			break;
		case R.id.info_sex_rel:
			showSexPicker=new ShowSexPicker(context, UserId);
			showSexPicker.showSexPicker(sex);
			break;
		case R.id.userinfo_address_rel:
			intent=new Intent(this, W_AddressActivity.class);
			startActivity(intent);
			break;
		}
	}	
	/**
	 * Returns the URI's path for a file: scheme, and otherwise the second column of the first row
	 * of a content query; if FileNotFoundException is caught, url stays null.
	 */
	public String getFilePath(Uri mUri) {
		String url = null;
		try {
			url = (mUri.getScheme().equals("file")) ? mUri.getPath()
					: getFilePathByUri(mUri);
		} catch (FileNotFoundException e) {
		}
		return url;
	}

	private String getFilePathByUri(Uri mUri) throws FileNotFoundException {
		String filePath = null;
		Cursor cursor = getContentResolver().query(mUri, null, null, null,
				null);
		cursor.moveToFirst();
		// Column index 1 of the provider's full projection is read, so the result depends on that
		// provider's column order.
		filePath = cursor.getString(1);
		return filePath;
	}
	private void startCapture() {
		Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera save the full image to this file instead of returning a
		// thumbnail in the result.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), TMP_PATH)));
		startActivityForResult(intent, CAMERA_WITH_DATA);
	}
	private void startCropImageActivity(String path) {
		Intent intent = new Intent(this,ClipImageActivity.class);
		intent.putExtra("path", path);
		startActivityForResult(intent, CROP_RESULT_CODE);
	}
	private void startAlbum() {
		try {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setType("image/*");
			startActivityForResult(intent, START_ALBUM_REQUESTCODE);
		}catch (ActivityNotFoundException e) {
			e.printStackTrace();
			try {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
				startActivityForResult(intent, START_ALBUM_REQUESTCODE);
			} catch (Exception e2) {
				e.printStackTrace();
			}
		}
	}
	private void setbackmessage(){
		finishintent=new Intent();
		// Sets RESULT_CANCELED with an empty Intent; the caller receives it when this activity
		// finishes.
		setResult(RESULT_CANCELED, finishintent);
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is handled, so a held key that repeats does not call
        // finish again; it acts like the back row.
        if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
        	if(MESSAGE_CHANGE){
				setbackmessage();
			}
			finish();
			return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	/**
	 * Second step of an avatar change: sends the uploaded image URL with UserId to
	 * WebResponse.ChangeAvatar and, after a success code, shows the cropped bitmap in the header.
	 */
	class ImageTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			String image = params[0];

			String result = WebResponse.ChangeAvatar(UserId, image, context);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissed first so the dialog closes for success and failure replies alike.
			dialog.Dismiss();
			if(utils.MsgToast(result)){
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					if(utils.CodeToast(code)){
						MESSAGE_CHANGE = true;
						setbackmessage();
						headimage.setImageBitmap(imagebitmap);
					}
				} catch (Exception e) {
				}
			}
		}
		
	}
	/**
	 * First step of an avatar change: posts imagebitmap to RequestURL; any exception leaves the
	 * result empty, and that empty string is what MsgToast receives.
	 */
	class SendImageTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			String result="";
			try {
				result = UploadUtil.saveFile(imagebitmap,RequestURL);				
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if(utils.MsgToast(result)){
				try {
					JSONObject js=new JSONObject(result);
					int code=js.getInt("code");
					if(utils.CodeToast(code)){
						String ImageUrl=js.getString("ImageUrl");
						// ImageTask starts only on a success code and then dismisses the dialog;
						// any other reply dismisses it here.
						new ImageTask().execute(ImageUrl);
						return;
					}
				} catch (Exception e) {
				}
			}
			dialog.Dismiss();
		}		
	}
	// 获取用户信息
    @SuppressLint("StringFormatInvalid")
    private class AccountInfo extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String result = "";
            JSONObject json = new JSONObject();
            try {
                json.put("UserId", UserId);
                result = WebResponse.AccountInfo(json, context);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @SuppressLint("StringFormatInvalid")
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.Dismiss();
            if (utils.MsgToast(result)) {
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    if (utils.CodeToast(code)) {
                        userinfo=new UserInfo();
                        // A fresh UserInfo is filled from the reply, so values from an earlier
                        // load are not carried over.
                        userinfo = HttpJson.AccountInfo(result, userinfo);

                        nickname.setText(userinfo.getNickname());
                        loader.DisplayImage(userinfo.getUserAvatar(),
                                headimage, false);
                        String tel = userinfo.getUserTel();
                        if(userinfo.getIsModifyPhone().equals("1")){
							telModify.setText("（已修改）");
							telModify.setVisibility(View.VISIBLE);
						}
                        // A null number or one shorter than 7 characters is shown unmasked; longer
                        // ones keep the first 3 characters and everything from index 7, so
                        // 13812345678 becomes 138****5678.
                        String splitStr = tel == null || tel.length() < 7 ? tel : tel.substring(0, 3)+"****"+ tel.substring(tel.length() - (tel.length()-7), tel.length());
						phone.setText(splitStr);				                        
                        birthday.setText(userinfo.getBirthday());
                        // Values other than 0, 1 and 2 leave the sex view unchanged.
                        switch (userinfo.getSex()) {
						case 0:
							sex.setText("女");
							break;
						case 1:
							sex.setText("男");
							break;
						case 2:
							sex.setText("保密");
							break;
						}
                       
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
