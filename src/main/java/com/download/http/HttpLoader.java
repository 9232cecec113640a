/*
 * Answers requests from an on-disk cache or from the network and passes the results to each
 * request's DataListener. fetchWith reads cached bytes for the given path; when they are absent or
 * bypassed, it checks the network type and queues a DownloadTask on the shared dispatcher.
 * Otherwise it delivers the cache and, if refresh is set, starts a reload on its own thread. As
 * the task's ResponseListener, the loader turns dispatcher status into listener calls and writes
 * downloaded bytes to the cache. Request state 2 marks a silent reload: listeners are not told,
 * but the cache is still written.
 */
package com.download.http;

import android.content.Context;
import android.text.TextUtils;

import com.taldaza.autocar.service.Constants;
import com.taldaza.autocar.service.FileUtils;
import com.taldaza.autocar.service.NetworkUtils;
import com.taldaza.autocar.service.UrlUtils;

import java.io.ByteArrayInputStream;

public class HttpLoader implements ResponseListener
{

	private static HttpLoader instance;
	private static Context context;
	public static HttpDispatcher sharedDispatcher;

	/**
	 * The instance is created once, but context is replaced by every caller's application context.
	 */
	public static HttpLoader getInstance(Context ctx)
	{
		if (instance == null) instance = new HttpLoader(ctx);
		if (sharedDispatcher == null) sharedDispatcher = new HttpDispatcher(6, 5);
		context = ctx.getApplicationContext();
		return instance;
	}

	private HttpLoader(Context ctx)
	{
		context = ctx;
	}

	public void fetch(RequestInfo rqst, String filename)
	{
		fetchWith(rqst, filename, false, false, true, false);
	}

	/**
	 * skipCache skips the cache read, and forceNetwork forces the network even when cached data
	 * exists. cancel replaces active tasks, and scheduled is passed on as bScheduled.
	 */
	public void fetchWith(RequestInfo requestInfo, String filePath, boolean skipCache, boolean cancel, boolean scheduled, boolean forceNetwork)
	{
		if (requestInfo == null) return;
		requestInfo.cacheKey = filePath;
		byte[] cached = null;
		ByteArrayInputStream bis = null;
		if (requestInfo.getBody() != null && requestInfo.getBody().length > 0) bis = new ByteArrayInputStream(requestInfo.getBody());

		// 使用缓存
		if (!skipCache && !TextUtils.isEmpty(filePath)) cached = FileUtils.readCachedBytes(filePath);
		// The network is used when either flag is set or when readCachedBytes gives null.
		if (forceNetwork || skipCache || cached == null)
		{
			int networkType = NetworkUtils.getNetworkType(context);
			// Network types 4 and 0 make no request. The listener gets status 2 for type 0 and -1
			// for type 4.
			if (networkType == 4 || networkType == 0)
			{
				DataListener userDelegate = requestInfo.getListener();
				int status = -1;
				if (networkType == 0)
					status = 2;
				if (userDelegate != null) userDelegate.onStatus(requestInfo, status);
			}
			else
			{
				// Type 3 selects proxy mode. The choice is kept in the shared
				// Constants.defaultMode, which submitStream reuses.
				if (networkType == 3) Constants.defaultMode = DownloadTask.MODE_PROXY;
				else Constants.defaultMode = DownloadTask.MODE_DIRECT;
				String absUrl = UrlUtils.toAbsoluteUrl(requestInfo.getUrl());
				DownloadTask task = new DownloadTask(absUrl, requestInfo.getMethod(), this, null, bis, requestInfo, (byte)0, true,
						Constants.defaultMode, "x-online-host", "10.0.0.172", 80);
				NetworkUtils.init(context, task);
				task.setRequestHeaders(requestInfo.getHeaders());
				task.setResumable(false);
				if (sharedDispatcher == null) sharedDispatcher = new HttpDispatcher(6, 5);
				sharedDispatcher.addTask(task, cancel, scheduled);
			}
		}
		else
		{
			// Cached bytes are delivered first. With refresh set, a reload runs with state 2, so the
			// listener is not told again but the cache is rewritten.
			deliverCached(cached, requestInfo);
			if (requestInfo.isRefresh())
			{
				requestInfo.setState(2);
				submitStream(requestInfo, bis);
			}
		}
	}

	private void deliverCached(byte[] cached, RequestInfo requestInfo)
	{
		// Cached bytes reach onData as a String decoded with the platform default charset. Network
		// results reach onData as the DownloadTask itself.
		String string = new String(cached);
		requestInfo.setDone(true);
		DataListener userDelegate = requestInfo.getListener();
		if (userDelegate != null) userDelegate.onData(requestInfo, string);
	}

	public void submitStream(RequestInfo rqst, ByteArrayInputStream oss)
	{
		rqst.setState(2);
		String absUrl = UrlUtils.toAbsoluteUrl(rqst.getUrl());
		DownloadTask task = new DownloadTask(absUrl, rqst.getMethod(), this, null, oss, rqst, (byte)0, true, Constants.defaultMode, "x-online-host",
				"10.0.0.172", 80);
		task.setRequestHeaders(rqst.getHeaders());
		task.setResumable(false);

		if (sharedDispatcher == null)
		{
			sharedDispatcher = new HttpDispatcher(6, 5);
		}
		int networkType = NetworkUtils.getNetworkType(context);
		// On network types 4 and 0 the reload is skipped without telling anyone.
		if (networkType == 4 || networkType == 0);
		else
		{
			// This runs on a new thread, not the pool, so the dispatcher's duplicate check and
			// task list are bypassed.
			RequestThread thread = new RequestThread(this, task);
			thread.start();
		}
	}

	final public void saveCache(String fileName, byte[] bs, boolean backup)
	{
		if (fileName != null) FileUtils.writeCachedBytes(fileName, bs);
	}

	final public void notifyResult(DownloadTask task, Object data)
	{
		RequestInfo requestInfo = (RequestInfo)task.getUserData();
		if (requestInfo == null) return;
		// State 2 keeps the listener silent. Any state other than 1 writes the task's data under
		// the cacheKey that fetchWith set to the file path.
		if (requestInfo.getState() != 2 && requestInfo.getListener() != null) requestInfo.getListener().onData(requestInfo, task);
		if (requestInfo.getState() != 1)
		{
			saveCache(requestInfo.cacheKey, task.getData(), requestInfo.isRefresh());
		}
	}

	final private void notifyStatus(DownloadTask task, int status)
	{
		dispatchStatus(task, status);
	}

	private void dispatchStatus(DownloadTask task, int status)
	{
		RequestInfo requestInfo = (RequestInfo)task.getUserData();
		if (requestInfo != null && requestInfo.getState() != 2)
		{
			DataListener userDelegate = requestInfo.getListener();
			if (userDelegate != null)
			{
				// Failure status 1 becomes 4 if any bytes arrived and 3 otherwise. Cancellation
				// status 2 becomes 6.
				if (status == 1)
				{
					if (task.getReceivedLength() > 0) userDelegate.onStatus(task, 4);
					else userDelegate.onStatus(task, 3);
				}

				else if (status == 2) userDelegate.onStatus(task, 6);
			}
		}
	}

	@Override
	public void onError(HttpDispatcher dispatcher, DownloadTask request, Throwable ex)
	{
	}

	@Override
	public boolean onStatus(HttpDispatcher dispatcher, DownloadTask request, byte status, int statusCode)
	{
		if (status == 0)
		{
			if (!request.isHandled()) notifyResult(request, null);
		}
		else
		{

			notifyStatus(request, status);
		}
		return false;
	}

	@Override
	public void onData(HttpDispatcher dispatcher, DownloadTask request, byte[] data, byte dataSource)
	{
	}

	@Override
	public boolean onHeaders(HttpDispatcher dispatcher, DownloadTask request, byte dataSource)
	{
		Object userData = request.getUserData();
		// onDone fires when headers arrive, before the body is read. True is always returned, so
		// the download goes on.
		if (userData != null && ((RequestInfo)userData).getState() != 2)
		{
			DataListener userDelegate = ((RequestInfo)userData).getListener();
			if (userDelegate != null) userDelegate.onDone(request);
		}
		return true;
	}
}
