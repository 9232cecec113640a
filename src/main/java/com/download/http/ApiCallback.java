package com.download.http;

/**
 * Result of an ApiRequest, always delivered on the main thread.
 */
public interface ApiCallback
{
	// The parsed result, whatever status the server sent; type is the request's parse type.
	public void onSuccess(ApiRequest request, Object result, int type);

	// No answer: netStatus is the DataListener status (2 or -1 no network, 3 or 4 failed, 6 cancelled).
	public void onFailure(ApiRequest request, Object task, int netStatus);

	// An answer arrived but did not parse.
	public void onError(ApiRequest request, int type);
}
