package com.download.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.taldaza.autocar.service.StringUtils;

/**
 * One API call: loads the url through HttpLoader (cache first), parses the answer with
 * ResponseParser by type and reports to the ApiCallback on the main thread. The request code and
 * the send methods go by several names in the screens; each alias does the same thing.
 */
public class ApiRequest implements DataListener, TaskListener
{
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ApiCallback callback;
	private int requestCode;
	private int type;
	private Object tag;
	private String keyword;

	public ApiRequest(Context context, ApiCallback callback)
	{
		this.callback = callback;
	}

	public void setRequestCode(int code) { requestCode = code; }

	public int getRequestCode() { return requestCode; }

	public void setTag(Object tag) { this.tag = tag; }
	@SuppressWarnings("unchecked")
	public <T> T getTag() { return (T) tag; }

	public void setKeyword(String keyword) { this.keyword = keyword; }
	public String getKeyword() { return keyword; }

	public void execute(Context ctx, String url, int type, String cacheKey) { requestWithOptions(ctx, url, type, cacheKey, 0, false); }
	public void execute(Context ctx, String url, int type, String cacheKey, int mode) { requestWithOptions(ctx, url, type, cacheKey, mode, false); }

	/**
	 * type picks the parser. cacheKey names the cached page (empty for none); mode 1 leaves the
	 * cache unwritten; refresh delivers the cached page and then reloads it quietly.
	 */
	public void requestWithOptions(Context ctx, String url, int type, String cacheKey, int mode, boolean refresh)
	{
		this.type = type;
		HttpLoader.getInstance(ctx).fetch(new RequestInfo(url, null, this, 0, mode, refresh), cacheKey);
	}

	// DataListener: the cached text (on the caller's thread) or the finished task (on a worker).
	@Override
	public void onData(RequestInfo req, Object obj)
	{
		String json = obj instanceof DownloadTask ? StringUtils.decodeUtf8(((DownloadTask)obj).getData()) : (String)obj;
		try
		{
			new ResponseParser(json, type, this).parse();
		}
		catch (Exception ex)
		{
			// An HTML page, a top-level array or a missing key: the answer did not parse.
			ex.printStackTrace();
			onParseError(type);
		}
	}

	@Override
	public void onStatus(final Object task, final int status)
	{
		handler.post(() -> callback.onFailure(this, task, status));
	}

	@Override
	public void onDone(Object obj)
	{
	}

	// TaskListener: ResponseParser reports through onResult (parsed) and onParseError (unparsed).
	@Override
	public void onStart()
	{
	}

	@Override
	public void onComplete()
	{
	}

	@Override
	public void onResult(final Object result, final int type)
	{
		handler.post(() -> callback.onSuccess(this, result, type));
	}

	@Override
	public void onParseError(final int type)
	{
		handler.post(() -> callback.onError(this, type));
	}
}
