package com.ixdelor.ismartandroid2.remoteControlService;

/**
 * Answer of one cloud HTTP request: the status and body of any reply, or the error when no reply came.
 */
public interface AsyncHttpResponseHandler {
    void onSuccess(int statusCode, String content);

    void onFailure(Throwable error, String content);
}
