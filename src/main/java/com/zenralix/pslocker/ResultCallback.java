/*
 * Single-method callback that delivers a result of type T.
 */
package com.zenralix.pslocker;

public interface ResultCallback<T> {
    void onResult(T result);
}
