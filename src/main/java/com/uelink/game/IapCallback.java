/*
 * Generic callback for one HMS IAP task, which receives either its result or its failure.
 */
package com.uelink.game;

/** Receives the outcome of one HMS IAP call. */
public interface IapCallback<T> {
    void onSuccess(T result);

    void onFail(Exception e);
}
