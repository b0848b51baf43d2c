/*
 * Tests SpecialRecActivity, reached through MainActivity's special-recommendation button, and
 * DetailActivity. Instead of loading real pages, the tests call the page WebView's WebViewClient
 * directly (shouldOverrideUrlLoading, onPageStarted, onReceivedError, onPageFinished). They then
 * read the started intents, the shadow WebView's recorded calls and the views. link builds
 * addresses in the page's tgt/act/go form, so each test states only the three values that pick a
 * case.
 */
package com.renrelix.android.weixinwall;

import static com.renrelix.android.weixinwall.Support.installWeChat;
import static com.renrelix.android.weixinwall.Support.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renrelix.android.weixinwall.activity.DetailActivity;
import com.renrelix.android.weixinwall.activity.MainActivity;
import com.renrelix.android.weixinwall.activity.SpecialRecActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The special recommendations, their link rule, and the detail page. */
@RunWith(RobolectricTestRunner.class)
public class SpecialRecTest {

    /**
     * The page the activity loads; the intercepted links are built on this same address.
     */
    private static final String PAGE = "http://special-rec.example/wxbq/app.aspx";

    private static String link(String tgt, String act, String go) {
        return PAGE + "?tgt=" + tgt + "&act=" + act + "&go=" + Uri.encode(go);
    }

    /**
     * Opens the activity the way a user does, and builds it from the Intent MainActivity started,
     * so it gets that Intent's extras.
     */
    private static SpecialRecActivity open() {
        MainActivity main = startMain();
        main.findViewById(R.id.btn_special_rec).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SpecialRecActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SpecialRecActivity.class, intent).setup().get();
    }

    private static WebView web(Activity activity) {
        return activity.findViewById(R.id.web_special_rec);
    }

    private static WebViewClient client(Activity activity) {
        return shadowOf(web(activity)).getWebViewClient();
    }

    @Test
    public void specialRecLoadsItsPageAndTheHomeAreaFinishes() {
        SpecialRecActivity rec = open();
        assertEquals(PAGE, shadowOf(web(rec)).getLastLoadedUrl());
        assertEquals(rec.getString(R.string.title_special_rec), ((TextView) rec.findViewById(R.id.txv_title)).getText());
        assertEquals(View.GONE, rec.findViewById(R.id.imb_help).getVisibility());

        // With history to go back to, Back steps the WebView back instead of finishing the
        // activity.
        shadowOf(web(rec)).setCanGoBack(true);
        rec.onBackPressed();
        assertEquals(1, shadowOf(web(rec)).getGoBackInvocations());
        assertFalse(rec.isFinishing());
        // The home area finishes the activity even when history remains.
        rec.findViewById(R.id.lin_home).performClick();
        assertTrue(rec.isFinishing());
    }

    @Test
    public void linksFollowTheTgtActGoRule() {
        SpecialRecActivity rec = open();
        WebViewClient client = client(rec);

        // tgt=1 with act=down opens the go address with ACTION_VIEW and loads the whole link into
        // the second WebView, web_count.
        assertTrue(client.shouldOverrideUrlLoading(web(rec), link("1", "down", "http://apps.example/a.apk")));
        Intent down = shadowOf(rec).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, down.getAction());
        assertEquals(Uri.parse("http://apps.example/a.apk"), down.getData());
        assertEquals(link("1", "down", "http://apps.example/a.apk"), shadowOf((WebView) rec.findViewById(R.id.web_count)).getLastLoadedUrl());

        // act=view with this go address opens DetailActivity, passing go as detailUrl.
        assertTrue(client.shouldOverrideUrlLoading(web(rec), link("1", "view", "http://bizhi.vendor.example/d/1")));
        Intent detail = shadowOf(rec).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("http://bizhi.vendor.example/d/1", detail.getStringExtra("detailUrl"));

        // tgt=2 with act=view opens the go address with ACTION_VIEW.
        assertTrue(client.shouldOverrideUrlLoading(web(rec), link("2", "view", "http://news.example/")));
        assertEquals(Uri.parse("http://news.example/"), shadowOf(rec).getNextStartedActivity().getData());

        // The client returns false for tgt=0, for a missing go and for an unknown act, so the
        // WebView loads those itself; the null check shows that none of the three started
        // anything.
        assertFalse(client.shouldOverrideUrlLoading(web(rec), link("0", "view", "http://news.example/")));
        assertFalse(client.shouldOverrideUrlLoading(web(rec), PAGE + "?tgt=1&act=view"));
        assertFalse(client.shouldOverrideUrlLoading(web(rec), link("1", "other", "http://news.example/")));
        assertNull(shadowOf(rec).getNextStartedActivity());
    }

    @Test
    public void followOpensWeChatsQrCodePageOrTheInstallDialog() {
        SpecialRecActivity rec = open();
        // act=gz is the follow action, and go is WeChat's QR code address.
        String follow = link("1", "gz", "http://weixin.qq.com/r/abc");

        // Without WeChat, the link is still taken, but it only shows the install dialog.
        assertTrue(client(rec).shouldOverrideUrlLoading(web(rec), follow));
        assertEquals(rec.getString(R.string.label_install_weixin_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertNull(shadowOf(rec).getNextStartedActivity());

        // Once WeChat is installed, the same link starts WeChat's QR code screen with go as its
        // data.
        installWeChat();
        assertTrue(client(rec).shouldOverrideUrlLoading(web(rec), follow));
        Intent qr = shadowOf(rec).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.qrcode.GetQRCodeInfoUI", qr.getComponent().getClassName());
        assertEquals(Uri.parse("http://weixin.qq.com/r/abc"), qr.getData());
    }

    @Test
    public void loadErrorShowsTheMessageAndATapReloads() {
        SpecialRecActivity rec = open();
        WebView web = web(rec);
        // An error between a page's start and finish hides the WebView and puts the error text in
        // txv_loading.
        client(rec).onPageStarted(web, PAGE, null);
        client(rec).onReceivedError(web, -2, "host lookup", PAGE);
        client(rec).onPageFinished(web, PAGE);
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(rec.getString(R.string.label_loading_error),
                ((TextView) rec.findViewById(R.id.txv_loading)).getText().toString());

        // Tapping the area reloads. A later start and finish with no error shows the WebView again
        // and hides the loading text, so each new page start clears the error state.
        rec.findViewById(R.id.rel_special_rec).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        client(rec).onPageStarted(web, PAGE, null);
        client(rec).onPageFinished(web, PAGE);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, rec.findViewById(R.id.txv_loading).getVisibility());
    }

    @Test
    public void detailPageLoadsOnlyWebAddresses() {
        // https addresses are loaded, and the title reads as a back label.
        Intent intent = new Intent().putExtra("detailUrl", "https://bizhi.vendor.example/d/1");
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        assertEquals(detail.getString(R.string.title_back), ((TextView) detail.findViewById(R.id.txv_title)).getText());
        assertEquals("https://bizhi.vendor.example/d/1", shadowOf(web(detail)).getLastLoadedUrl());

        // A file: address is not loaded at all, so the WebView has no last URL.
        intent = new Intent().putExtra("detailUrl", "file:///sdcard/x.html");
        assertNull(shadowOf(web(Robolectric.buildActivity(DetailActivity.class, intent).setup().get())).getLastLoadedUrl());
    }
}
