/*
 * Three-way result callback: a typed success value, a server error message and code, or a thrown
 * exception.
 */
package com.bradavan.heater.listener;

public interface OnRequestListener<D, T> {

    void successful(D d);

    void failure(String errorMsg, int errorCode);

    void exception(T t);
}
