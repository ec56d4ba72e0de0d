package net;

/**
 * Result of a queued HTTP request (HttpRequestWorker). act is the request's action code (app.ui.ActionCode),
 * success tells whether the transport worked; on success data is the reply body (JSON), else msg holds the error.
 * Returns true when the reply was handled, so the worker shows no message of its own.
 */
public interface ResponseCallback {
    boolean onResponse(int act, boolean success, String msg, byte[] data);
}
