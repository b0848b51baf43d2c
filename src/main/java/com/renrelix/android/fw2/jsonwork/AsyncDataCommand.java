/*
 * Runs a form POST in the background and hands the raw, unconverted result to the callback, which
 * must cast it itself (PostDriveInfoCommand casts it to HttpResponse). The static helpers build
 * and start a command in one call.
 */
package com.renrelix.android.fw2.jsonwork;

import com.renrelix.android.fw2.utils.Helper;
import com.renrelix.android.fw2.utils.NetworkHelper;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 异步处理工具类，泛型为Object<br/>
 * 
 * 注意：你需要自己进行转换<br/>
 */
public class AsyncDataCommand extends AbstractDataCommand<Object> {
	
	public AsyncDataCommand() {
		super();
	}
	
	/**
	 * @param url
	 * @param userAgent
	 * @param paramsList
	 */
	public AsyncDataCommand(String url, String userAgent,
			List<NameValuePair> paramsList) {
		super(url, userAgent, paramsList);
	}
	
	/**
	 *
	 * @param tag
	 * @param url
	 * @param userAgent
	 * @param paramsList
	 * @param callback
	 * @param extraObjects
	 */
	public AsyncDataCommand(int tag, String url, String userAgent,
			List<NameValuePair> paramsList, CommandCallback<Object> callback,
			Object... extraObjects) {
		super(tag, url, userAgent, paramsList, callback, extraObjects);
	}
	
	
	
	
	@Override
	protected Object doInBackground(Void... params) {
		
		Object result = null;
		// The request is sent only when URL, parameter list and user agent all pass
		// Helper.isNotEmpty; otherwise the result stays null and the callback still runs with
		// null.
		if (Helper.isNotEmpty(getUrl()) &&
				Helper.isNotEmpty(getParamsList()) && Helper.isNotEmpty(getUserAgent1())) {
			result = NetworkHelper.sendHttpPostString(getUrl(), getParamsList(), getUserAgent1());
		}
		return result;
	}
	
	/**
	 * {@inheritDoc}
	 * @see com.renrelix.android.fw2.jsonwork.AbstractDataCommand#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		
		if (Helper.isNotNull(getCallback())) {
			// Runs on the UI thread after doInBackground; the boolean the callback returns is
			// ignored here.
			getCallback().onCommandCallback(getTag(), result, getExtraObjects());
		}
	}
	
	
	
	
	
	public static AsyncDataCommand post(String url, String userAgent, List<NameValuePair> paramsList) {
		
		// No callback is given, so the response is never delivered; the caller can still use the
		// returned AsyncTask, for example to cancel it.
		AsyncDataCommand result = new AsyncDataCommand(0, url, userAgent, paramsList, null);
		
		result.execute();
		
		return result;
	}
	
	public static AsyncDataCommand postForResult(int tag, String url, 
			String userAgent, List<NameValuePair> paramsList, 
			CommandCallback<Object> callback, 
			Object... extraObjects) {
		
		AsyncDataCommand result = new AsyncDataCommand(tag, url, userAgent, paramsList, callback, extraObjects);
		
		result.execute();
		
		return result;
	}
	
}
