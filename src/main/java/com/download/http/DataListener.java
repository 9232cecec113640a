package com.download.http;

/**
 * Listener receives HTTP connection status and data.
 */
public interface DataListener
{


	public void onData(RequestInfo req, Object obj);

	/**
	 * HttpLoader passes either a RequestInfo or a DownloadTask as task.
	 */
	public void onStatus(Object task, int status);

	public void onDone(Object obj);
}
