/*
 * Callbacks for a task's start, completion, parse errors and typed results.
 */
package com.download.http;

public interface TaskListener
{


	public void onStart();


	public void onParseError(int type);


	public void onComplete();

	public void onResult(Object result, int type);
}
