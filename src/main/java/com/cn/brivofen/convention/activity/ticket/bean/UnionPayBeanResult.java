/*
 * Wraps a server reply for e-ticket payment: a status code string plus the nested UnionPayBean
 * data, each with a plain getter and setter.
 */
package com.cn.brivofen.convention.activity.ticket.bean;

/**
 *用于电子票支付 获取服务器返回的 银联对象
 *
 */
public class UnionPayBeanResult {

    private String code;
    private UnionPayBean data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public UnionPayBean getData() {
        return data;
    }

    public void setData(UnionPayBean data) {
        this.data = data;
    }
}
