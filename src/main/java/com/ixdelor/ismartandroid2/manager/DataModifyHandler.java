package com.ixdelor.ismartandroid2.manager;

/**
 * Result of an asynchronous data change: onResult(data, null) on success, onResult(data, e) on
 * failure.
 */
public interface DataModifyHandler<T> {
    void onResult(T result, Exception e);
}
