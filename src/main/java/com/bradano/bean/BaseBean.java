/*
 * Common status and message pair, both read-only strings; status is compared as text.
 */
package com.bradano.bean;

/**
 * 所有接口返回的公共部分：status（"200" 成功，"300" 需要登录）和 message（提示文字）。
 */
public class BaseBean {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
