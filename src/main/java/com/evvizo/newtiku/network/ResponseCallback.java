package com.evvizo.newtiku.network;

/**
 * The same callback as ResponseUtils.ResponseCallback under its top-level name, so an instance
 * can be passed wherever ApiClient expects ResponseUtils.ResponseCallback.
 */
public interface ResponseCallback<T> extends ResponseUtils.ResponseCallback<T> {
}
