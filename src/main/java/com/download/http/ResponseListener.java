package com.download.http;

/**
 * Listener receives HTTP connection status, data and error messages.
 */
public interface ResponseListener
{
	/**
	 * Delivers the outcome of a request.
	 * 
	 * @param status - 0 done, 1 failed, 2 cancelled
	 */
	public boolean onStatus(HttpDispatcher dispatcher, DownloadTask request, byte status, int statusCode);

	
	/**
	 * Returning false makes the dispatcher cancel the task and fire status 2 instead of reading
	 * the body.
	 */
	public boolean onHeaders(HttpDispatcher dispatcher, DownloadTask request, byte dataSource);

	
	public void onData(HttpDispatcher dispatcher, DownloadTask request, byte[] data, byte dataSource);

	
	public void onError(HttpDispatcher dispatcher, DownloadTask request, Throwable ex);
}
