/*
 * Base for background commands built on AsyncTask with no input and no progress values, producing
 * a result of type T. It only stores the request settings (tag, URL, user agent, parameter list),
 * a callback and extra objects, which subclasses read in doInBackground and hand back in
 * onPostExecute. The base lifecycle methods add nothing to the AsyncTask defaults: doInBackground
 * returns null and onPostExecute invokes no callback, so a subclass must override both to do work
 * and report it. All settings must be in place before execute is called, because the worker thread
 * reads them after that.
 */
package com.renrelix.android.fw2.jsonwork;

import android.os.AsyncTask;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 *
 * 这是一个异步处理命令<br/>
 * 
 * @param <T> 异步处理结果的类型
 */
public abstract class AbstractDataCommand<T> extends AsyncTask<Void, Void, T> {
	
	/**
	 * 当异步处理执行完成，会进入这个方法<br/>
	 * 
	 * @param <T>
	 */
	public interface CommandCallback<T> {
		
        /**
         * 当异步处理执行完成后，会调用回调方法<br/>
         * 
         * @param tag tag作标识使用
         * @param commandResult 异步处理后得到的结果<br/>
         * @param extraObjects the extra objects
         * @return 用户使用此返回值来判断异步结果的可行性
         */
		boolean onCommandCallback(
				int tag, 
				T commandResult, 
				Object... extraObjects);
	}
	
	/**
	 * the tag<br/>
	 */
	private int mTag;
	
	/**
	 * the url<br/>
	 */
	private String mUrl;
	
	/**
	 * the user agent<br/>
	 */
	private String mUserAgent;
	
	/**
	 * the params list<br/>
	 */
	private List<NameValuePair> mParamsList = null;
	
	/**
	 * the callback<br/>
	 */
	private CommandCallback<T> mCallback;
	
	/**
	 * the object used to be passed in callback<br/>
	 */
	private Object[] mExtraObjects;

    public Object[] getExtraObjects() {
        return mExtraObjects;
    }

    public void setExtraObjects(Object... extraObjects) {
        this.mExtraObjects = extraObjects;
    }

    public int getTag() {
        return mTag;
    }

    public void setTag(int tag) {
        this.mTag = tag;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getUserAgent1() {
        return mUserAgent;
    }

    public void setUserAgent1(String userAgent) {
        this.mUserAgent = userAgent;
    }

    public List<NameValuePair> getParamsList() {
        return mParamsList;
    }

    public void setParamsList(List<NameValuePair> paramsList) {
        this.mParamsList = paramsList;
    }

    public CommandCallback<T> getCallback() {
        return mCallback;
    }

    public void setCallback(CommandCallback<T> callback) {
        this.mCallback = callback;
    }

    /**
     *
     * 设置一个不需要callback的命令<br/>
     * 
     * @param url the url
     * @param userAgent  the user agent
     * @param paramsList the params list
     */
    public AbstractDataCommand(String url, String userAgent,
                               List<NameValuePair> paramsList) {
		// Delegates with tag 0 and a null callback; no extra objects are passed, so mExtraObjects
		// becomes a zero-length array rather than null.
		this(0, url, userAgent, paramsList, null);
	}

	/**
	 * Leaves every field at its default (tag 0, the rest null), so the setters must be called
	 * before execute.
	 */
	public AbstractDataCommand() {
		
	}
	
	/**
	 * 
	 * @param tag the tag
	 * @param url the url
	 * @param userAgent  the user agent
	 * @param paramsList the params list
	 * @param callback the callback
	 * @param extraObjects can be other params!
	 */
	public AbstractDataCommand(int tag, String url, String userAgent,
                               List<NameValuePair> paramsList, CommandCallback<T> callback, Object... extraObjects) {
		this.mTag = tag;
		this.mUrl = url;
		this.mUserAgent = userAgent;
		this.mParamsList = paramsList;
		this.mCallback = callback;
		// Stored as passed and later given unchanged to CommandCallback.onCommandCallback as its
		// varargs.
		this.mExtraObjects = extraObjects;
	}
	
	/**
	 * 执行异步操作之前首先进入该方法<br/>
	 * 
	 * {@inheritDoc}
	 * 
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override
	protected T doInBackground(Void... params) {
		// Subclasses replace this; the base result is always null.
		return null;
	}
	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}
	@Override
	protected void onPostExecute(T result) {
		super.onPostExecute(result);
	}
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
}
