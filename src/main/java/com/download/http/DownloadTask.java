package com.download.http;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * One HTTP request run by HttpDispatcher; it keeps the response and reports to its ResponseListener.
 */
public class DownloadTask
{
	public static final byte MODE_DEFAULT = 0;
	public static final byte MODE_DIRECT = 0;
	public static final byte MODE_PROXY = 1;

	public static final int STATE_CONNECTING = 1;
	public static final int STATE_RECEIVING = 2;
	public static final int STATE_DONE = 3;
	public static final int STATE_CANCELLED = 4;

	public HttpDispatcher dispatcher;
	public Vector<Header> requestHeaders = new Vector<Header>();
	public int statusCode;
	public int contentLength;
	public HttpURLConnection connection;
	public boolean bufferData;
	/** Counts this task's retries after a -1 response code. */
	public int retryCount;

	private URL url;
	private final String method;
	private final ResponseListener listener;
	private final InputStream body;
	private final Object userData;
	private final byte connectionType;
	private final byte proxyMode;
	private final String proxyHeader;
	private final String proxyHost;
	private final int proxyPort;
	private volatile int state;
	private boolean handled;
	private int received;
	private byte[] data;

	public DownloadTask(String url, String method, ResponseListener listener, TaskListener callback, InputStream body, Object userData,
			byte connectionType, boolean bufferData, byte proxyMode, String proxyHeader, String proxyHost, int proxyPort)
	{
		try
		{
			this.url = new URL(url);
		}
		catch (MalformedURLException ex)
		{
			ex.printStackTrace();
		}
		// HttpDispatcher sends anything but "GET" as POST.
		this.method = method == null ? "GET" : method;
		this.listener = listener;
		this.body = body;
		this.userData = userData;
		this.connectionType = connectionType;
		this.bufferData = bufferData;
		this.proxyMode = proxyMode;
		this.proxyHeader = proxyHeader;
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
	}

	public URL getUrl()
	{
		return url;
	}

	public String getMethod()
	{
		return method;
	}

	public InputStream getBody()
	{
		return body;
	}

	public Object getUserData()
	{
		return userData;
	}

	public byte getConnectionType()
	{
		return connectionType;
	}

	public byte getProxyMode()
	{
		return proxyMode;
	}

	public String getProxyHeader()
	{
		return proxyHeader;
	}

	public String getProxyHost()
	{
		return proxyHost;
	}

	public int getProxyPort()
	{
		return proxyPort;
	}

	public int getState()
	{
		return state;
	}

	public void setState(int state)
	{
		this.state = state;
	}

	// A finished or cancelled task no longer blocks a new request for the same URL.
	public boolean isSameRequest(DownloadTask other)
	{
		return state != STATE_DONE && state != STATE_CANCELLED && url.toString().equals(other.url.toString()) && method.equals(other.method);
	}

	// Each task is new when added, so there is nothing to reset.
	public void prepare()
	{
	}

	public void cancel()
	{
		setState(STATE_CANCELLED);
	}

	public void setRequestHeaders(Hashtable<String, String> headers)
	{
		for (Map.Entry<String, String> e : headers.entrySet())
			requestHeaders.addElement(new Header(e.getKey(), e.getValue()));
	}

	public boolean acceptsGzip()
	{
		return true;
	}

	public boolean readsFully()
	{
		return true;
	}

	// Nothing reads these back: the body arrives through fireData and setData.
	public void setResumable(boolean resumable)
	{
	}

	public void addResponseHeader(String key, String value)
	{
	}

	public void setInputStream(InputStream in)
	{
	}

	public void setData(byte[] data)
	{
		this.data = data;
		received = data.length;
	}

	public byte[] getData()
	{
		return data;
	}

	public int getReceivedLength()
	{
		return received;
	}

	public boolean isHandled()
	{
		return handled;
	}

	public boolean fireHeaders(HttpDispatcher d, byte source)
	{
		return listener.onHeaders(d, this, source);
	}

	public void fireData(HttpDispatcher d, byte[] chunk, byte source)
	{
		received += chunk.length;
		listener.onData(d, this, chunk, source);
	}

	public void fireError(HttpDispatcher d, Throwable ex)
	{
		listener.onError(d, this, ex);
	}

	// The last event of a run: the task is done and leaves the dispatcher's list before the
	// listener hears of it, so that a request sent from the callback is not taken for this one.
	public void fireStatus(HttpDispatcher d, byte status, int code)
	{
		if (status != 2) state = STATE_DONE;
		if (dispatcher != null) dispatcher.removeTask(this);
		listener.onStatus(d, this, status, code);
		handled = true;
	}
}
