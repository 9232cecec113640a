package com.download.http;

public interface TaskListener
{


	public void onStart();


	public void onProgress(int status);


	public void onComplete();

	public void onChunk(Object object, int count);
}
