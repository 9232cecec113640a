/*
 * Runs one download task on its own thread through HttpLoader's shared dispatcher, logging any
 * exception.
 */
package com.download.http;

class RequestThread extends Thread
{
	final DownloadTask task;
	final HttpLoader loader;

	RequestThread(HttpLoader loader, DownloadTask task)
	{
		super();
		this.loader = loader;
		this.task = task;
	}

	@Override
	public void run()
	{
		try
		{
			HttpLoader.sharedDispatcher.performTask(task);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
