/*
 * Stand-in for the heater maker's device-cloud SDK, which no registry serves: written from the
 * app's calls. Account and device-list calls go to the cloud stand-in server (stubs/server) at the
 * heater.api setting; the heaters themselves are simulated in-process (see Heater).
 */
package com.bradavan.dtcloud.result;

/**
 * errcode 0 is success; the app's Retrofit service parses this class from JSON too.
 */
public class BaseResult {
    private int errcode;
    private String errmsg;

    public BaseResult() {
    }

    public BaseResult(int errcode, String errmsg) {
        this.errcode = errcode;
        this.errmsg = errmsg;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    @Override
    public String toString() {
        return errmsg;
    }
}
