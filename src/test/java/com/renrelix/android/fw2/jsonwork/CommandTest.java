/*
 * Tests JSONCommand and AsyncDataCommand against local Support servers, plus JsonHelper round
 * trips. setUp calls Support.runTasksInline before each test, and every test calls idle() after
 * issuing commands before reading results. jsonCallback appends the tag and then the result for
 * each answer, so results holds pairs in arrival order. Each server replies with a fixed status
 * and body and keeps the requests it received, letting tests check method, URI, form fields and
 * the User-Agent1 header.
 */
package com.renrelix.android.fw2.jsonwork;

import static com.renrelix.android.weixinwall.Support.network;
import static com.renrelix.android.weixinwall.Support.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renrelix.android.fw2.jsonwork.utils.JsonHelper;
import com.renrelix.android.fw2.utils.NetworkHelper;
import com.renrelix.android.weixinwall.Support;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The framework's JSONCommand and AsyncDataCommand against a local server. */
@RunWith(RobolectricTestRunner.class)
public class CommandTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<Object> results = new ArrayList<>();

    private final AbstractDataCommand.CommandCallback<JSONObject> jsonCallback = (tag, result, extra) -> {
        results.add(tag);
        results.add(result);
        return true;
    };

    private static String answer() throws Exception {
        // Prefix "0" and three random characters; getDecodesTheAnswerAndForeignAnswersGiveNull
        // passes no prefix or length yet still expects "ok", so the command's own defaults must
        // decode this layout.
        return JsonHelper.simpleEncode("0", 3, new JSONObject().put("state", "ok"));
    }

    private static List<NameValuePair> params(String name, String value) {
        // The copy gives a growable list instead of the fixed-size Arrays.asList view;
        // postSendsTheJsonAndDecodesTheAnswer then checks its size is still 1 even though the
        // request also carried p and gact.
        return new ArrayList<>(Arrays.asList((NameValuePair) new BasicNameValuePair(name, value)));
    }

    @Before
    public void setUp() {
        Support.runTasksInline();
    }

    @Test
    public void postSendsTheJsonAndDecodesTheAnswer() throws Exception {
        network(true);
        try (Support.Server server = new Support.Server(200, answer())) {
            List<NameValuePair> params = params("k", "v");
            JSONCommand.postForResult(7, server.url("/gact.aspx"), "0", 3, new JSONObject().put("id", 5), "ua",
                    params, jsonCallback);
            idle();
            // the caller's list is left as it was, ready for the next request
            assertEquals(1, params.size());

            // The form must hold the caller's field k, p with the JSON text as written, and gact
            // with the tag 7; only the answer uses the encoded format.
            Map<String, String> form = server.requests.get(0).form();
            assertEquals("{\"id\":5}", form.get("p"));
            assertEquals("7", form.get("gact"));
            assertEquals("v", form.get("k"));
            assertEquals("ua", server.requests.get(0).userAgent1);
            assertEquals(7, results.get(0));
            assertEquals("ok", ((JSONObject) results.get(1)).getString("state"));
        }
    }

    @Test
    public void nothingIsSentWithoutANetwork() throws Exception {
        network(false);
        try (Support.Server server = new Support.Server(200, answer())) {
            // With the network reported down, both entry points return null at once, the server
            // records nothing, and no callback fires.
            assertNull(JSONCommand.postForResult(1, server.url("/"), new JSONObject().put("id", 5), "ua", jsonCallback));
            assertNull(JSONCommand.getForResult(1, server.url("/"), jsonCallback));
            idle();
            assertTrue(server.requests.isEmpty());
            assertTrue(results.isEmpty());
        }
    }

    @Test
    public void getDecodesTheAnswerAndForeignAnswersGiveNull() throws Exception {
        network(true);
        try (Support.Server server = new Support.Server(200, answer())) {
            JSONCommand.getForResult(3, server.url("/list?page=1"), "ua", jsonCallback);
            idle();
            assertEquals("GET", server.requests.get(0).method);
            assertEquals("/list?page=1", server.requests.get(0).uri);
            assertEquals("ok", ((JSONObject) results.get(1)).getString("state"));
        }
        // An answer that isn't in the encoded format still reaches the callback with its tag, but
        // with a null result: index 2 holds 4 and index 3 holds null.
        try (Support.Server server = new Support.Server(200, "<html>maintenance</html>")) {
            JSONCommand.getForResult(4, server.url("/list"), jsonCallback);
            idle();
            assertEquals(4, results.get(2));
            assertNull(results.get(3));
        }
    }

    @Test
    public void uploadSendsTheFileAsMultipart() throws Exception {
        network(true);
        File file = folder.newFile("avatar.png");
        Files.write(file.toPath(), "picture-bytes".getBytes("UTF-8"));
        try (Support.Server server = new Support.Server(200, answer())) {
            // The local file avatar.png goes out as me.png in the default "file" field, and the
            // JSON text travels in the same multipart body beside k.
            JSONCommand.upload(2, server.url("/up"), file.getPath(), "me.png", new JSONObject().put("id", 5),
                    params("k", "v"), "ua", jsonCallback);
            idle();

            Support.Request request = server.requests.get(0);
            assertTrue(request.contentType, request.contentType.startsWith("multipart/form-data"));
            String body = request.text();
            assertTrue(body, body.contains("name=\"file\"; filename=\"me.png\""));
            assertTrue(body, body.contains("picture-bytes"));
            assertTrue(body, body.contains("name=\"k\""));
            assertTrue(body, body.contains("{\"id\":5}"));
            assertEquals("ok", ((JSONObject) results.get(1)).getString("state"));
        }
    }

    @Test
    public void asyncDataCommandHandsOverTheRawResponse() throws Exception {
        try (Support.Server server = new Support.Server(201, "raw")) {
            // A 201 reply still reaches this callback as the raw response, unlike
            // NetworkHelper.upload, where only 200 yields a body.
            AbstractDataCommand.CommandCallback<Object> callback = (tag, result, extra) -> results.add(result);
            AsyncDataCommand.postForResult(0, server.url("/a"), "ua", params("k", "v"), callback);
            idle();
            HttpResponse response = (HttpResponse) results.get(0);
            assertEquals(201, response.getStatusLine().getStatusCode());
            assertEquals("raw", NetworkHelper.getHttpResponseString(response));
            assertEquals("v", server.requests.get(0).form().get("k"));

            // Each of these calls breaks one input, with an empty parameter list, an empty URL or
            // a null user agent, and each hands null to the callback while the server's count
            // stays at 1.
            AsyncDataCommand.postForResult(0, server.url("/a"), "ua", new ArrayList<NameValuePair>(), callback);
            AsyncDataCommand.postForResult(0, "", "ua", params("k", "v"), callback);
            AsyncDataCommand.postForResult(0, server.url("/a"), null, params("k", "v"), callback);
            idle();
            assertEquals(Arrays.asList(response, null, null, null), results);
            assertEquals(1, server.requests.size());
        }
    }

    @Test
    public void jsonHelperRoundTripsAndRefusesForeignText() throws Exception {
        JSONObject json = new JSONObject().put("名字", "壁纸");
        String encoded = JsonHelper.simpleEncode("x", 4, json);
        assertTrue(encoded.startsWith("x"));
        // Decoding with the same prefix and padding length recovers non-ASCII keys and values, so
        // UTF-8 survives both ways.
        assertEquals("壁纸", JsonHelper.simpleJsonDecode("x", 4, encoded).getString("名字"));
        // The one-argument encode uses prefix "0" and no padding, so dropping the first character
        // leaves plain Base64 of the JSON text.
        assertEquals(json.toString(), new String(android.util.Base64.decode(
                JsonHelper.simpleEncode(json.toString()).substring(1), 0), "UTF-8"));

        // Four rejections in turn: wrong first character, text shorter than prefix plus padding, a
        // remainder that isn't Base64, and valid Base64 of text that isn't JSON.
        assertNull(JsonHelper.simpleJsonDecode("x", 4, "y" + encoded.substring(1)));
        assertNull(JsonHelper.simpleJsonDecode("x", 4, "x12"));
        assertNull(JsonHelper.simpleJsonDecode("x", 4, "x1234%%%"));
        assertNull(JsonHelper.simpleJsonDecode("0", 0, JsonHelper.simpleEncode("not json")));
    }
}
