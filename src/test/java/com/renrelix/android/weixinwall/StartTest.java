/*
 * Tests MainActivity's start-up, the first-run trip through HelpActivity and back, the help
 * button, and WeChat's refresh broadcast. Many checks read ShadowLog entries written by the
 * stubbed SDKs under the tags WXAPI, UmengUpdateAgent and MobclickAgent. The first-run flag lives
 * in ActivityHelper. startMain sets it to false, while firstRunShowsHelpThenReturnsToMainOnce
 * builds MainActivity directly and so starts from the flag as it stands.
 */
package com.renrelix.android.weixinwall;

import static com.renrelix.android.weixinwall.Support.app;
import static com.renrelix.android.weixinwall.Support.idle;
import static com.renrelix.android.weixinwall.Support.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.TextView;

import com.renrelix.android.fw2.utils.ActivityHelper;
import com.renrelix.android.weixinwall.activity.HelpActivity;
import com.renrelix.android.weixinwall.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Start-up, the help pages and WeChat's refresh broadcast. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Matches on a substring of any message under the tag.
     */
    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    /** The help's last page, as the user swipes to it, and its button. */
    private static Button lastPageButton(HelpActivity help) {
        // Checks that there are four pages and jumps straight to the last, index 3, with no
        // animation. Idle lets the page change settle before the button is read.
        ViewPager pager = help.findViewById(R.id.vip_help);
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3, false);
        idle();
        return help.findViewById(R.id.btn_help_back);
    }

    @Test
    public void mainShowsTheHomePageAndRegistersWithWeChat() {
        MainActivity main = startMain();

        assertEquals(main.getString(R.string.title_top), ((TextView) main.findViewById(R.id.txv_title)).getText());
        assertEquals("http://wallpaper-home.example", shadowOf(main.getWebView()).getLastLoadedUrl());
        // Start-up must log exactly two registerApp calls with this id; one more or one fewer
        // fails.
        assertEquals(2, ShadowLog.getLogsForTag("WXAPI").stream()
                .filter(item -> item.msg.equals("registerApp YOUR_WEIXIN_APP_ID")).count());
        assertTrue(logged("UmengUpdateAgent", "no update"));
        assertTrue(logged("MobclickAgent", "onError MainActivity"));
    }

    @Test
    public void firstRunShowsHelpThenReturnsToMainOnce() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On the first run, MainActivity finishes at once and starts help.
        assertTrue(first.isFinishing());
        Intent toHelp = shadowOf(first).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), toHelp.getComponent().getClassName());

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, toHelp).setup().get();
        Button start = lastPageButton(help);
        // Reached on the first run, the last button is labelled label_start. Clicking it finishes
        // help, starts MainActivity and clears the first-run flag.
        assertEquals(help.getString(R.string.label_start), start.getText());
        start.performClick();

        assertTrue(help.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ActivityHelper.isFirstRun());
        // A second MainActivity now stays open and starts nothing.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void helpButtonOpensHelpWhoseLastButtonGoesBack() {
        MainActivity main = startMain();
        main.findViewById(R.id.imb_help).performClick();
        Intent toHelp = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), toHelp.getComponent().getClassName());

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, toHelp).setup().get();
        Button back = lastPageButton(help);
        // Opened from the help button, the last button is a back button that only finishes help.
        assertEquals(help.getString(R.string.title_back), back.getText());
        back.performClick();
        assertTrue(help.isFinishing());
        assertNull(shadowOf(help).getNextStartedActivity());
    }

    @Test
    public void weChatRefreshRegistersTheAppAgain() {
        // Clears the log so that only the broadcast's registration can match.
        ShadowLog.clear();
        // Idle delivers the broadcast to the app's receiver before the log is read.
        app().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        idle();
        assertTrue(logged("WXAPI", "registerApp YOUR_WEIXIN_APP_ID"));
    }
}
