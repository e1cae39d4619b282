package com.bradavan.heater.bean;

import java.util.List;

/**
 * The full address of an image is domain followed by one data path.
 */
public class ImgBean extends BaseBean {
    /**
     * Prefix of every path in data.
     */
    public String domain;
    public List<String> data;
}
