/*
 * Shows the photo passed in the "img_info" bundle over a randomly chosen background, then runs one
 * worker thread that checks its brightness, uploads a reduced copy and downloads the resulting
 * eyebrow images to external storage. The worker reports its outcome to MyHandler on the UI thread
 * as a message code: 1 no network, 2 success, 4 failure, 5 bad brightness. down_Done can also send
 * 3, which falls to the switch's default branch. The flags stop, allDone and buttonPress link the
 * worker, the two buttons and the handler. goNextActivity forwards values the worker fills in, so
 * it is reached only after allDone or a success message.
 */
package com.lanvotia.xxmz.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lanvotia.xxmz.R;
import com.lanvotia.xxmz.cameratest.BrightnessMeter;
import com.lanvotia.xxmz.cameratest.EyebrowApi;
import com.lanvotia.xxmz.cameratest.ImageHelper;
import com.lanvotia.xxmz.meizhuangdaren.DialogHelper;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class ShowPicture extends Activity {
    /**
     * Starts as the decoded, possibly rotated photo; the worker later reassigns it to the
     * downloaded result image, which save_pic recycles once written.
     */
    Bitmap bitmap;
    /**
     * Created while the activity is constructed on the main thread, so the worker's messages are
     * handled on the main looper.
     */
    Handler handler = new MyHandler(this);
    /**
     * Three download URLs in fixed order: head line, tail line, outline; the worker's download
     * loop maps index i-1 to file names "1", "2" and "eyebrow_outline0".
     */
    String[] Subline = new String[3];
    Bundle imageInfo;
    /**
     * Written by both the worker and the UI thread: allDone is set only after all three line
     * images are saved, and is cleared again by a failure or the back button.
     */
    Boolean allDone = false;
    Boolean stop = false;
    Boolean lightOK = true;
    Boolean buttonPress = false;
    String recommended;
    String sessionID;
    String header;
    String first_recommend;
    String externalLink;
    String local_path;
    String sex;
    String upload_reply;
    /**
     * Nine values in the order scoreAfter, faceType, faceFeature, canthusType, eyeType,
     * browHeight, browThickness, browAngle, browDistance, forwarded as one array under
     * "eyeBrow_msg".
     */
    String[] eyeBrow_msg = new String[9];
    BrightnessMeter light;
    Dialog loadingDialog;
    private Thread thread;
    /**
     * Five backgrounds, so any index from nextInt(5), 0 through 4, is valid.
     */
    private List background = new ArrayList<Integer>(
            Arrays.asList(R.drawable.showpic_bg1, R.drawable.showpic_bg2,
                    R.drawable.showpic_bg3, R.drawable.showpic_bg4,
                    R.drawable.showpic_bg5));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Random rand = new Random();
        int num = rand.nextInt(5);
        System.out.println("!!!!!num=" + num);

        setContentView(R.layout.picture);
        View bgBackground = findViewById(R.id.BG);
        bgBackground.setBackgroundResource((Integer) background.get(num));

        Intent intent = getIntent();
        ImageView imageView = (ImageView) findViewById(R.id.pic);
        // The caller must supply "img_info"; without it the next line throws. The same bundle
        // object is later forwarded to CameraMain or the next activity.
        imageInfo = intent.getBundleExtra("img_info");
        local_path = imageInfo.getString("local_path");
        sex = imageInfo.getString("sex");
        bitmap = getPicture(local_path);
        // When a nonzero angle is reported, the rotated bitmap overwrites the file at local_path,
        // so the stored photo and the displayed one agree.
        int rotate = ImageHelper.readPictureDegree(local_path);
        System.out.println("!!!!!!!旋转角度  =" + rotate);
        if (rotate != 0) {
            System.out.println("进行旋转……保存处理");
            Bitmap btp = ImageHelper.rotateBitmap(ImageHelper.readPictureDegree(local_path), bitmap);
            ImageHelper.saveBitmap(btp, local_path);
            bitmap = btp;
        }
        imageView.setImageBitmap(bitmap);

        // Shown only if the user presses next before the worker finishes; each handler branch that
        // can follow dismisses it first.
        loadingDialog = DialogHelper.createLoadingDialog(this, "请稍后……");
        thread = new Thread() {
            @Override
            public void run() {
                // From here local_path names the small template file, not the photo; the bundle
                // still carries the photo's path under "local_path".
                local_path = Environment.getExternalStorageDirectory().getPath()
                        + "/Xingxing/small_templete";
                ImageHelper.saveSmallBitmap(bitmap, local_path);

                light = new BrightnessMeter(ShowPicture.this, bitmap);
                System.out.println("light = " + light.getBrightness());//亮度检测

                // Accepts brightness strictly between 60 and 200: 61 passes, 60 and 200 fail. A
                // reading of 0 is sent to message 5, where the handler reports that no face was
                // found.
                if (light.getBrightness() > 60 && light.getBrightness() < 200
                        && light.getBrightness() != 0) {
                    System.out.println("lightOK =" + lightOK);

                    // The network is checked once, before any request; going offline later
                    // surfaces as an exception and message 4.
                    if (isOpenNetwork()) {
                        // Any exception in these stages, such as bad JSON, a missing key, a short
                        // string or a null download, ends the run in the catch below, which sends
                        // message 4.
                        try {
                            // Each stage re-checks stop, so the back button skips every stage not
                            // yet started; a stage already running still finishes.
                            if (!stop) {
                                upload_reply = EyebrowApi.uploadPicture(local_path, sex);
                                System.out
                                        .println("!!!!!!!!!ShowPicture: upload_reply="
                                                + upload_reply);
                                // The reply must parse to a JSON object; any other value fails the
                                // cast and goes to the catch.
                                JSONObject jsonObject = (JSONObject) new JSONTokener(
                                        upload_reply).nextValue();
                                header = jsonObject.getString("header");
                                recommended = jsonObject.getString("recommend");
                                sessionID = jsonObject.getString("sessionID");
                                externalLink = jsonObject
                                        .getString("externalLink");
                            }
                            if (!stop) {
                                // Drops the first two characters of each returned path and
                                // prefixes the fixed server base; the outline path below drops
                                // only one.
                                Subline[0] = EyebrowApi.getUrl("bheadURL",
                                        sessionID);
                                Subline[0] = "http://server.example/Mus-development"
                                        + Subline[0].substring(2);
                                Subline[1] = EyebrowApi.getUrl("btailURL",
                                        sessionID);
                                Subline[1] = "http://server.example/Mus-development"
                                        + Subline[1].substring(2);
                            }
                            if (!stop) {
                                String outline_msg;// 描出眉形的json参数
                                // Any sex other than "woman", null included, takes the man
                                // parameters here.
                                if ("woman".equals(sex)) {// 女
                                    // 切割recommend字符串
                                    first_recommend = recommended.substring(0, 4);
                                    outline_msg = EyebrowApi.fetchEyebrowResult(
                                            first_recommend, "M", "0.7",
                                            "brown1", sessionID);
                                } else {// 男
                                    Log.e("sex", "man");
                                    // 切割recommend字符串
                                    first_recommend = recommended.substring(0, 5);
                                    outline_msg = EyebrowApi.fetchEyebrowResult(
                                            first_recommend, "M", "0.7",
                                            "black", sessionID);
                                }
                                JSONObject jsonObject_eyebrow = (JSONObject) new JSONTokener(
                                        outline_msg).nextValue();
                                Subline[2] = jsonObject_eyebrow
                                        .getString("boutlineURL");
                                Subline[2] = "http://server.example/Mus-development"
                                        + Subline[2].substring(1);
                                eyeBrow_msg[0] = jsonObject_eyebrow
                                        .getString("scoreAfter");
                                eyeBrow_msg[1] = jsonObject_eyebrow
                                        .getString("faceType");
                                eyeBrow_msg[2] = jsonObject_eyebrow
                                        .getString("faceFeature");
                                eyeBrow_msg[3] = jsonObject_eyebrow
                                        .getString("canthusType");
                                eyeBrow_msg[4] = jsonObject_eyebrow
                                        .getString("eyeType");
                                eyeBrow_msg[5] = jsonObject_eyebrow
                                        .getString("browHeight");
                                eyeBrow_msg[6] = jsonObject_eyebrow
                                        .getString("browThickness");
                                eyeBrow_msg[7] = jsonObject_eyebrow
                                        .getString("browAngle");
                                eyeBrow_msg[8] = jsonObject_eyebrow
                                        .getString("browDistance");
                                String image_url = "http://server.example/Mus-development"
                                        + jsonObject_eyebrow.getString(
                                        "resultURL").substring(1);
                                // The full result image is saved as "eyebrow_fir"; save_pic
                                // recycles it, so the field no longer holds a drawable bitmap.
                                bitmap = down_Done(image_url);
                                save_pic(bitmap, "eyebrow_fir");
                            }
                            if (!stop) {
                                // i runs 1 to 3, so Subline[0] and Subline[1] are saved as "1" and
                                // "2" and Subline[2] as "eyebrow_outline0".
                                for (int i = 1; i <= 3; i++) {
                                    String image_url = "";
                                    if (1 == i)
                                        image_url = Subline[0];
                                    else if (2 == i)
                                        image_url = Subline[1];
                                    else if (3 == i)
                                        image_url = Subline[2];
                                    System.out.println("image_url=" + image_url);
                                    // This local shadows the field, so the downloads here leave
                                    // the field bitmap untouched.
                                    Bitmap bitmap = down_Done(image_url);
                                    if (i < 3)
                                        save_pic(bitmap, "" + i);
                                    else
                                        save_pic(bitmap, "eyebrow_outline0");
                                    bitmap.recycle();
                                }
                                allDone = true;
                            }
                            // Success is sent even when header is not "success"; the handler
                            // checks header and shows the rejection dialog.
                            if (!stop) {
                                Message message = handler.obtainMessage();
                                message.what = 2;
                                handler.sendMessage(message);
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            // 发送化妆失败消息
                            Message message = handler.obtainMessage();
                            message.what = 4;
                            handler.sendMessage(message);
                        }
                    } else {
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                } else {
                    // Records the failed check; the handler rereads the brightness itself to
                    // choose its message.
                    lightOK = false;
                    Message message = handler.obtainMessage();
                    message.what = 5;
                    handler.sendMessage(message);
                }
            }

        };
        thread.start();

        View back = findViewById(R.id.b1);
        back.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // stop makes the worker skip its remaining stages, and MyHandler drops its messages.
                stop = true;
                allDone = false;
                // Returns to CameraMain with the unchanged bundle so the camera screen can reuse
                // it.
                Intent intent = new Intent();
                intent.putExtra("img_info", imageInfo);
                intent.setClass(ShowPicture.this, CameraMain.class);
                startActivity(intent);
                finish();
                onDestroy();
            }
        });

        View next = findViewById(R.id.b2);
        next.setOnClickListener(new View.OnClickListener() {
            // buttonPress lets a later success message move on by itself. When offline nothing is
            // shown here, because the worker has already sent message 1.
            public void onClick(View view) {
                buttonPress = true;
                if (allDone) {
                    goNextActivity();
                } else if (isOpenNetwork()) {
                    loadingDialog.show();
                }
            }
        });
    }

    /**
     * Reads only the bounds first; a file over 1000 pixels in either dimension is decoded
     * subsampled toward 480 by 800, any other file is decoded at full size.
     */
    public Bitmap getPicture(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // decoded.
        BitmapFactory.decodeFile(path, opts);
        if (opts.outHeight > 1000 || opts.outWidth > 1000) {
            opts.inSampleSize = calculateInSampleSize(opts, 480, 800);
            opts.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
            return bitmap;
        } else {
            // A missing or undecodable file leaves bitmap null, which is returned to the caller.
            Bitmap bitmap = null;
            FileInputStream inputstream;
            try {
                inputstream = new FileInputStream(path);
                bitmap = BitmapFactory.decodeStream(inputstream);
                inputstream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }
    }

    /**
     * 通过该方法计算压缩图片所需要的inSampleSize
     * 根据需要的宽和高以及图片实际的宽和高计算inSampleSize
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        // reqWidth is compared with the width and reqHeight with the height. For a 3000 by 4000
        // image and 480 by 800 the ratios are 4000/800 = 5 and 3000/480 = 6, giving 5.
        final int width = options.outWidth;
        System.out.println("!!!!!!options.outHeight ="
                + options.outHeight + "options.outWidth=" + options.outWidth);
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {

            int heightRatio = 1;
            int widthRatio = 1;
            // 计算出实际宽高和目标宽高的比率
            try {
                // Integer division truncates: a 1200 by 900 image gives heightRatio 900/800 = 1
                // and widthRatio 1200/480 = 2, so the result is 1 and no subsampling happens.
                heightRatio = height / reqHeight;
                widthRatio = width / reqWidth;
                System.out.println("heightRatio=" + heightRatio
                        + "widthRatio" + widthRatio);
                if (heightRatio < widthRatio) {
                    inSampleSize = heightRatio;
                } else {
                    inSampleSize = widthRatio;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A zero reqWidth or reqHeight divides by zero and lands here, falling back to 2.
                inSampleSize = 2;
            }
            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 一定都会大于等于目标的宽和高。
        }
        return inSampleSize;
    }

    // 判断是否打开了网络
    final boolean isOpenNetwork() {
        // Returns false whenever there is no active network, and otherwise whether that network is
        // available.
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (connManager.getActiveNetworkInfo() != null) {
            return connManager.getActiveNetworkInfo().isAvailable();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // The worker reads bitmap and light until it ends, so while it runs they are left to it.
        boolean workerDone = !thread.isAlive();
        if (bitmap != null && workerDone)
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        if (thread != null) {
            // Interrupting only sets the thread's flag; the worker's stages watch stop, set below.
            thread.interrupt();
        }
        stop = true;
        if (workerDone)
            bitmap = null;
        // The worker may still send a message; MyHandler drops it once stop is set.
        handler.removeCallbacksAndMessages(null);
        imageInfo = null;
        if (workerDone)
            light = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Leaves the same way as the back button, but returns false so the key is not passed to
        // the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            stop = true;
            Intent intent = new Intent();
            intent.putExtra("img_info", imageInfo);
            intent.setClass(ShowPicture.this, CameraMain.class);
            startActivity(intent);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public String[] splitEyebrow(String firstRecommend) {
        // Splits into 4-character chunks and drops any remainder: a 10-character string gives two
        // chunks covering characters 0-3 and 4-7. A null string throws.
        int num = firstRecommend.length() / 4;
        System.out.println("num = " + num);
        String[] eyebrowArray = new String[num];
        // 切割特定个数字符串，每个字符串的长度为4
        for (int i = 0, j = 0; i < num; i++, j = j + 4) {
            eyebrowArray[i] = firstRecommend.substring(j, j + 4);
        }
        return eyebrowArray;
    }

    public String[] splitEyebrow_man(String firstRecommend) {
        // Same as splitEyebrow with 5-character chunks; a 12-character string gives two chunks and
        // drops the last two characters.
        int num = firstRecommend.length() / 5;
        System.out.println("num = " + num);
        String[] eyebrowArray = new String[num];
        // 切割特定个数字符串，每个字符串的长度为5
        for (int i = 0, j = 0; i < num; i++, j = j + 5) {
            eyebrowArray[i] = firstRecommend.substring(j, j + 5);
        }
        return eyebrowArray;
    }

    /**
     * 保存图片到本地
     */
    public void save_pic(Bitmap bmp, String pic_name) {
        // Files are written as PNG without an extension; PNG ignores the quality value of 100.
        // mkdir creates only the last directory level.
        String filePath = Environment.getExternalStorageDirectory().getPath()
                + "/DownLoadImage/" + pic_name;// 文件路径
        try {
            File dir = new File(Environment.getExternalStorageDirectory()
                    .getPath() + "/DownLoadImage/");
            if (!dir.exists())
                dir.mkdir();
            FileOutputStream out = new FileOutputStream(filePath);
            BufferedOutputStream bos = new BufferedOutputStream(out);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write ends the worker's stages, and its catch sends message 4.
            throw new IllegalStateException(e);
        }
        // bmp is recycled once written, so callers must not draw it afterwards. A null bmp throws
        // outside the IOException catch.
        bmp.recycle();
    }

    /**
     * Returns null when the response message is "Not Found" or an IOException occurs; a null
     * result makes save_pic throw, and the worker reports message 4.
     */
    public Bitmap down_Done(String image_url) {
        Bitmap bitmap = null;
        try {
            System.out
                    .println("ShowPicture 下载已经化妆完成的图片的路径：" + image_url);
            URL url = new URL(image_url);
            HttpURLConnection conn = (HttpURLConnection) url
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            // Chooses the branch by comparing the response's status text, not its numeric code.
            String returnData = conn.getResponseMessage();
            System.out.println("化妆完成之后的图片返回值：" + returnData);
            System.out.println("返回值等于Not Found?:"
                    + (returnData.equals("Not Found")));
            if (!(returnData.equals("Not Found"))) {
                InputStream is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
                conn.disconnect();
            } else {
                Message message = new Message();
                message.what = 3;// 文件下载中断消息
                handler.sendMessage(message);
                conn.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    // 进入下一个活动
    final void goNextActivity() {
        // Called from the next button once allDone is set, or from the success message after the
        // button was pressed; sex "man" picks the man screen, and anything else, null included,
        // picks the woman screen.
        Intent intent = new Intent();
        String[] eyebrow;
        if ("man".equals(sex)) {
            eyebrow = splitEyebrow_man(recommended);
            intent.setClass(ShowPicture.this, MeiZhuang_Man.class);
        } else {
            eyebrow = splitEyebrow(recommended);
            intent.setClass(ShowPicture.this, MeiZhuang_Woman.class);
        }
        // Writes into the bundle received from the intent, so the next screen also gets the
        // original "local_path" and "sex".
        imageInfo.putStringArray("recommend_eyebrow", eyebrow);
        imageInfo.putString("sessionID", sessionID);
        imageInfo.putStringArray("eyeBrow_msg", eyeBrow_msg);
        imageInfo.putString("externalLink", externalLink);
        intent.putExtra("img_info", imageInfo);
        startActivity(intent);
        finish();
    }

    /**
     * Holds the activity through a weak reference, so queued messages don't keep a finished
     * activity reachable; a cleared reference or a set stop flag drops the message.
     */
    static class MyHandler extends Handler {
        WeakReference mActivity;

        MyHandler(ShowPicture activity) {
            mActivity = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final ShowPicture picture = (ShowPicture) mActivity.get();
            if (picture == null || picture.stop) {
                return;
            }
            // Every dialog built here has one confirm button, which returns to CameraMain with the
            // bundle and finishes this screen.
            final AlertDialog.Builder builder = new AlertDialog.Builder(
                    picture);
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
                    if (picture.loadingDialog != null && picture.loadingDialog.isShowing())
                        picture.loadingDialog.dismiss();
                    builder.setMessage("Sorry! " + "网络不稳定,请检查网络设置!");
                    builder.create().show();
                    break;

                // A successful run moves on only if next was already pressed; otherwise it waits,
                // and the later press sees allDone and moves on.
                case 2:// 成功
                    System.out.println("!!!!!!!!!!Showpicture: light="
                            + picture.light.getBrightness());
                    if (picture.loadingDialog != null && picture.loadingDialog.isShowing())
                        picture.loadingDialog.dismiss();
                    if (picture.header.equals("success")) {
                        if (picture.buttonPress)
                            picture.goNextActivity();
                    } else {
                        builder.setMessage("Sorry! " + "图片不合格，请您在光线适宜的环境中，取下眼镜，正脸拍摄");
                        builder.create().show();
                    }
                    break;
                // Clearing allDone keeps a later press of next from moving on with incomplete
                // results.
                case 4:// 化妆失败消息
                    if (picture.loadingDialog != null && picture.loadingDialog.isShowing())
                        picture.loadingDialog.dismiss();
                    builder.setMessage("Sorry!" + "化妆失败了，请稍后再试试吧~");
                    builder.create().show();
                    picture.allDone = false;
                    break;
                // The buckets follow the worker's check, but a reading of exactly 60 or 200
                // matches none of them, so only the loading dialog is dismissed and no message
                // appears.
                case 5:// 光照消息
                    if (picture.loadingDialog != null && picture.loadingDialog.isShowing())
                        picture.loadingDialog.dismiss();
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
}
