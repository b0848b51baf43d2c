/*
 * Sends form, query and multipart requests with Apache HttpClient and reads their responses. Every
 * request passes through execute, which sets the optional User-Agent1 header, builds a fresh
 * client that asks the JVM default ProxySelector for routes, buffers the response entity and shuts
 * the client down before returning. Because of that buffering, getHttpResponseString can still
 * read the body after the connection is closed. The public senders turn IOException into a logged
 * warning and null, so null means no reply, while isHttpResponseSuccess separates status 200 from
 * every other reply.
 */
package com.renrelix.android.fw2.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.ProxySelector;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.util.EntityUtils;

/**
 * 网络请求工具<br/>
 *
 * 用户信息放在User-Agent1请求头中；客户端遵循系统代理设置（http.proxyHost, http.proxyPort；https地址用https.proxyHost, https.proxyPort）<br/>
 */
public class NetworkHelper {

    private static final String TAG = "NetworkHelper";

    private static final String HEADER_USER_AGENT1 = "User-Agent1";

    private static final String CHARSET = "UTF-8";

    private static final String DEFAULT_FORM_NAME = "file";

    /**
     * @return 请求失败时返回null
     */
    public static HttpResponse sendHttpPostString(String url, List<NameValuePair> params, String userAgent) {
        try {
            HttpPost post = new HttpPost(url);
            // Parameters are sent as a URL-encoded form in UTF-8, so non-ASCII values keep their
            // characters.
            post.setEntity(new UrlEncodedFormEntity(params, CHARSET));
            return execute(post, userAgent);
        } catch (IOException e) {
            Log.w(TAG, "post failed: " + url, e);
            return null;
        }
    }

    /**
     * @return 请求失败时返回null
     */
    public static HttpResponse sendHttpGetString(String url, String userAgent) {
        try {
            return execute(new HttpGet(url), userAgent);
        } catch (IOException e) {
            Log.w(TAG, "get failed: " + url, e);
            return null;
        }
    }

    /**
     * 以multipart表单上传文件与参数
     *
     * @param formName 文件域名字，为空时用"file"
     * @return 响应内容，失败时返回null
     */
    public static String upload(String url, List<NameValuePair> params, File file, final String newFileName,
            String formName, String userAgent) {
        try {
            Charset charset = Charset.forName(CHARSET);
            MultipartEntity entity = new MultipartEntity();
            // Each parameter becomes a UTF-8 text part; the enhanced for loop needs a non-null
            // params list.
            for (NameValuePair pair : params) {
                entity.addPart(pair.getName(), new StringBody(pair.getValue(), charset));
            }
            if (Helper.isNotNull(file)) {
                // The anonymous FileBody overrides only the filename written in the part header,
                // so the bytes come from the real file while the server sees newFileName, for
                // example a local "avatar.png" arriving as "me.png".
                entity.addPart(Helper.isEmpty(formName) ? DEFAULT_FORM_NAME : formName, new FileBody(file) {

                    @Override
                    public String getFilename() {
                        return Helper.isEmpty(newFileName) ? super.getFilename() : newFileName;
                    }
                });
            }
            HttpPost post = new HttpPost(url);
            post.setEntity(entity);
            HttpResponse response = execute(post, userAgent);
            // Any status other than 200, including 201, gives null here, the same result as a
            // network failure.
            return isHttpResponseSuccess(response) ? getHttpResponseString(response) : null;
        } catch (IOException e) {
            Log.w(TAG, "upload failed: " + url, e);
            return null;
        }
    }

    public static boolean isHttpResponseSuccess(HttpResponse response) {
        // Only exactly 200 counts as success; a null response from a failed send gives false
        // instead of throwing.
        return Helper.isNotNull(response) && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
    }

    /**
     * @return 响应内容，读取失败时为空字符串
     */
    public static String getHttpResponseString(HttpResponse response) {
        HttpEntity entity = response.getEntity();
        if (Helper.isNull(entity)) {
            return "";
        }
        try {
            // UTF-8 is used when the response declares no charset; reading still works after the
            // client is shut down because execute replaced the entity with a buffered copy.
            return EntityUtils.toString(entity, CHARSET);
        } catch (IOException e) {
            Log.w(TAG, "read failed", e);
            return "";
        }
    }

    /**
     * 当前是否有已连接的网络
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that exists but is not yet connected counts as unavailable.
        return Helper.isNotNull(info) && info.isConnected();
    }

    private static HttpResponse execute(HttpUriRequest request, String userAgent) throws IOException {
        // A null or empty userAgent leaves the header out rather than sending an empty value.
        if (Helper.isNotEmpty(userAgent)) {
            request.setHeader(HEADER_USER_AGENT1, userAgent);
        }
        DefaultHttpClient client = new DefaultHttpClient();
        // This route planner asks the selector for every target, so the system proxy properties
        // apply to each request.
        client.setRoutePlanner(new ProxySelectorRoutePlanner(
                client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
        try {
            HttpResponse response = client.execute(request);
            // 读入内存后即可释放连接
            if (Helper.isNotNull(response.getEntity())) {
                response.setEntity(new BufferedHttpEntity(response.getEntity()));
            }
            return response;
        } finally {
            // Runs on success and on failure, closing the per-call client; a response returned
            // from here no longer depends on its connection.
            client.getConnectionManager().shutdown();
        }
    }
}
