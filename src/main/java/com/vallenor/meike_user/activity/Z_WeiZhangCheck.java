/*
 * Shows a screen where the user can pick one plate string from a bottom wheel dialog and copy it
 * into an edit field, and can open a centred help dialog. onCreate sets the layout and calls
 * initview, which wires the three clickable views to onClick, and onClick routes by view id. Both
 * dialogs are stored in the one dialog field, so each dialog's buttons dismiss whichever dialog
 * was created last. The wheel's selection listener writes carData, and the picker's confirm button
 * copies carData into edit_selectCar.
 */
package com.vallenor.meike_user.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.utils.TosAdapterView;
import com.vallenor.meike_user.utils.TosGallery;
import com.vallenor.meike_user.utils.Utils;
import com.vallenor.meike_user.utils.WheelTextView;
import com.vallenor.meike_user.utils.WheelView1;

public class Z_WeiZhangCheck extends Activity implements OnClickListener{
	private ImageView back;
	private EditText edit_selectCar,edit_motorNum;
	private ImageView help,ok;
	private TextView selectCar,cancel,confirm;
	private Context context;
	private Dialog dialog;
	private View view,view_dialog;
	private String carsArray[] = new String[]{"陕A11111","陕A11111","陕A11111","陕A11111",
			"陕A11111","陕A11111","陕A11111"};
   /**
    * Starts at the first entry, the same row the picker selects when it opens, so confirming
    * without scrolling writes that entry.
    */
   private String carData=carsArray[0];
	private NumberAdapter carAdapter;
	private WheelView1 carsWheel=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weizhangcheck);
		// Kept so initDialogHelp can inflate its layout from a Context field.
		this.context=this;
		initview();
	}
	private void initview() {
		back=(ImageView) findViewById(R.id.back);
		help=(ImageView) findViewById(R.id.imag_addcars_explain1);
		selectCar=(TextView) findViewById(R.id.choseCars);
		edit_selectCar=(EditText) findViewById(R.id.edit_chosecar);
		edit_motorNum=(EditText) findViewById(R.id.edit_motorNum);
		
		back.setOnClickListener(this);
		help.setOnClickListener(this);
		selectCar.setOnClickListener(this);
	}
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.imag_addcars_explain1:
			 initDialogHelp();
			break;
		case R.id.choseCars:
			showCarsPicker();
			break;
  	  }
	}
	/**
	 * 弹出帮助说明的dialog
	 */

	private void initDialogHelp() {
			// Reassigns the shared dialog field, so the ok listener below dismisses this dialog as
			// long as no other dialog has been opened since.
			dialog = new Dialog(this,R.style.dialog);
			
			view=LayoutInflater.from(context).inflate(R.layout.dialog_help, null);
		
			dialog.setContentView(view);
			// Touching outside does not close the dialog; only the ok image does.
			dialog.setCanceledOnTouchOutside(false);
			
			ok= (ImageView) view.findViewById(R.id.confirm);
			
			ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				    dialog.dismiss();
				}
			});

		Window dialogWindow = dialog.getWindow();   
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dialog.show();
		}
	 private void showCarsPicker() {
		  // Overwrites the same dialog field the help dialog uses, so cancel and confirm here act
		  // on this picker.
		  dialog=new Dialog(this, R.style.dialog);
		  view_dialog=LayoutInflater.from(this).inflate(R.layout.wheel_coupon, null);
			dialog.setContentView(view_dialog);
			dialog.setCanceledOnTouchOutside(false);
			
			cancel=(TextView) view_dialog.findViewById(R.id.cancel);
			confirm=(TextView) view_dialog.findViewById(R.id.OK);
			carsWheel = (WheelView1) view_dialog.findViewById(R.id.wheel1);
			// Scrolling stops at the first and last rows instead of wrapping around.
			carsWheel.setScrollCycle(false);
			carAdapter = new NumberAdapter(carsArray);
			carsWheel.setAdapter(carAdapter);
			// Selects row 0 and enlarges its text to 25; the cast relies on NumberAdapter building
			// every row as a WheelTextView.
			carsWheel.setSelection(0, true);
			((WheelTextView) carsWheel.getSelectedView()).setTextSize(25f);
			// Rows other than the selection are drawn at half opacity.
			carsWheel.setUnselectedAlpha(0.5f);
		
			cancel.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				dialog.dismiss();
			}
		});
		confirm.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				
				// carData holds the last value the selection listener stored, or the initial first
				// entry.
				String text=carData;
				edit_selectCar.setText(text);
			}
		});
		carsWheel.setOnItemSelectedListener(new TosAdapterView.OnItemSelectedListener() {

			public void onItemSelected(TosAdapterView<?> parent,
					View view, int position, long id) {
				((WheelTextView) view).setTextSize(25f);
				// The view's tag is parsed as a child index among the wheel's attached children,
				// and the neighbours at tag-1 and tag+1 are shrunk to 20. For example, tag 0 with
				// 5 children shrinks only child 1, and tag 4 shrinks only child 3.
				int tag = Integer.parseInt(view.getTag().toString());
				int count = parent.getChildCount();
				if( tag < count - 1) {
					((WheelTextView) parent.getChildAt(tag + 1)).setTextSize(20f);
				}
				if( tag > 0) {
					((WheelTextView) parent.getChildAt(tag - 1)).setTextSize(20f);
				}
				// The stored text comes from the adapter position, not from the tag.
				carData = carsArray[position];
			}
			public void onNothingSelected(TosAdapterView<?> parent) {
				
			}
		});
		Window dialogWindow = dialog.getWindow();   
		// The picker sits at the bottom at full screen width, with height set by its content.
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.show();
	  
	 }
	 /**
	  * Builds each wheel row as a centred WheelTextView of fixed height over a String array.
	  */
	 private class NumberAdapter extends BaseAdapter {
			
			int mHeight = 40;
			String[] mData = null;
			
			public NumberAdapter (String[] data) {
				// Converts 40 dp to pixels once, so every row created later uses the same pixel
				// height.
				mHeight = Utils.dipToPx(Z_WeiZhangCheck.this, mHeight);
				mData = data;
			}

			public int getCount() {
				// A null array gives zero rows instead of throwing.
				return mData != null ? mData.length : 0;
			}

			public View getItem(int position) {
				// Builds a new row view rather than returning the string.
				return this.getView(position, null, null);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				WheelTextView tv = null;
				if( convertView == null) {
					convertView = new WheelTextView(Z_WeiZhangCheck.this);
					convertView.setLayoutParams(new TosGallery.LayoutParams(LayoutParams.MATCH_PARENT, mHeight));
					tv = (WheelTextView) convertView;
					tv.setGravity(Gravity.CENTER);
				} else {
					tv = (WheelTextView) convertView;
				}
				
				String text = mData[position];
				// Row 0 starts large to match the initial selection, and every other row starts at
				// 20.
				if(position==0){
					tv.setTextSize(25f);
				}else{
					tv.setTextSize(20f);
				}
				tv.setText(text);
				return convertView;
				
				
			}
		}
}
