/*
 * Stand-in for the heater maker's device-cloud SDK, which no registry serves: written from the
 * app's calls. Account and device-list calls go to the cloud stand-in server (stubs/server) at the
 * heater.api setting; the heaters themselves are simulated in-process (see Heater).
 */
package com.bradavan.dtcloud.push;

/**
 * The answer to one SDK call, delivered on the main thread.
 */
public interface DTIOperateCallback<T> {
    void onSuccess(T data, int code);

    void onFail(Object data, int code, String errmsg);
}
