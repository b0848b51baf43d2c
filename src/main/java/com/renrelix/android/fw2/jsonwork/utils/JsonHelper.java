/*
 * Encodes text or a JSONObject as a caller-chosen prefix, then a run of random letters and digits,
 * then the Base64 of the UTF-8 bytes, and decodes such strings back into JSONObjects. Both public
 * encode overloads end in the private simpleEncode, which builds the prefix and padding and
 * appends Helper.encodeByBase64 of the text. Decoding must be given the same prefix and random
 * length used to encode, because it skips exactly that many characters before Base64-decoding and
 * never checks what the padding characters are.
 */
package com.renrelix.android.fw2.jsonwork.utils;

import android.util.Base64;
import android.util.Log;

import com.renrelix.android.fw2.utils.Helper;

import java.io.UnsupportedEncodingException;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简单的JSON编码与解码<br/>
 *
 * 格式：前缀 + 指定长度的随机字符 + UTF-8文本的Base64<br/>
 */
public class JsonHelper {

    private static final String TAG = "JsonHelper";

    private static final String DEFAULT_PREFIX = "0";

    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /**
     * Shared by every caller and used only to pick padding characters, which decoding skips
     * without reading, so its output never has to be reproduced.
     */
    private static final Random RANDOM = new Random();

    public static String simpleEncode(String prefix, int randomLength, JSONObject json) {
        return simpleEncode(prefix, randomLength, json.toString());
    }

    /**
     * @return "0" + Base64(text)
     */
    public static String simpleEncode(String text) {
        return simpleEncode(DEFAULT_PREFIX, 0, text);
    }

    /**
     * @return 解码后的JSON，文本不是该格式时返回null
     */
    public static JSONObject simpleJsonDecode(String prefix, int randomLength, String text) {
        // The length check only rejects text shorter than prefix plus padding: with prefix "x" and
        // length 4, "x12" has 3 characters and returns null here, while exactly five characters
        // passes and then fails below as not JSON, since an empty remainder decodes to empty text.
        if (text == null || !text.startsWith(prefix) || text.length() < prefix.length() + randomLength) {
            return null;
        }
        try {
            // Base64.DEFAULT also accepts the NO_WRAP output written by encoding; characters
            // outside Base64 raise IllegalArgumentException, which is caught so callers get null
            // instead of an exception.
            byte[] data = Base64.decode(text.substring(prefix.length() + randomLength), Base64.DEFAULT);
            return new JSONObject(new String(data, "UTF-8"));
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "not base64: " + text);
        } catch (JSONException e) {
            Log.d(TAG, "not json: " + text);
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, "no UTF-8", e);
        }
        return null;
    }

    /**
     * With prefix "0", length 3 and text "{}", the result is "0", then three characters drawn from
     * RANDOM_CHARS, then the Base64 of "{}".
     */
    private static String simpleEncode(String prefix, int randomLength, String text) {
        StringBuilder sb = new StringBuilder(prefix);
        for (int i = 0; i < randomLength; i++) {
            sb.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
        }
        try {
            return sb.append(Helper.encodeByBase64(text.getBytes("UTF-8"))).toString();
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this branch is not expected;
            // wrapping it unchecked spares callers a throws clause.
            throw new IllegalStateException(e);
        }
    }
}
