package com.download.http;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Worker threads for HttpDispatcher. The queue is unbounded (queueSize is only a hint), so no
 * task is ever rejected.
 */
public final class ThreadPool
{
	private final LinkedBlockingDeque<Runnable> queue = new LinkedBlockingDeque<Runnable>();
	private final ThreadPoolExecutor executor;

	public ThreadPool(int keepAlive, int coreThreads, int maxThreads, int queueSize)
	{
		executor = new ThreadPoolExecutor(coreThreads, maxThreads, keepAlive, TimeUnit.SECONDS, queue);
	}

	// A scheduled task waits its turn; an unscheduled one goes to the front once all workers run.
	public void execute(Runnable task, boolean bScheduled)
	{
		if (!bScheduled && executor.getPoolSize() >= executor.getCorePoolSize()) queue.offerFirst(task);
		else executor.execute(task);
	}

	// Drops the tasks that have not started.
	public void clear()
	{
		queue.clear();
	}
}
