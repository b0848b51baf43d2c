/*
 * Tests the one-time device info report and the User-Agent1 string built by ParamsHelper. decode
 * undoes the "0" prefix and Base64 both strings carry, and sent reads the KEY_DEVICE_INFO_SENDED
 * flag in project_config_preferences that marks a delivered report. Starting MainActivity sends
 * the report through a secure Support server set as proxy, so tests see both the tunnelled CONNECT
 * line and the request inside it.
 */
package com.renrelix.android.weixinwall;

import static com.renrelix.android.weixinwall.Support.idle;
import static com.renrelix.android.weixinwall.Support.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.renrelix.android.fw2.utils.PreferencesHelper;
import com.renrelix.android.weixinwall.util.ParamsHelper;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device info, sent once, and the User-Agent1 string. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    private static String decode(String encoded) {
        // Matches what JsonHelper.simpleEncode(text) produces: prefix "0" and no random
        // characters, so one character is dropped before Base64 decoding.
        assertTrue(encoded.startsWith("0"));
        return new String(Base64.decode(encoded.substring(1), Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    private static boolean sent() {
        return PreferencesHelper.getInstance("project_config_preferences").getBoolean("KEY_DEVICE_INFO_SENDED", false);
    }

    @Before
    public void setUp() {
        Support.runTasksInline();
    }

    @Test
    public void deviceInfoReachesTheServerOnce() throws Exception {
        try (Support.Server server = Support.Server.secure(200, "ok")) {
            server.proxy();
            startMain();
            idle();
            // Exactly one request: a POST to gact.aspx with gact 120 and p holding the encoded
            // info, whose text starts with the fixed ids and ends with the version field.
            assertEquals(1, server.requests.size());
            // the device's ids go only inside TLS, to the service's own host
            assertEquals(Arrays.asList("CONNECT as.service.example:443 HTTP/1.1"), server.tunnelled);
            Support.Request request = server.requests.get(0);
            assertEquals("POST", request.method);
            assertEquals("/gact.aspx", request.uri);
            assertEquals(ParamsHelper.getUserAgent1(), request.userAgent1);
            Map<String, String> form = request.form();
            assertEquals("120", form.get("gact"));
            String info = decode(form.get("p"));
            assertTrue(info, info.startsWith("pid=123&pt=11&dt=51&sid="));
            assertTrue(info, info.endsWith("&ver=1.0"));
            assertTrue(sent());

            // A second launch finds the flag set and sends nothing, so the count stays at 1.
            startMain();
            idle();
            assertEquals(1, server.requests.size());
        }
    }

    @Test
    public void failedPostLeavesTheFlagUnset() throws Exception {
        // A 500 reply still counts as one request, but the flag stays false, so delivery is not
        // recorded.
        try (Support.Server server = Support.Server.secure(500, "busy")) {
            server.proxy();
            startMain();
            idle();
            assertEquals(1, server.requests.size());
            assertFalse(sent());
        }
    }

    @Test
    public void deviceInfoIsBuiltOnceAndKept() {
        startMain();
        // The first build is stored: getUserDeviceInfo and the no-argument createUserDeviceInfo
        // then return the very same instance, and it is saved under DEVICE_INFO in the default
        // preferences.
        String info = ParamsHelper.createUserDeviceInfo(true, true);
        assertTrue(info, info.startsWith("pid=123&pt=11&dt=51&sid="));
        assertTrue(info, info.contains("&jbflag=1&net=2&mac="));
        assertSame(info, ParamsHelper.getUserDeviceInfo());
        assertSame(info, ParamsHelper.createUserDeviceInfo());
        assertEquals(info, PreferencesHelper.getInstance().getString("DEVICE_INFO"));

        // User-Agent1 is encoded like the report, and empty fields such as uno and login are still
        // sent with their names.
        String userAgent = decode(ParamsHelper.getUserAgent1());
        assertTrue(userAgent, userAgent.startsWith("sid="));
        assertTrue(userAgent, userAgent.contains("&pid=5002&mac="));
        assertTrue(userAgent, userAgent.endsWith("&uno=&login=&net=2&loginkey=&nickname=&mode=&usertoken="));
    }
}
