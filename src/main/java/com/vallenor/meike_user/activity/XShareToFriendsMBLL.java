/*
 * Opens the system share chooser with a fixed plain-text subject and a message containing a
 * download link.
 */
package com.vallenor.meike_user.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * 调用系统分享功能
 *
 */
public class XShareToFriendsMBLL {

    public static void shareForFriend(Context context, View view) {
        // 创建分享的Intent
        Intent intent = new Intent(Intent.ACTION_SEND);
        // 设置分享的内容
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "分享优行汽服");
        String content = "优行洗护......\n";
        content += "下载地址:http://www.download.example/app/down.html";
        intent.putExtra(Intent.EXTRA_TEXT, content);
        // 以新任务启动
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity Context start the chooser.
        context.startActivity(Intent.createChooser(intent, "分享 优行汽服 给好友"));
    }
}
