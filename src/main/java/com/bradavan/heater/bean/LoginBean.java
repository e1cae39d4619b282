/*
 * Login answer; data is created empty up front and holds the uid and token.
 */
package com.bradavan.heater.bean;

public class LoginBean extends BaseBean {
    public DataBean data = new DataBean();

    public static class DataBean {
        public String time;
        public String uid;
        public String token;
    }
}
