package com.bradavan.heater.bean;

/**
 * The fields every server answer carries: errcode 0 is success, errmsg the server's message.
 */
public class BaseBean {
    /**
     * Subclasses add data; check errcode before reading it.
     */
    public int errcode;
    public String errmsg;
}
