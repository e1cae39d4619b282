/*
 * Server answer with the user's profile: sex, birth, nickname and image, all as text.
 */
package com.bradavan.heater.bean;

public class UserInfoBean extends BaseBean {
    public DataBean data;

    public static class DataBean {
        public String sex;
        public String birth;
        public String nickname;
        public String image;
    }
}
