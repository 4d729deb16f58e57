package com.lanvotia.xxmz.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Created in the activity's field initializer, so it runs on the main thread. The weak reference
 * keeps a queued message from holding the activity alive.
 */
class MyHandler extends Handler {
    WeakReference mActivity;

    MyHandler(ShowPicture activity) {
        mActivity = new WeakReference(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        final ShowPicture picture = (ShowPicture) mActivity.get();
        final AlertDialog.Builder builder = new AlertDialog.Builder(
                picture);
        // Every dialog shares this button, which returns to CameraMain with the original imageInfo
        // and closes this screen.
        builder.setPositiveButton("确认",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.putExtra("img_info", picture.imageInfo);
                        intent.setClass(picture, CameraMain.class);
                        picture.startActivity(intent);
                        dialog.dismiss();
                        picture.finish();
                    }
                });
        switch (msg.what) {
            case 1:// 没联网
                if (picture.dialog2 != null && picture.dialog2.isShowing())
                    picture.dialog2.dismiss();
                builder.setMessage("Sorry! " + "网络不稳定,请检查网络设置!");
                AlertDialog dialog = builder.create();
                dialog.show();
                break;

            case 2:// 成功
                System.out.println("!!!!!!!!!!Showpicture: light="
                        + picture.light.getBrightness());
                if (picture.dialog2 != null && picture.dialog2.isShowing())
                    picture.dialog2.dismiss();
                // Any header other than "success" means the photo was rejected, even though the
                // downloads completed. Without an earlier press, the next button later finds
                // allDone true and moves on.
                if (picture.header.equals("success")) {
                    if (picture.buttonPress)
                        picture.goNextActivity();
                } else {
                    builder.setMessage("Sorry! " + "图片不合格，请您在光线适宜的环境中，取下眼镜，正脸拍摄");
                    AlertDialog dialog2 = builder.create();
                    dialog2.show();
                }
                break;
            case 4:// 化妆失败消息
                if (picture.dialog2 != null && picture.dialog2.isShowing())
                    picture.dialog2.dismiss();
                builder.setMessage("Sorry!" + "化妆失败了，请稍后再试试吧~");
                AlertDialog dialog4 = builder.create();
                dialog4.show();
                // Cleared so a later press on next cannot continue with incomplete results.
                picture.allDone = false;
                break;
            case 5:// 光照消息
                if (picture.dialog2 != null && picture.dialog2.isShowing())
                    picture.dialog2.dismiss();
                // Brightness 0 means no face was found. Exactly 60 or 200 matches no branch here,
                // so no dialog appears.
                if (picture.light.getBrightness() == 0) {
                    builder.setMessage("未检测到人脸");
                    builder.create().show();
                } else if (picture.light.getBrightness() < 60) {
                    builder.setMessage("啊哦，光线太暗了~");
                    builder.create().show();
                } else if (picture.light.getBrightness() > 200) {
                    builder.setMessage("过度的照明，找个光线柔和的地方吧……");
                    builder.create().show();
                }
                break;
            default:
                break;

        }
    }
}
