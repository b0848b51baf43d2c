/*
 * Main screen: a web view shows a wallpaper home page, and header and bottom buttons download the
 * current picture, set it as wallpaper, or share it. Each picture action shows a progress dialog
 * and starts a DownloadImgThread. The thread saves the image at getSavePath(getPicUrl()) unless it
 * is already there, then posts a what code to mHandler. The handler closes the dialog on the UI
 * thread and runs the step for that code. Setting the wallpaper and sharing both read the saved
 * file back from disk, so they depend on the thread finishing first.
 */
package com.renrelix.android.weixinwall.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelix.android.fw2.utils.ActivityHelper;
import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.weixinwall.BaseActivity;
import com.renrelix.android.weixinwall.R;
import com.renrelix.android.weixinwall.constant.Constants;
import com.renrelix.android.weixinwall.util.BitmapUtil;
import com.renrelix.android.weixinwall.util.ProjectHelper;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.platformtools.Util;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.update.UmengUpdateAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * 应用启动页Activity
 */
public class MainActivity extends BaseActivity {

    /**
     * Replaced by each picture action just before its thread starts, and dismissed by the handler
     * when any message arrives.
     */
    private ProgressDialog mPgdDownLoad;
    /**
     * Time of the last Back press that showed the exit hint, used for the two-second double-press
     * exit. It starts at 0, so the first press always shows the hint.
     */
    private long mLastBackTime;
    /**
     * When true, Back goes to the exit check; when false, Back restores the header and steps back
     * in web history. It changes only through setTopPager.
     */
    private boolean mIsTopPager = true;

    public void setTopPager(boolean isTopPager) {
        this.mIsTopPager = isTopPager;
    }

    /**
     * Passed to directShare for Weibo; both callbacks have empty bodies.
     */
    private SocializeListeners.DirectShareListener mSocializeListener =
            new SocializeListeners.DirectShareListener() {

                @Override
                public void onOauthComplete(String uid, SHARE_MEDIA media) {

                }

                @Override
                public void onAuthenticated(SHARE_MEDIA media) {

                }
            };

    // msg.what: 0 下载完成, 1 分享, 2 设置壁纸, 3/4 下载失败, 5 无SD卡（只关闭进度框）
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The dismiss runs before the switch for every code, including 5 and unlisted values,
            // so any message from the thread closes the dialog.
            if (Helper.isNotNull(mPgdDownLoad) && mPgdDownLoad.isShowing()) {
                mPgdDownLoad.dismiss();
            }
            switch (msg.what) {
            // msg.what is the tag given to DownloadImgThread: 0 download, 1 share, 2 wallpaper; 3
            // and 4 come from its catch blocks, 5 from a missing SD card.
            case 0:
                ActivityHelper.showToast(R.string.hint_down_load_pic_success);
                break;
            case 1:
                doShareEvent();
                break;
            case 2:
                setWallPaper();
                break;
            case 3:
            case 4:
                ActivityHelper.showToast(R.string.hint_down_load_pic_error);
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The update check is allowed on any network, not only on Wi-Fi.
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(this);
        // 首次运行先看帮助；帮助最后一页的按钮回到这里并清除标识
        if (ActivityHelper.isFirstRun()) {
            ActivityHelper.switchTo(this, HelpActivity.class, true);
        }
    }

    @Override
    protected void onTitleItemClick(View v) {
        switch (v.getId()) {
        case R.id.btn_special_rec:
            MobclickAgent.onEvent(this, Constants.UMengEvent.DETAIL_SPECIAL_REC);
            startActivity(new Intent(MainActivity.this, SpecialRecActivity.class));
            break;
        case R.id.btn_down_load:
            MobclickAgent.onEvent(this, Constants.UMengEvent.DOWN_LOAD);
            // This existence check only avoids a repeat download. For example, a second press
            // after a finished download shows hint_pic_exist and opens no dialog.
            File savePicFile = new File(getSavePath(getPicUrl()));
            if (savePicFile.exists()) {
                ActivityHelper.showToast(R.string.hint_pic_exist);
            } else {
                mPgdDownLoad =
                        ProgressDialog.show(MainActivity.this, "", getString(R.string.label_down_load_pic));
                new DownloadImgThread(getPicUrl(), 0).start();
            }
            break;
        case R.id.btn_set_wall:
            MobclickAgent.onEvent(this, Constants.UMengEvent.SET_WALL_PAPER);
            // The wallpaper and share actions skip the outer check. If the file is already
            // present, the thread posts their code at once, so the follow-up step still runs.
            mPgdDownLoad = ProgressDialog.show(MainActivity.this, "", getString(R.string.label_down_load_pic));
            new DownloadImgThread(getPicUrl(), 2).start();
            break;
        case R.id.btn_share:
            MobclickAgent.onEvent(this, Constants.UMengEvent.SHARE);
            // Weixin must be installed even though the share dialog also offers Weibo. Without it,
            // an install prompt appears and nothing is downloaded.
            if (ProjectHelper.isPackageInstalled(Constants.WEIXIN_PACKAGE_NAME)) {
                mPgdDownLoad =
                        ProgressDialog.show(MainActivity.this, "", getString(R.string.label_down_load_pic));
                new DownloadImgThread(getPicUrl(), 1).start();
            } else {
                ProjectHelper.showInstallWeixinDialog(MainActivity.this,
                        getString(R.string.label_install_weixin_title),
                        getString(R.string.label_install_weixin_message));
            }
            break;
        case R.id.imb_rec_list:
            MobclickAgent.onEvent(this, Constants.UMengEvent.SPECIAL_REC);
            startActivity(new Intent(MainActivity.this, SpecialRecActivity.class));
            break;
        case R.id.imb_help:
            MobclickAgent.onEvent(this, Constants.UMengEvent.HELP);
            startActivity(new Intent(MainActivity.this, HelpActivity.class));
            break;
        }
    }

    @Override
    protected void webViewLoadUrl(WebView webView) {
        webView.loadUrl("http://wallpaper-home.example");
    }

    @Override
    protected void initHeaderView(TextView txvTitle, ImageButton imbRecList, ImageButton imbBack) {
        txvTitle.setText(R.string.title_top);
    }

    @Override
    public void onBackPressed() {
        // This method never changes mIsTopPager. Until setTopPager(true) is called again, Back
        // keeps stepping through web history instead of offering exit.
        if (mIsTopPager) {
            showExitConfirm();
        } else {
            this.setViewVisibility(View.VISIBLE, R.id.inc_header);
            this.setViewVisibility(View.GONE, R.id.inc_bottom);
            getWebView().goBack();
        }
    }

    protected void doShareEvent() {
        showShareListDialog();
    }

    protected void setWallPaper() {
        WallpaperManager wallManager = WallpaperManager.getInstance(this);
        // Decodes the full-size image that the thread saved under the same path. An IOException
        // from setBitmap is only printed, so the user sees no toast in that case.
        Bitmap bmp = BitmapFactory.decodeFile(getSavePath(getPicUrl()));
        try {
            wallManager.setBitmap(bmp);
            ActivityHelper.showToast(R.string.hint_set_wall_success);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one image off the UI thread and reports through mHandler with exactly one message
     * per normal run. It sends its own tag when the file exists or was saved, 3 for a malformed
     * URL, 4 for other I/O errors, and 5 when the gallery folder is missing.
     */
    private class DownloadImgThread extends Thread {

        private String mUrlStr;
        private int mTag;

        public DownloadImgThread(String urlStr, int tag) {
            mUrlStr = urlStr;
            mTag = tag;
        }

        @Override
        public void run() {
            String savePath = getSavePath(mUrlStr);
            if (isGalleryFolderExist()) {
                // An empty save path never counts as already saved, so it falls through to the
                // download.
                if (Helper.isNotEmpty(savePath) && new File(savePath).exists()) {
                    mHandler.sendEmptyMessage(mTag);
                } else {
                    try {
                        URL url = new URL(mUrlStr);
                        URLConnection connection = url.openConnection();
                        InputStream is = connection.getInputStream();
                        ByteArrayOutputStream os = new ByteArrayOutputStream();
                        // The whole response is buffered in memory in 1 KB chunks. For example, a
                        // 300000-byte image takes 293 data reads (300000 / 1024 rounded up) before
                        // read returns -1.
                        byte buf[] = new byte[1024];
                        int len = 0;
                        try {
                            while ((len = is.read(buf)) != -1) {
                                os.write(buf, 0, len);
                            }
                        } finally {
                            is.close();
                        }
                        os.close();
                        // The bytes are decoded and always re-encoded as JPEG at savePath,
                        // whatever the source format. The tag is posted only after the file is
                        // written, which the wallpaper and share steps rely on.
                        Bitmap bgBitmap =
                                BitmapUtil.bytes2Bitmap(os.toByteArray(), null);
                        BitmapUtil.saveBitmap(bgBitmap, savePath, Bitmap.CompressFormat.JPEG);
                        mHandler.sendEmptyMessage(mTag);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(3);
                    } catch (IOException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(4);
                    }
                }
            } else {
                mHandler.sendEmptyMessage(5);
            }
        }
    }

    private void showShareListDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_share);
        // The order of items in R.array.share_path must match this switch: index 0 sends to
        // Weixin, index 1 to Weibo, and any other index only closes the dialog.
        builder.setItems(getResources().getStringArray(R.array.share_path),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                        case 0:
                            // false picks the chat-session scene rather than the timeline, and a
                            // null transaction makes the id the current time alone.
                            sendImgPath(getSavePath(getPicUrl()), false, null);
                            break;
                        case 1:
                            shareToWeibo(1);
                            break;
                        }
                    }
                });
        builder.show();
    }

    private void shareToWeibo(int tag) {
        final UMSocialService control =
                UMServiceFactory.getUMSocialService(getPicUrl(), RequestType.SOCIAL);

        // The saved image is attached only when both the URL and the save path are non-empty;
        // otherwise only the text content is set.
        if (Helper.isNotEmpty(getPicUrl()) && Helper.isNotEmpty(getSavePath(getPicUrl()))) {
            UMImage image = new UMImage(this, BitmapFactory.decodeFile(getSavePath(getPicUrl())));
            control.setShareImage(image);
        }
        control.setShareContent(getString(R.string.model_share_content));

        // Only tag 1 (SHARE_MEDIA.SINA) shares. Any other tag sets up the content but sends
        // nothing.
        switch (tag) {
        case 1:
            control.directShare(this, SHARE_MEDIA.SINA, mSocializeListener);
            break;
        }
    }

    private void showExitConfirm() {
        // A press more than 2000 ms after the last hint shows the hint again and restarts the
        // window. For example, presses at 0 and 1500 ms end the app, while presses at 0 and 2500
        // ms each show the hint.
        if (System.currentTimeMillis() - mLastBackTime > 2000) {
            Toast.makeText(getApplicationContext(), R.string.hint_double_click_to_exit, Toast.LENGTH_SHORT)
                    .show();
            mLastBackTime = System.currentTimeMillis();
        } else {
            // Ends the whole process at once instead of finishing the activity.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    protected void sendImgPath(String path, boolean isTimeLine, String transaction) {
        File file = new File(path);
        if (!file.exists()) {
            ActivityHelper.showToast("分享图片不错在");
        } else {
            WXImageObject imgObj = new WXImageObject();
            imgObj.setImagePath(path);

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;

            // Builds a square THUMB_SIZE thumbnail for msg.thumbData. The full-size bitmap is
            // recycled right after scaling because only the file path carries the full image.
            Bitmap bmp = BitmapFactory.decodeFile(path);
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, Constants.THUMB_SIZE, Constants.THUMB_SIZE, true);
            bmp.recycle();
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction(transaction);
            req.message = msg;
            // isTimeLine selects the Weixin timeline scene; otherwise the image goes to a chat
            // session.
            req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            IWXAPI api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
            api.sendReq(req);
            finish();
        }
    }

    private static String buildTransaction(final String type) {
        // A non-null type gets the current millisecond count appended, for example "img" at 12345
        // ms gives "img12345"; null gives just "12345".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }
}
