/*
 * Server answer carrying the message list, each message with its id, title, content and time as
 * text.
 */
package com.bradavan.heater.bean;

import java.util.List;

public class MsgBean extends BaseBean {
    public List<DataBean> data;

    public static class DataBean {
        public String id;
        public String title;
        public String content;
        public String time;
    }
}
