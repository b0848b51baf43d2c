/*
 * Checks how MainActivity reacts to its web view client's callbacks and to back presses. setUp
 * starts MainActivity through Support.startMain and takes the WebViewClient registered on its web
 * view, so tests drive page events directly instead of loading real pages. Detail pages on the
 * wallpaper host hide the header and show the bottom bar, other pages show the header, a load
 * error keeps the web view hidden until a reload finishes, and back either steps back in the web
 * view or needs a second press to exit.
 */
package com.renrelix.android.weixinwall;

import static com.renrelix.android.weixinwall.Support.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Process;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renrelix.android.weixinwall.activity.MainActivity;
import com.renrelix.android.weixinwall.callback.WallPaperJSCallBack;
import com.renrelix.android.weixinwall.constant.Constants;
import com.renrelix.android.weixinwall.util.ParamsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** WallPaperWebClient, the page's JS object and back on MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * Both its host and its detail_ segment matter: the first test shows that another host, or
     * this host without detail_, is not taken over by the client.
     */
    private static final String DETAIL = "http://bizhi.vendor.example/wall/detail_12.html";

    private MainActivity main;
    private WebView web;
    private WebViewClient client;

    @Before
    public void setUp() {
        main = startMain();
        web = main.getWebView();
        client = shadowOf(web).getWebViewClient();
    }

    private int visibility(int id) {
        return main.findViewById(id).getVisibility();
    }

    @Test
    public void detailLinkOnTheWallpaperHostIsLoadedWithUserAgent1() {
        // True means the client loads the URL itself with the User-Agent1 header from
        // ParamsHelper; false leaves loading to the web view, which is why the last loaded URL
        // stays DETAIL afterwards.
        assertTrue(client.shouldOverrideUrlLoading(web, DETAIL));
        assertEquals(DETAIL, shadowOf(web).getLastLoadedUrl());
        assertEquals(ParamsHelper.getUserAgent1(),
                shadowOf(web).getLastAdditionalHttpHeaders().get(Constants.Key.USER_AGENT1));

        assertFalse(client.shouldOverrideUrlLoading(web, "http://other.example/detail_12.html"));
        assertFalse(client.shouldOverrideUrlLoading(web, "http://bizhi.vendor.example/list.html"));
        assertEquals(DETAIL, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void detailPageShowsTheBottomBarAndAsksForThePicture() {
        // While a page is starting, both bars and the web view are hidden.
        client.onPageStarted(web, DETAIL, null);
        assertEquals(View.GONE, visibility(R.id.inc_header));
        assertEquals(View.GONE, visibility(R.id.inc_bottom));
        assertEquals(View.GONE, web.getVisibility());

        // Finishing also loads HANDLE_RETURN_RESULT into the page; the page then calls showSource
        // on the "local_obj" interface, and MainActivity keeps that URL as its picture.
        client.onPageFinished(web, DETAIL);
        assertEquals(View.VISIBLE, visibility(R.id.inc_bottom));
        assertEquals(View.GONE, visibility(R.id.inc_header));
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(Constants.JSFunction.HANDLE_RETURN_RESULT, shadowOf(web).getLastLoadedUrl());

        WallPaperJSCallBack page = (WallPaperJSCallBack) shadowOf(web).getJavascriptInterface("local_obj");
        page.showSource("http://bizhi.vendor.example/img/12.jpg");
        assertEquals("http://bizhi.vendor.example/img/12.jpg", main.getPicUrl());
    }

    @Test
    public void otherPagesShowTheHeaderAndAdvertsAreNotTopPages() {
        client.onPageStarted(web, "http://bizhi.vendor.example/list.html", null);
        client.onPageFinished(web, "http://bizhi.vendor.example/list.html");
        assertEquals(View.VISIBLE, visibility(R.id.inc_header));
        assertEquals(View.GONE, visibility(R.id.inc_bottom));

        // A detail path under GAO7_REC_LIST_URL still gets the header rather than the bottom bar,
        // and with history available back steps back instead of prompting to exit.
        String advert = Constants.Url.GAO7_REC_LIST_URL + "/detail_3";
        shadowOf(web).setCanGoBack(true);
        client.onPageStarted(web, advert, null);
        client.onPageFinished(web, advert);
        assertEquals(View.VISIBLE, visibility(R.id.inc_header));
        assertEquals(View.GONE, visibility(R.id.inc_bottom));
        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }

    @Test
    public void loadErrorShowsTheMessageAndATapReloads() {
        client.onPageStarted(web, DETAIL, null);
        // An error reported between start and finish keeps the web view hidden and shows the
        // loading-error text; a tap on the loading area calls reload, and the next clean finish
        // shows the web view.
        client.onReceivedError(web, -2, "host lookup", DETAIL);
        client.onPageFinished(web, DETAIL);
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(main.getString(R.string.label_loading_error),
                ((TextView) main.findViewById(R.id.txv_loading)).getText().toString());

        main.findViewById(R.id.inc_loading).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        client.onPageFinished(web, DETAIL);
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void backOffTheTopPageStepsBackInTheWebView() {
        // With history available, back on a detail page goes back once, returns to the header
        // layout and shows no toast.
        shadowOf(web).setCanGoBack(true);
        client.onPageStarted(web, DETAIL, null);
        client.onPageFinished(web, DETAIL);
        main.onBackPressed();
        assertEquals(View.VISIBLE, visibility(R.id.inc_header));
        assertEquals(View.GONE, visibility(R.id.inc_bottom));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void backOnTheTopPageExitsOnASecondPressWithinTwoSeconds() throws InterruptedException {
        // The first press only shows the hint toast; after more than two seconds the next press
        // counts as a first press again and shows a second toast, and only a press within two
        // seconds of that one kills the process, with no goBack since the web view has no history
        // here.
        main.onBackPressed();
        assertEquals(main.getString(R.string.hint_double_click_to_exit), ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100);
        main.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        main.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(0, shadowOf(web).getGoBackInvocations());
    }
}
