/*
 * Stand-in for the heater maker's device-cloud SDK, which no registry serves: written from the
 * app's calls. Account and device-list calls go to the cloud stand-in server (stubs/server) at the
 * heater.api setting; the heaters themselves are simulated in-process (see Heater).
 */
package com.bradavan.dtcloud.result;

public class LoginResult extends BaseResult {
    private final DataBean data;

    public LoginResult(String errmsg, DataBean data) {
        super(0, errmsg);
        this.data = data;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private final String time;
        private final String uid;
        private final String token;

        public DataBean(String time, String uid, String token) {
            this.time = time;
            this.uid = uid;
            this.token = token;
        }

        public String getTime() {
            return time;
        }

        public String getUid() {
            return uid;
        }

        public String getToken() {
            return token;
        }
    }
}
