/*
 * Holds the order data returned after a successful ticket purchase: order and sub-order numbers,
 * ticket kind, price, count, total, entry window, benefit text, sample image, ticket kind id and
 * ID-binding fields. Values are either passed all at once through the fourteen-argument
 * constructor or changed one at a time through the setters, and read back through the getters. No
 * method computes or checks anything. Implementing Serializable lets an instance be written by
 * Java serialization, which works because every field is a String.
 */
package com.cn.brivofen.convention.activity.ticket.bean;

import java.io.Serializable;

/**
 * 购票成功后返回的订单信息
 *
 */
public class ETicketBuyOrderBean implements Serializable {
	
	/**
	 *  ticket_icon	头像图片
	 *  order_no	订单编号
	 * 	curorder_no	子订单编号
	 * 	ticket_kind		票种名称
	 * 	ticket_price	价格
	 * 	ticket_count	购买数目
	 * 	ticket_amount	总价
	 * 	ticket_sdate	入场时间
	 * 	ticket_edate	截止时间
	 * 	ticket_detail	权益描述
	 * 	ticket_limit	其它限制，预留
	 * 	ticket_sample	示例图
	 * 	ticket_Id		票种id
	 * 	bindcard_type	绑定证件
	 * 	bindcard_num	限制张数
	 */
	private String ticket_sdate;
	/**
	 * Every field is kept as a raw String, including prices, counts and dates. Any parsing or
	 * arithmetic is left to the code that reads it, and a value that is not a number stays in the
	 * bean unchanged.
	 */
	private String ticket_edate;
	private String ticket_sample;
	private String ticket_detail;
	private String ticket_limit;
	/**
	 * ticket_icon is not among the constructor's arguments, so it stays null until setTicket_icon
	 * is called.
	 */
	private String ticket_icon;
	private String order_no;
	private String curorder_no;
	private String ticket_kind;
	private String ticket_count;
	
	private String ticket_price;
	
	/**
	 * Nothing here ties ticket_amount to ticket_price and ticket_count: with price "50" and count
	 * "3", the bean holds whatever amount the caller passed, not a computed "150".
	 */
	private String ticket_amount;
	private String ticket_Id;
	private String bindcard_type;
	private String bindcard_num;
	
	public String getTicket_Id() {
		return ticket_Id;
	}



	public void setTicket_Id(String ticket_Id) {
		this.ticket_Id = ticket_Id;
	}



	public String getTicket_sdate() {
		return ticket_sdate;
	}



	public void setTicket_sdate(String ticket_sdate) {
		this.ticket_sdate = ticket_sdate;
	}



	public String getTicket_edate() {
		return ticket_edate;
	}



	public void setTicket_edate(String ticket_edate) {
		this.ticket_edate = ticket_edate;
	}



	public String getTicket_sample() {
		return ticket_sample;
	}



	public void setTicket_sample(String ticket_sample) {
		this.ticket_sample = ticket_sample;
	}



	public String getTicket_detail() {
		return ticket_detail;
	}



	public void setTicket_detail(String ticket_detail) {
		this.ticket_detail = ticket_detail;
	}



	public String getTicket_limit() {
		return ticket_limit;
	}



	public void setTicket_limit(String ticket_limit) {
		this.ticket_limit = ticket_limit;
	}



	public String getTicket_icon() {
		return ticket_icon;
	}



	public void setTicket_icon(String ticket_icon) {
		this.ticket_icon = ticket_icon;
	}



	public String getOrder_no() {
		return order_no;
	}



	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}



	public String getCurorder_no() {
		return curorder_no;
	}



	public void setCurorder_no(String curorder_no) {
		this.curorder_no = curorder_no;
	}



	public String getTicket_price() {
		return ticket_price;
	}



	public void setTicket_price(String ticket_price) {
		this.ticket_price = ticket_price;
	}



	public String getTicket_kind() {
		return ticket_kind;
	}



	public void setTicket_kind(String ticket_kind) {
		this.ticket_kind = ticket_kind;
	}



	public String getTicket_count() {
		return ticket_count;
	}



	public void setTicket_count(String ticket_count) {
		this.ticket_count = ticket_count;
	}



	public String getTicket_amount() {
		return ticket_amount;
	}



	public void setTicket_amount(String ticket_amount) {
		this.ticket_amount = ticket_amount;
	}



	public String getBindcard_type() {
		return bindcard_type;
	}



	public void setBindcard_type(String bindcard_type) {
		this.bindcard_type = bindcard_type;
	}



	public String getBindcard_num() {
		return bindcard_num;
	}



	public void setBindcard_num(String bindcard_num) {
		this.bindcard_num = bindcard_num;
	}



	/**
	 * 初始化构造
	 * @param order_no
	 * @param curorder_no
	 * @param ticket_kind
	 * @param ticket_price
	 * @param ticket_count
	 * @param ticket_amount
	 * @param ticket_sdate
	 * @param ticket_edate
	 * @param ticket_detail
	 * @param ticket_limit
	 * @param ticket_sample
	 * @param ticket_Id
	 * @param bindcard_type
	 * @param bindcard_num
	 */
	public ETicketBuyOrderBean(String order_no,String curorder_no,String ticket_kind,
			String ticket_price,String ticket_count,String ticket_amount,
			String ticket_sdate,String ticket_edate,String ticket_detail,
			String ticket_limit,String ticket_sample,String ticket_Id,String bindcard_type
			,String bindcard_num){
		// Parameters are positional and all Strings, so swapping two arguments at a call site
		// still compiles and silently stores values in the wrong fields. The assignments below
		// follow a different order from the parameter list, so match them by name, not by
		// position. Declaring this constructor also removes the implicit no-argument one, so every
		// instance must supply all fourteen values.
		this.order_no = order_no ;
		this.curorder_no = curorder_no ;
		this.ticket_count = ticket_count ;
		this.ticket_kind = ticket_kind ;
		this.ticket_price = ticket_price ;
		this.ticket_amount = ticket_amount ;
		this.ticket_detail = ticket_detail ;
		this.ticket_limit = ticket_limit ;
		this.ticket_sample = ticket_sample ;
		this.ticket_sdate = ticket_sdate;
		this.ticket_edate = ticket_edate;
		this.ticket_Id = ticket_Id ;
		this.bindcard_type = bindcard_type ;
		this.bindcard_num = bindcard_num ;
	}
}
