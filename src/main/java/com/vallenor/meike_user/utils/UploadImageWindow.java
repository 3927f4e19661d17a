/*
 * Builds a popup for choosing where an upload image comes from. It inflates a layout with a close
 * item, a take-photo item and an album item. The popup fills the width over a translucent dark
 * background. It closes on the close item or on a tap above the panel. After construction, callers
 * attach their own handlers to the two photo items through takePhoto and photoalbum.
 */
package com.vallenor.meike_user.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vallenor.meike_user.R;

public class UploadImageWindow  extends PopupWindow {
    private TextView close;
    private View mMenuView;
    private TextView takephoto;
    private TextView photoalbum;
    private Context context;
    public UploadImageWindow(Context context, View.OnClickListener itemsOnClick){
        super(context);
        this.context=context;
        setView();
    }
    /**
     * Runs from the constructor. It must finish before takePhoto or photoalbum is called, because
     * their TextView fields stay null until it runs.
     */
    public void setView(){
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.uploadimagepopwindow, null);
        close = (TextView) mMenuView.findViewById(R.id.finish);
        takephoto = (TextView) mMenuView.findViewById(R.id.takephoto);
        photoalbum = (TextView) mMenuView.findViewById(R.id.cardphoto);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 销毁弹出框
                dismiss();
            }
        });
        //设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(LinearLayout.LayoutParams.FILL_PARENT);
        //设置弹出窗体的高
        this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //设置弹出窗体动画效果
        this.setAnimationStyle( R.style.mypopwindow_anim_style);
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            // Dismisses only on a finger-up whose y is less than popview's getTop(). For example,
            // with the panel top at 600, a tap at y 200 closes the window and a tap at 700 does
            // not. Returning true consumes every touch that reaches the root view.
            public boolean onTouch(View v, MotionEvent event) {

                int height = mMenuView.findViewById(R.id.popview).getTop();
                int y=(int) event.getY();
                if(event.getAction()==MotionEvent.ACTION_UP){
                    if(y<height){
                        dismiss();
                    }
                }
                return true;
            }
        });

    }
    /**
     * Setting a listener replaces any earlier one on the take-photo item.
     */
    public void takePhoto(View.OnClickListener listener){
        takephoto.setOnClickListener(listener);
    }
    public void photoalbum(View.OnClickListener listener){
        photoalbum.setOnClickListener(listener);
    }
}
