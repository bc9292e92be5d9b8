/*
 * Summarises one order: order number, conference id and name, event address, order time, count,
 * amount, payment state and payment limit. It can be built with the eight-argument constructor, or
 * left empty by the no-argument one and filled through setters; getters return values unchanged.
 */
package com.cn.brivofen.convention.activity.ticket.bean;

import java.io.Serializable;

/**
 *所有的订单信息
 *
 */
public class ETicketOrderBean implements Serializable {

	/**
	 * order_no		订单编号
	 * event_address 展会地址
	 * order_time		订单时间
	 * order_count	数量
	 * cnf_name	大会名称
	 * cnf_id		大会id
	 * order_amount 金额
	 * order_state	支付状态
	 * pay_minute	支付期限
	 */
	
	private String order_no;
	
	private String cnf_id;
	
	private String cnf_name;
	
	/**
	 * event_address is not a constructor argument, so it is null after either constructor until
	 * setEvent_address is called.
	 */
	private String event_address;
	
	private String order_time;
	
	private String order_count;
	
	private String order_amount;
	
	private String pay_minute;
	
	/**
	 * The payment state is a raw String. No method here interprets it, so what each value means is
	 * up to the code that reads it.
	 */
	private String order_state;
	
	public String getCnf_id() {
		return cnf_id;
	}

	public void setCnf_id(String cnf_id) {
		this.cnf_id = cnf_id;
	}

	public String getCnf_name() {
		return cnf_name;
	}

	public void setCnf_name(String cnf_name) {
		this.cnf_name = cnf_name;
	}

	public String getEvent_address() {
		return event_address;
	}

	public void setEvent_address(String event_address) {
		this.event_address = event_address;
	}

	public String getOrder_no() {
		return order_no;
	}

	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}

	public String getOrder_time() {
		return order_time;
	}

	public void setOrder_time(String order_time) {
		this.order_time = order_time;
	}

	public String getOrder_count() {
		return order_count;
	}

	public void setOrder_count(String order_count) {
		this.order_count = order_count;
	}

	public String getOrder_amount() {
		return order_amount;
	}

	public void setOrder_amount(String order_amount) {
		this.order_amount = order_amount;
	}

	public String getPay_minute() {
		return pay_minute;
	}

	public void setPay_minute(String pay_minute) {
		this.pay_minute = pay_minute;
	}

	public String getOrder_state() {
		return order_state;
	}

	public void setOrder_state(String order_state) {
		this.order_state = order_state;
	}

	/**
	 * 初始化构造
	 * @param order_no
	 * @param order_time
	 * @param order_count
	 * @param order_amount
	 * @param cnf_name
	 * @param cnf_id
	 * @param order_state
	 * @param pay_minute
	 */
	public ETicketOrderBean (String order_no, String order_time,
                             String order_count, String order_amount, String cnf_name,
                             String cnf_id, String order_state,
                             String pay_minute) {
		// Arguments are positional Strings in the order number, time, count, amount, name, id,
		// state, limit. Passing count and amount the other way round still compiles and swaps them
		// silently.
		this.order_no = order_no ;
		this.order_amount = order_amount ;
		this.order_count = order_count ;
		this.order_time = order_time ;
		this.cnf_name = cnf_name ;
		this.cnf_id = cnf_id ;
		this.order_state = order_state ;
		this.pay_minute = pay_minute ;
	}
	
	public ETicketOrderBean() {
		
	}
}
