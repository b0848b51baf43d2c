/*
 * Robolectric tests for MainActivity's three picture buttons. Each test hands a picture address to
 * the WebView's "local_obj" bridge through showSource, clicks a button, and then waits for the
 * toast, dialog or started activity that the app's background work produces. Downloads come from a
 * Support.Server that answers every path with the same status and body and counts its requests.
 * Storage and WeChat stay absent until a test calls mountStorage or installWeChat before its tap,
 * which is how the error cases are reached. Waiting goes through Support.await, which polls while
 * idling the main looper.
 */
package com.renrelix.android.weixinwall;

import static com.renrelix.android.weixinwall.Support.await;
import static com.renrelix.android.weixinwall.Support.installWeChat;
import static com.renrelix.android.weixinwall.Support.mountStorage;
import static com.renrelix.android.weixinwall.Support.startMain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.renrelix.android.weixinwall.activity.MainActivity;
import com.renrelix.android.weixinwall.callback.WallPaperJSCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Download, set as wallpaper and share the page's picture. */
@RunWith(RobolectricTestRunner.class)
public class PictureTest {

    /**
     * A fresh activity for each test, started past the first run so that it shows the home page
     * instead of going to help.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        main = startMain();
    }

    /**
     * A 40x30 solid blue PNG. Later checks look for the width 40 in the saved file and in the
     * wallpaper. It is a PNG so that a JPEG on disk shows the app re-encoded it.
     */
    private static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The page hands over its picture, then the user taps the button. */
    private void tap(String picUrl, int button) {
        ((WallPaperJSCallBack) shadowOf(main.getWebView()).getJavascriptInterface("local_obj")).showSource(picUrl);
        // The click comes after showSource, so the button acts on the address that was just handed
        // over.
        main.findViewById(button).performClick();
    }

    /**
     * Returns as soon as any toast text exists. The latest toast stays until ShadowToast.reset, so
     * tests reset before a second tap; otherwise they would read the old text at once.
     */
    private String awaitToast() throws InterruptedException {
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The title must match too, so an alert dialog that is already shown, or one with another
     * title, does not end the wait.
     */
    private AlertDialog awaitDialog(int title) throws InterruptedException {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && main.getString(title)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void downloadSavesThePictureAsJpegOnce() throws Exception {
        try (Support.Server server = new Support.Server(200, png())) {
            mountStorage();
            String url = server.url("/img/12.png");
            tap(url, R.id.btn_down_load);
            assertEquals(main.getString(R.string.hint_down_load_pic_success), awaitToast());

            // The save path depends on the address alone: a fixed folder, then WeiBiZhi_ and the
            // MD5 of the URL's UTF-8 bytes.
            File saved = new File(main.getSavePath(url));
            // Signum 1 keeps the digest positive, and %032x pads it to 32 hex digits. A digest
            // whose first byte is 0x0a therefore gives "0a..." rather than losing its leading
            // zero.
            String md5 = String.format("%032x", new BigInteger(1,
                    MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8))));
            assertTrue(saved.getPath(), saved.getPath().endsWith("/WeixinWallPaper/WeiBiZhi_" + md5 + ".jpg"));
            byte[] head = new byte[2];
            try (FileInputStream in = new FileInputStream(saved)) {
                assertEquals(2, in.read(head));
            }
            // FF D8 opens every JPEG file, so the PNG the server sent was re-encoded before it was
            // saved.
            assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, head);
            assertEquals(40, BitmapFactory.decodeFile(saved.getPath()).getWidth());

            ShadowToast.reset();
            tap(url, R.id.btn_down_load);
            assertEquals(main.getString(R.string.hint_pic_exist), awaitToast());
            // Still one request: the second tap found the file and did not fetch it again.
            assertEquals(1, server.requests.size());
        }
    }

    @Test
    public void downloadErrorsAreToasted() throws Exception {
        // Storage is not mounted yet, so this tap ends in the missing-card toast.
        tap("http://127.0.0.1:9/none.png", R.id.btn_down_load);
        assertEquals(main.getString(R.string.hint_with_out_sd_card), awaitToast());
        // Waits until the dialog the tap raised is no longer showing, before the next tap.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());

        mountStorage();
        ShadowToast.reset();
        // With storage mounted, a string that is not a URL ends in the download error toast.
        tap("not an address", R.id.btn_down_load);
        assertEquals(main.getString(R.string.hint_down_load_pic_error), awaitToast());

        // A 200 answer that is HTML rather than a picture also gives the download error, and it
        // leaves no file at its save path.
        try (Support.Server server = new Support.Server(200, "<html>not a picture</html>")) {
            String url = server.url("/page.html");
            ShadowToast.reset();
            tap(url, R.id.btn_down_load);
            assertEquals(main.getString(R.string.hint_down_load_pic_error), awaitToast());
            assertFalse(new File(main.getSavePath(url)).exists());
        }
    }

    @Test
    public void setWallSetsTheDownloadedPicture() throws Exception {
        try (Support.Server server = new Support.Server(200, png())) {
            mountStorage();
            tap(server.url("/img/12.png"), R.id.btn_set_wall);
            assertEquals(main.getString(R.string.hint_set_wall_success), awaitToast());
            // The shadow WallpaperManager keeps the bitmap it was given, and width 40 shows it is
            // the downloaded picture.
            Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(main)).getBitmap(WallpaperManager.FLAG_SYSTEM);
            assertEquals(40, wallpaper.getWidth());
        }
    }

    @Test
    public void shareWithoutWeChatOffersItsDownload() throws Exception {
        // No WeChat is installed, so sharing first asks the user to install it.
        tap("http://127.0.0.1:9/none.png", R.id.btn_share);
        AlertDialog dialog = awaitDialog(R.string.label_install_weixin_title);
        // Idle lets the click's work on the main looper run before the started activity is read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Support.idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("http://weixin.qq.com/d"), intent.getData());
    }

    @Test
    public void shareToAWeChatChatHandsThePictureToWeChat() throws Exception {
        try (Support.Server server = new Support.Server(200, png())) {
            mountStorage();
            installWeChat();
            String url = server.url("/img/12.png");
            tap(url, R.id.btn_share);
            // Item 0 is a WeChat chat, which matches scene 0 (WXSceneSession in the
            // SendMessageToWX stub).
            shadowOf(awaitDialog(R.string.title_share)).clickOnItem(0);

            // This Intent comes from the WXAPIFactory stub, which copies the request's fields into
            // extras.
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals("com.tencent.mm", intent.getPackage());
            assertEquals(main.getSavePath(url), intent.getStringExtra("imagePath"));
            assertEquals(0, intent.getIntExtra("scene", -1));
            byte[] thumb = intent.getByteArrayExtra("thumbData");
            // The thumbnail is 150 wide, scaled from the 40-pixel picture.
            assertEquals(150, BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth());
            // The activity finishes once the picture has gone to WeChat.
            assertTrue(main.isFinishing());
        }
    }

    @Test
    public void shareToWeiboGivesTheTextAndPicture() throws Exception {
        try (Support.Server server = new Support.Server(200, png())) {
            mountStorage();
            installWeChat();
            tap(server.url("/img/12.png"), R.id.btn_share);
            shadowOf(awaitDialog(R.string.title_share)).clickOnItem(1);

            // The Weibo share is read from the first log entry under UMSocialService.
            String shared = ShadowLog.getLogsForTag("UMSocialService").get(0).msg;
            assertTrue(shared, shared.startsWith("share to SINA"));
            // The message ends with the share text and the picture's size, 40x30 as built by
            // png().
            assertTrue(shared, shared.endsWith(main.getString(R.string.model_share_content) + " [image 40x30]"));
            // Unlike the WeChat share, this one leaves the activity open.
            assertFalse(main.isFinishing());
        }
    }
}
