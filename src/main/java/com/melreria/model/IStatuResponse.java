/*
 * Callback with separate success, failure and error paths, each carrying one string.
 */
package com.melreria.model;

public interface IStatuResponse{
	void onFailed(String message);
	
	void onSuccess(String result);
	
	void onError(String message);
}
