package com.bradavan.heater.bean;

import java.io.Serializable;
import java.util.List;

public class DeviceBean extends BaseBean {
    public List<DataBean> data;

    /**
     * One bound heater; saved with ObjectSaveUtils, so it stays Serializable.
     */
    public static class DataBean implements Serializable {
        /**
         * Without a serialVersionUID, changing any field breaks reading a list saved before the
         * change.
         */
        public String id;
        public String device_id;
        public String mac;
        public String name;
        public String image;
        public String status;
        public String switchX;
        /**
         * A number in text.
         */
        public String type;
    }
}
