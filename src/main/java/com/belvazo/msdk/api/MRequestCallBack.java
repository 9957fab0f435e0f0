/*
 * MRequestManager delivers either a response body or an error text through this pair.
 */
package com.belvazo.msdk.api;

/**
 * Answer of a request to the SDK's server, called on the main thread.
 */
public interface MRequestCallBack {
	void onRequestSuccess(String content);

	void onRequestError(String errorMsg);
}
