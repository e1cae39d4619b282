/*
 * Server answer listing a heater's members, with admin_uid naming the admin among them.
 */
package com.bradavan.heater.bean;

import java.util.List;

public class DeviceMemberBean extends BaseBean {
    public String admin_uid;
    public List<DataBean> data;

    public static class DataBean {
        public String uid;
        public String nickname;
        public String mobile;
    }
}
