/*
 * Holds one electronic-ticket price entry as three strings: a date, a quantity and a unit price.
 * The constructor sets all three at once, and plain accessors read or replace them. The class is
 * Serializable, so Java serialization can write an instance out whole.
 */
package com.cn.brivofen.convention.activity.ticket.bean;

import java.io.Serializable;

/**
 * 电子票价格数据
 */
public class ETicketPricesBean implements Serializable {
    private String st_date;   //日期
    private String nums;	//数量
    private String unit_price;	//单价

    public String getSt_date() {
        return st_date;
    }
    public void setSt_date(String st_date) {
        this.st_date = st_date;
    }
    public String getNums() {
        return nums;
    }
    public void setNums(String nums) {
        this.nums = nums;
    }
    public String getUnit_price() {
        return unit_price;
    }
    public void setUnit_price(String unit_price) {
        this.unit_price = unit_price;
    }
    /**
     * There is no no-argument constructor, so every instance starts with all three values given.
     */
    public ETicketPricesBean(String st_date, String nums, String unit_price) {
        super();
        this.st_date = st_date;
        this.nums = nums;
        this.unit_price = unit_price;
    }
    
    
}
