/*
 * Stand-in for the heater maker's device-cloud SDK, which no registry serves: written from the
 * app's calls. Account and device-list calls go to the cloud stand-in server (stubs/server) at the
 * heater.api setting; the heaters themselves are simulated in-process (see Heater).
 */
package com.bradavan.dtcloud.result;

import java.util.List;

public class UserDevicesResult extends BaseResult {
    private final List<DataBean> data;

    public UserDevicesResult(int errcode, String errmsg, List<DataBean> data) {
        super(errcode, errmsg);
        this.data = data;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One bound heater as the cloud lists it.
     */
    public static class DataBean {
        private final String id;
        private final String device_id;
        private final String mac;
        private final String name;
        private final String image;
        private final String status;
        private final String switchX;
        private final String type;

        public DataBean(String id, String device_id, String mac, String name, String image, String status,
                        String switchX, String type) {
            this.id = id;
            this.device_id = device_id;
            this.mac = mac;
            this.name = name;
            this.image = image;
            this.status = status;
            this.switchX = switchX;
            this.type = type;
        }

        public String getId() {
            return id;
        }

        public String getDevice_id() {
            return device_id;
        }

        public String getMac() {
            return mac;
        }

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }

        public String getStatus() {
            return status;
        }

        public String getSwitchX() {
            return switchX;
        }

        public String getType() {
            return type;
        }
    }
}
