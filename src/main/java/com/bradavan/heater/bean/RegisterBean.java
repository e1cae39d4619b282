/*
 * Registration answer; it adds nothing to the errcode and errmsg of BaseBean.
 */
package com.bradavan.heater.bean;

public class RegisterBean extends BaseBean {
}
