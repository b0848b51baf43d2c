/*
 * Sends a JSON payload to a server by form POST, plain GET or multipart upload on a background
 * thread and decodes the text reply into a JSONObject through JsonHelper, using an encode prefix
 * (default "0") and a random-string length (default 3). mSendType picks the branch in
 * doInBackground; POST and upload send the list built by createRequestParams, which appends the
 * JSON string and the tag to any caller parameters. onPostExecute logs a null result and passes
 * the result, tag and extra objects to the callback. The static factories check connectivity
 * first, return null when offline and otherwise set the send type before calling execute.
 */
package com.renrelix.android.fw2.jsonwork;

import android.util.Log;

import com.renrelix.android.fw2.jsonwork.utils.JsonHelper;
import com.renrelix.android.fw2.utils.ActivityHelper;
import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.fw2.utils.NetworkHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 
 * 这是封装网络命令使用的类，同时，仅限于解析JSON数据使用<br/>
 * 
 * JSONObject就是解析后的结果<br/>
 */
public class JSONCommand extends AbstractDataCommand<JSONObject> {
	
	/**
	 * Form key under which createRequestParams sends the serialised JSON; PostDriveInfoCommand
	 * uses the same key as a literal.
	 */
	private static final String KEY_HTTP_REQUEST_PARAMS_JSON_STRING = "p";
	
	/**
	 * Form key carrying the command tag as a decimal string, added only alongside the JSON entry.
	 */
	private static final String KEY_HTTP_REQUEST_PARAMS_GACT = "gact";
	
	/*
	 * 随机字符串的长度
	 */
	private static final int LENGTH_RANDOM_STRING = 3;
	
	/**
	 * 该值表示加密时用这个字符串在前面添加标识以防乱码<br/>
	 * 
	 */
	private static final String PREFIX_ENCODE_JSON_STRING = "0";
	
	/**
	 * Passed to JsonHelper for both encode and decode; a GET reply is decoded only while this
	 * passes Helper.isNotEmpty.
	 */
	private String mEncodePrefix = PREFIX_ENCODE_JSON_STRING;
	
	/**
	 * 随机字符长度<br/>
	 */
	private int mRandomStringLength = LENGTH_RANDOM_STRING;
	
	/**
	 * JSON数据<br/>
	 * 对应KEY_HTTP_REQUEST_PARAMS_JSON_STRING
	 */
	private JSONObject mJson;
	
	/*
	 * 标识用Post方式发送到网络端
	 */
	public static final int SEND_TYPE_POST = 0;
	
	/**
	 * 标识用Get方式发送到网络端<br/>
	 */
	public static final int SEND_TYPE_GET = 1;
	
	/**
	 * 标识用文件形式上传<br/>
	 */
	public static final int SEND_TYPE_UPLOAD = 2;
	
	
	/**
	 * 仅限于Upload方式时启用<br/>
	 */
	private File mFileForUpload;
	
	/**
	 * 上传文件时，表示新的文件名字<br/>
	 */
	private String mNewFileName;
	/**
	 * 上传文件时，文件域的名字<br/>
	 */
	private String mFormName;
	
	private static final String TAG = "JSONCommand";
	
	/**
	 * 这个发送到服务器的方式<br/>
	 */
	private int mSendType = SEND_TYPE_POST;
	
	/**
	 * Leaves tag 0, POST, the default prefix and length and no JSON, so fields must be set before
	 * execute.
	 */
	public JSONCommand() {
	}
	
	public JSONObject getJson() {
		return mJson;
	}
	
	public void setJson(JSONObject json) {
		this.mJson = json;
	}
	
	public int getSendType() {
		return mSendType;
	}
	
	/**
	 * @param sendType
	 */
	public void setSendType(int sendType) {
		// Must be called before execute, since doInBackground reads the type on the worker thread;
		// a value other than the three SEND_TYPE constants makes doInBackground return null.
		this.mSendType = sendType;
	}
	
	/**
	 * 对外简单创建方法<br/>
	 * 
	 * @param url the url
	 * @param userAgent  the user agent
	 * @param json the json
	 * @param extraObjects can be other params!
	 */
	public JSONCommand(String url, JSONObject json, String userAgent,
			Object... extraObjects) {
		// Tag 0 and a null callback, so a command built this way delivers its result to no one.
		this(0, url, json, userAgent, null, extraObjects);
	}

	/**
	 * <strong>setJson setSendType 会更改属性</strong><br/>
	 * 
	 * @param tag the tag
	 * @param url the url
	 * @param userAgent  the user agent
	 * @param json the json
	 * @param jsonCallback the json callback
	 * @param extraObjects can be other params!
	 */
	public JSONCommand(int tag, String url, JSONObject json, String userAgent,
			CommandCallback<JSONObject> jsonCallback,
			Object... extraObjects) {
		// The parameter list is null, so createRequestParams sends only the JSON and tag entries.
		super(tag, url, userAgent, null, jsonCallback, extraObjects);
		this.mJson = json;
	}
	
	/**
	 * 携带自身所有参数的构造函数<br/>
	 * 
	 * @param tag the tag
	 * @param url the url
	 * @param encodePrefix the encode prefix
	 * @param randomStringLength the random string length
	 * @param json  the json
	 * @param userAgent the user agent
	 * @param paramsList the params list
	 * @param callback the json callback
	 * @param extraObjects the extra objects
	 */
	public JSONCommand(int tag, String url, String encodePrefix, 
			int randomStringLength, JSONObject json,
			String userAgent, List<NameValuePair> paramsList, 
			CommandCallback<JSONObject> callback,
			Object... extraObjects) {
		super(tag, url, userAgent, paramsList, callback, extraObjects);
		this.mJson = json;
		this.mEncodePrefix = encodePrefix;
		this.mRandomStringLength = randomStringLength;
	}
	
	/**
	 * 携带上传文件的构造函数<br/>
	 * <strong>setSendType 会更改本对象属性</strong>
	 * 
	 * @param tag the tag
	 * @param url the url
	 * @param file 要上传的文件
	 * @param newFileName the new file name
	 * @param json the json
	 * @param paramsList the params list with server
	 * @param userAgent  the user agent
	 * @param jsonCallback  the json callback
	 * @param extraObjects the extra objects
	 */
	public JSONCommand(int tag, 
			String url, 
			File file,
			String newFileName,
			JSONObject json, List<NameValuePair> paramsList,
			String userAgent,
			CommandCallback<JSONObject> jsonCallback, 
			Object... extraObjects) {
		// This constructor leaves mFormName null; the file-path upload factory without a form name
		// goes through the other constructor with an empty string instead.
		super(tag, url, userAgent, paramsList, jsonCallback, extraObjects);
		this.mJson = json;
		this.mNewFileName = newFileName;
		this.mFileForUpload = file;
	}
	
	/**
	 * 携带上传文件的构造函数<br/>
	 * <strong>setSendType 会更改本对象属性</strong>
	 * 
	 * @param tag the tag
	 * @param url the url
	 * @param file the file
	 * @param newFileName the new file name
	 * @param formName the form name
	 * @param json the json
	 * @param paramsList the params list
	 * @param userAgent the user agent
	 * @param jsonCallback the json callback
	 * @param extraObjects the extra objects
	 */
	public JSONCommand(int tag, 
			String url, 
			File file,
			String newFileName,
			String formName,
			JSONObject json, List<NameValuePair> paramsList,
			String userAgent,
			CommandCallback<JSONObject> jsonCallback, 
			Object... extraObjects) {
		// Keeps formName so NetworkHelper.upload receives it as the name of the file field.
		super(tag, url, userAgent, paramsList, jsonCallback, extraObjects);
		this.mJson = json;
		this.mNewFileName = newFileName;
		this.mFormName = formName;
		this.mFileForUpload = file;
	}
	
	@Override
    protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected JSONObject doInBackground(Void... params) {
		
		JSONObject result = null;
		HttpResponse response;
		String responseStr;
		// Each branch leaves result null on a missing, unsuccessful or blank reply, so the
		// callback sees null for all of these alike.
		switch (getSendType()) {
        case SEND_TYPE_POST:
            // POST decodes with this command's own prefix and length through decode(String).
            response = NetworkHelper.sendHttpPostString(getUrl(), createRequestParams(mJson), getUserAgent1());
            if (Helper.isNotNull(response) && NetworkHelper.isHttpResponseSuccess(response)) {
                responseStr = NetworkHelper.getHttpResponseString(response);
                if (Helper.isNotEmpty(responseStr.trim())) {
                    result = decode(responseStr);
                }
            }
            break;
        case SEND_TYPE_GET:
            // GET sends neither the parameter list nor the JSON; only the URL and user agent go
            // out.
            response = NetworkHelper.sendHttpGetString(getUrl(), getUserAgent1());
            if (Helper.isNotNull(response) && NetworkHelper.isHttpResponseSuccess(response)) {
                responseStr = NetworkHelper.getHttpResponseString(response);
                if (Helper.isNotEmpty(responseStr.trim()) && Helper.isNotEmpty(mEncodePrefix)) {
                    result = decode(mEncodePrefix, mRandomStringLength, responseStr);
                }
            }
            break;
        case SEND_TYPE_UPLOAD:
            // Upload returns the reply text directly rather than an HttpResponse, so no status
            // check is made here and any non-empty text is decoded.
            responseStr = NetworkHelper.upload(getUrl(), createRequestParams(mJson), mFileForUpload, mNewFileName, mFormName, getUserAgent1());

            if (Helper.isNotEmpty(responseStr)) {
                result = decode(responseStr);
            }
            break;
        }
        
		return result;
	}
	
	/**
	 * {@inheritDoc}
	 * @see com.renrelix.android.fw2.jsonwork.AbstractDataCommand#onProgressUpdate(Void[])
	 */
	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}
	
	/**
	 * {@inheritDoc}
	 *
	 * @see com.renrelix.android.fw2.jsonwork.AbstractDataCommand#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// Null covers every failure path of doInBackground, so this log cannot tell them apart.
		if (Helper.isNull(result)) {
			Log.d(TAG, "Http response was wrong");
		}
		
		if (Helper.isNotNull(getCallback())) {
			// Called on the UI thread whether or not the result is null; the boolean returned is
			// ignored.
			getCallback().onCommandCallback(getTag(), result, getExtraObjects());
		}
	}
	
	/**
	 * {@inheritDoc}
	 * @see com.renrelix.android.fw2.jsonwork.AbstractDataCommand#onCancelled()
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	/**
	 * 检测网络
	 * 
	 * @return 
	 */
	private static boolean hasNetwork() {
		// Every static factory calls this first; when it returns false the factory builds nothing
		// and returns null, so callers must null-check the returned command.
		if (NetworkHelper.isNetworkAvailable(ActivityHelper.getGlobalApplicationContext())) {
			return true;
		} else {
			Log.i(TAG, "No connect to network!");
			return false;
		}
	}
	
	/**
	 * 创建请求参数<br/>
	 *
	 * @param json
	 * @return 默认操作<br/>
	 *         将KEY_HTTP_REQUEST_PARAMS_JSON_STRING,KEY_HTTP_REQUEST_PARAMS_GACT
	 *         键值对写入请求参数中
	 */
	protected List<NameValuePair> createRequestParams(JSONObject json) {
	    
		// Caller parameters come first, then the JSON entries; for example params [a=1], JSON
		// {"k":2} and tag 5 give [a=1, p={"k":2}, gact=5].
		List<NameValuePair> result = new ArrayList<NameValuePair>(1);
		if (Helper.isNotNull(getParamsList())) {
			result.addAll(getParamsList());
		}
		
		// When json is null or fails Helper.isNotEmpty, neither p nor gact is added, so the tag is
		// not sent either.
		if (Helper.isNotEmpty(json)) {
			String jsonStr = json.toString();
            result.add(new BasicNameValuePair(KEY_HTTP_REQUEST_PARAMS_JSON_STRING, jsonStr));
            Log.d(KEY_HTTP_REQUEST_PARAMS_GACT, "gact:" + getTag() + " Str:" + jsonStr);
			result.add(new BasicNameValuePair(KEY_HTTP_REQUEST_PARAMS_GACT, 
					String.valueOf(getTag())));
		}
		return result;
	}
	
	protected String encode(JSONObject json) {
		// Uses the same prefix and random-string length that decode(String) uses.
		return JsonHelper.simpleEncode(this.mEncodePrefix, this.mRandomStringLength, json);
	}
	
	protected JSONObject decode(String responseStr) {
		return decode(this.mEncodePrefix, this.mRandomStringLength, responseStr);
	}
	
	protected JSONObject decode(String prefix, int randomStringLength, 
			String responseStr) {
		// Both other decode paths end here, so JsonHelper.simpleJsonDecode alone determines how a
		// reply string maps to a JSONObject.
		return JsonHelper.simpleJsonDecode(prefix, randomStringLength, responseStr);
	}
	
	public static JSONCommand postForResult(int tag, String url, 
			JSONObject json, 
			String userAgent, 
			CommandCallback<JSONObject> jsonCallback, 
			Object... extraObjects) {
		
		// Stays null when there is no network, and the callback is then never called.
		JSONCommand result = null;
		// hasNetwork连接，就继续执行
		if (hasNetwork()) {
			result = new JSONCommand(tag, url, 
					json, 
					userAgent, 
					jsonCallback, 
					extraObjects);
			result.execute();
		}
		
		return result;
	}
	
	/**
	 * Among the POST factories, only this one and the six-argument post accept extra form
	 * parameters and a custom prefix and length.
	 */
	public static JSONCommand postForResult(int tag, String url, 
			String encodePrefix, 
			int randomStringLength, 
			JSONObject json,
			String userAgent,
			List<NameValuePair> paramsList,
			CommandCallback<JSONObject> jsonCallback, 
			Object... extraObjects) {
		
		JSONCommand result = null;
		// hasNetwork连接，就继续执行
		if (hasNetwork()) {
			
			result = new JSONCommand(tag, url, 
					encodePrefix,
					randomStringLength,
					json, 
					userAgent,
					paramsList,
					jsonCallback, 
					extraObjects);
			result.execute();
		}
		
		return result;
	}
	
	
	
	public static JSONCommand post(String url, JSONObject json, 
			String userAgent) {
		JSONCommand result = null;
		if (hasNetwork()) {
			result = new JSONCommand(url, 
					json, 
					userAgent);
			result.execute();
		}
		return result;
	}
	
	public static JSONCommand post(String url, 
			String encodePrefix, int randomStringLength, 
			JSONObject json, 
			String userAgent, 
			List<NameValuePair> paramsList) {
		 JSONCommand result = null;
		 if (hasNetwork()) {
		    // Tag 0 and a null callback; the reply is decoded but delivered to no one.
		    result = new JSONCommand(0, url, encodePrefix, randomStringLength, json, userAgent, paramsList, null);
			result.execute();
		 }
		 return result;
	}
	
	public static JSONCommand getForResult(int tag, 
			String url,
			CommandCallback<JSONObject> jsonCallback, 
			Object... extraObjects) {
		JSONCommand result = null;
		
		if (hasNetwork()) {
			// JSON and user agent are both null here; with SEND_TYPE_GET the JSON is not sent
			// anyway.
			result = new JSONCommand(tag, url,  
					null,
					null,
					jsonCallback, 
					extraObjects);
			
			// The type is set between construction and execute, since doInBackground reads it once
			// the task starts.
			result.setSendType(SEND_TYPE_GET);
			
			result.execute();
		}
		
		return result;
	}
	
	public static JSONCommand getForResult(int tag, String url, 
    		String encodePrefix, int randomStringLength, 
    		String userAgent, 
    		CommandCallback<JSONObject> jsonCallback, 
    		Object... extraObjects) {
    	 JSONCommand result = null;
        // Unlike the other GET factories, this one lets the caller choose the prefix and length
        // used to decode the reply.
        if (hasNetwork()) {
        	result = new JSONCommand(tag, url,
        			encodePrefix,
        			randomStringLength,
					null,
					userAgent,
					null,
					jsonCallback, 
					extraObjects);
			
			result.setSendType(SEND_TYPE_GET);
			
			result.execute();
        }
        return result;
    }
	
	/**
	 * 
	 * @param tag the tag
	 * @param url the url
	 * @param userAgent  the user agent
	 * @param jsonCallback the json callback
	 * @param extraObjects can be other params!
	 * @return 
	 */
	public static JSONCommand getForResult(int tag, 
			String url,
			String userAgent,
			CommandCallback<JSONObject> jsonCallback, 
			Object... extraObjects) {
		JSONCommand result = null;
		
		if (hasNetwork()) {
			result = new JSONCommand(tag, url,  
					null,
					userAgent,
					jsonCallback, 
					extraObjects);
			result.setSendType(SEND_TYPE_GET);
			result.execute();
		}
		
		return result;
	}
	
	public static JSONCommand upload(int tag, String url, 
			File file, String newFileName, 
			String formName,
			JSONObject json, 
			List<NameValuePair> paramsList,
			String userAgent, 
			CommandCallback<JSONObject> jsonCallback, 
			Object... extraObjects) {
		JSONCommand result = null;
		if (hasNetwork()) {
			
			result = new JSONCommand(tag, url, 
					file,
					newFileName,
					formName,
					json,
					paramsList,
					userAgent,
					jsonCallback, 
					extraObjects);
			// Without this the command would POST instead of uploading, because the constructor
			// keeps the default SEND_TYPE_POST.
			result.setSendType(SEND_TYPE_UPLOAD);
			result.execute();
		}
		
		return result;
	}
	
	public static JSONCommand upload(int tag, String url, 
			String filePath, 
			String newFileName,
			JSONObject json, 
			List<NameValuePair> paramsList,
			String userAgent, 
			CommandCallback<JSONObject> jsonCallback, 
			Object... extraObjects) {
		File file = null;
		// An empty or null path leaves file null, which is passed on unchanged to
		// NetworkHelper.upload.
		if (Helper.isNotEmpty(filePath)) {
			file = new File(filePath);
		}
		
		// Passes an empty form name rather than null.
		return upload(tag, url, file, newFileName, "", json, paramsList, userAgent, jsonCallback, extraObjects);
	}
	
	public static JSONCommand upload(int tag, String url, 
			String filePath, 
			String newFileName,
			String formName,
			JSONObject json, 
			List<NameValuePair> paramsList,
			String userAgent, 
			CommandCallback<JSONObject> jsonCallback, 
			Object... extraObjects) {
		File file = null;
		if (Helper.isNotEmpty(filePath)) {
			file = new File(filePath);
		}
		
		return upload(tag, url, file, newFileName, formName, json, paramsList, userAgent, jsonCallback, extraObjects);
	}
}
