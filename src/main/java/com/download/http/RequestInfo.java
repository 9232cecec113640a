package com.download.http;

import java.util.Hashtable;

/**
 * 网络 RequestInfo 类  负责装载数据
 */
public class RequestInfo
{
	// 网站
	private String url;

	// POST内容
	private byte[] body;

	// 优先级
	private int priority;

	/**
	 * HttpLoader reads this value. 2 stops listener data and status callbacks, 1 skips writing the
	 * cache, and other values allow both.
	 */
	private int state;
	private boolean done;
	/**
	 * Cache file path set by fetchWith. When it is non-null, notifyResult writes the response
	 * under it.
	 */
	public String cacheKey;
	private boolean refresh;
	private String method;

	// 回调
	private DataListener listener;

	// Headers表头
	private Hashtable<String, String> headers;

	// Parameters数据列表
	private Hashtable<String, String> params;

	public void setDone(boolean done)
	{
		this.done = done;
	}

	/**
	 * Default constructor.
	 */
	public RequestInfo()
	{
	}

	/**
	 * Initialization with request information.
	 * 
	 * @param url 网址
	 * @param body POST字节数组
	 * @param listener 回调类
	 * @param priority 优先级
	 * @param state 状态
	 * @param refresh 送出缓存后是否再刷新
	 */
	public RequestInfo(String url, byte[] body, DataListener listener, int priority, int state, boolean refresh)
	{
		this.url = url;

		setListener(listener);
		setPriority(priority);
		setRefresh(refresh);
		setBody(body);
		setState(state);

		// After the default constructor, headers and params both stay null.
		this.headers = new Hashtable<String, String>();
		this.params = new Hashtable<String, String>();
	}

	/**
	 * Retrieves the HTTP headers associated with this request.
	 * 
	 * @return Table containing header information.
	 */
	public Hashtable<String, String> getHeaders()
	{
		return headers;
	}

	/**
	 * Obtains the URL of the request.
	 * 
	 * @return String representing the URL.
	 */
	public String getUrl()
	{
		return url;
	}

	/**
	 * Sets the request method.
	 * 
	 * @param method method
	 */
	public void setMethod(String method)
	{
		this.method = method;
	}

	/**
	 * Retrieves the HTTP method associated with this request.
	 * 
	 * @return the method
	 */
	public String getMethod()
	{
		return method;
	}

	/**
	 * Sets whether a cached answer is followed by a quiet reload.
	 * 
	 * @param refresh true to reload after the cached answer
	 */
	public void setRefresh(boolean refresh)
	{
		this.refresh = refresh;
	}

	/**
	 * Determines whether a cached answer is followed by a quiet reload.
	 * 
	 * @return true if the cached answer is reloaded.
	 */
	public boolean isRefresh()
	{
		return refresh;
	}

	/**
	 * Sets POST data and switches the method to POST.
	 * 
	 * @param body
	 */
	public void setBody(byte[] body)
	{
		// A null body leaves the earlier body and method untouched. A non-null body forces POST
		// until setMethod is called again.
		if (body != null)
		{
			this.body = body;
			setMethod("POST");
		}
	}

	/**
	 * Retrieves the body of an HTTP POST请求.
	 * 
	 * @return byte[]表示请求内容.
	 */
	public byte[] getBody()
	{
		return body;
	}

	public void setListener(DataListener listener)
	{
		this.listener = listener;
	}

	public DataListener getListener()
	{
		return listener;
	}

	/**
	 * Sets the request priority.
	 * 
	 * @param priority of this request
	 */
	public void setPriority(int priority)
	{
		this.priority = priority;
	}

	/**
	 * Retrieves the priority of this HTTP request.
	 * 
	 * @return integer representing the priority of the request.
	 */
	public int getPriority()
	{
		return priority;
	}

	/**
	 * 下载状态
	 * 
	 * @param state
	 */
	public void setState(int state)
	{
		this.state = state;
	}

	public int getState()
	{
		return state;
	}
}
