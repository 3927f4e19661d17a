/*
 * Shows a list of images full screen, one at a time, taken from the serialized AfterWorkImg items
 * in the "after" extra and starting at the "currentPosition" extra. onCreate shows a loading
 * dialog and starts networkTask on a new thread, which turns every image URL into a Drawable in
 * list and then sends message 1 to handler. The handler runs on the main thread, builds one
 * indicator dot per loaded image, shows the starting image and marks its dot. After that, onTouch
 * turns horizontal swipes into previous or next image with wrap-around, sharing currentPosition,
 * list and tips with setImageBackground.
 */
package com.vallenor.meike_user.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import com.vallenor.meike_user.R;
import com.vallenor.meike_user.bean.AfterWorkImg;
import com.vallenor.meike_user.utils.MyDialogs;
import com.vallenor.meike_user.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片大图查看
 *
 */
public class AfterWorkImgActivity extends Activity implements
        ViewSwitcher.ViewFactory, View.OnTouchListener {
    private Intent intent;
    private List<AfterWorkImg> info;
    private ImageSwitcher mImageSwitcher;
    private LinearLayout linearLayout;
    private ImageView[] tips;
    private int currentPosition = 0;
    /**
     * Filled in the same order as info by networkTask, so index i here matches info item i and dot
     * tips[i].
     */
    List<Drawable> list = new ArrayList<Drawable>();
    private MyDialogs dialogs;
    /**
     * X coordinate of the last ACTION_DOWN, compared with the ACTION_UP position in onTouch.
     */
    private float downX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        /**
         * 接收数据
         */
        intent = getIntent();
        info = (List<AfterWorkImg>) intent.getSerializableExtra("after");
        // Clamps the requested start index to the last image: with 3 images and an extra of 7,
        // display starts at index 2.
        currentPosition = Math.min(intent.getIntExtra("currentPosition", 0), info.size() - 1);
        mImageSwitcher = (ImageSwitcher) this
                .findViewById(R.id.imageSwitcher1);
        mImageSwitcher.setFactory(this);
        mImageSwitcher.setOnTouchListener(this);
        linearLayout = (LinearLayout) findViewById(R.id.viewGroup);

        // The dialog stays up until handler receives message 1, which networkTask sends only after
        // it has fetched every image.
        dialogs=new MyDialogs(this, "加载中");
        dialogs.Show();
        new Thread(networkTask).start();
    }

    /**
     * Created as a field while the activity is constructed on the main thread, so handleMessage
     * runs there and may touch views that the background thread of networkTask must not.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    dialogs.Dismiss();
                    // Dots are sized by list rather than info, so there is one dot per drawable
                    // that was added.
                    tips = new ImageView[list.size()];
                    for (int i = 0; i < list.size(); i++) {
                        ImageView mImageView = new ImageView(
                                AfterWorkImgActivity.this);
                        tips[i] = mImageView;
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));
                        layoutParams.rightMargin = 3;
                        layoutParams.leftMargin = 3;
                        linearLayout.addView(mImageView, layoutParams);
                    }
                    mImageSwitcher.setImageDrawable(list.get(currentPosition));
                    setImageBackground(currentPosition);
                    break;
                default:
                    break;
            }
        }
    };
    // Loads all images in the background, then notifies the handler
    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < info.size(); i++) {
                list.add(Utils
                        .getDrawable(info.get(i).getImgUrl()));
            }
            handler.sendEmptyMessage(1);
        }
    };

    /**
     * Gives the dot at selectItems the selected drawable and every other dot the normal one, so
     * tips must already have been built by handler.
     */
    private void setImageBackground(int selectItems) {
        for (int i = 0; i < tips.length; i++) {
            if (i == selectItems) {
                tips[i].setBackgroundResource(R.drawable.icon_dot_select);
            } else {
                tips[i].setBackgroundResource(R.drawable.icon_dot_normal);
            }
        }
    }

    @Override
    public View makeView() {
        // ImageSwitcher calls this factory for the child views it alternates between; each one has
        // a black background and crops its image to fill the whole switcher.
        ImageView i = new ImageView(this);
        i.setBackgroundColor(0xff000000);
        i.setScaleType(ImageView.ScaleType.CENTER_CROP);
        i.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        return i;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                float lastX = event.getX();
                // num becomes the absolute horizontal distance of the gesture, e.g. down at 200
                // and up at 120 gives 80.
                float num = downX - lastX;
                if (num < 0) {
                    num = Math.abs(num);
                }
                // 抬起的时候的X坐标大于按下的时候就显示上一张图片
                if (lastX > downX && num > 5) {
                    if (currentPosition > 0) {
                        currentPosition--;
                    } else {
                        currentPosition = list.size() - 1;
                    }
                    mImageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
                            android.R.anim.fade_in));
                    mImageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
                            android.R.anim.fade_out));
                    mImageSwitcher.setImageDrawable(list.get(currentPosition));
                    setImageBackground(currentPosition);
                } else if (lastX < downX && num > 5) {
                    if (currentPosition < list.size() - 1) {
                        currentPosition++;
                    } else {
                        currentPosition = 0;
                    }
                    mImageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
                            android.R.anim.fade_in));
                    mImageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
                            android.R.anim.fade_out));
                    mImageSwitcher.setImageDrawable(list.get(currentPosition));
                    setImageBackground(currentPosition);
                }else{
                    finish();
                }
                break;

            default:
                break;
        }
        // Returning true consumes ACTION_DOWN so that the matching ACTION_UP is also delivered
        // here.
        return true;
    }
}
