/*
 * Holds one electronic ticket of the user: ticket number, kind, price, icon, conference id, event
 * name, short name and address, entry window, binding document name, send time, link, usage value,
 * and two linked persons each given as a name and an id. It can be built whole through the
 * sixteen-argument constructor, or empty through the no-argument one and then filled by setters;
 * ETicketOrderDetailBean.toETicketMyTicketBean takes the second route. All eighteen fields are
 * Strings with no derived values, which also keeps Java serialization working.
 */
package com.cn.brivofen.convention.activity.ticket.bean;

import java.io.Serializable;

/**
 * 我的电子票信息
 *
 */
public class ETicketMyTicketBean implements Serializable {

	/**
	 * ticket_icon		图片id
	 * ticket_no		票的编号
	 * ticket_kind 		票的名称
	 * cnf_id			大会id
	 * ticket_price		单价
	 * send_time		确认时间
	 * url				链接
	 * link_name		关联人姓名
	 * link_id			关联人证件
	 * link2_name
	 * link2_id
	 * bind_cardName	绑定证件
	 * ticket_sdate		入场时间
	 * ticket_edate		截止时间
	 * event_shortname  展会简写
	 * event_name		展会名称
	 * event_address	展会地址
	 * use_num
	 */
	private String ticket_icon;
	private String ticket_no;
	/**
	 * send_time and url are not constructor arguments, so after the sixteen-argument constructor
	 * they stay null until setSend_time and setUrl are called.
	 */
	private String send_time;
	private String url;
	private String ticket_kind;
	/**
	 * use_num is a String like the prices, so callers that need it as a number must parse it and
	 * handle null.
	 */
	private String use_num;
	private String ticket_price;
	private String cnf_id;
	private String event_name;
	private String event_shortname;
	private String event_address;
	private String bind_cardName;
	private String ticket_sdate;
	private String ticket_edate;
	/**
	 * The link_ and link2_ pairs each hold one linked person's name and document id. Nothing
	 * requires both fields of a pair to be set, so either may be null.
	 */
	private String link_id;
	private String link_name;
	private String link2_id;
	private String link2_name;
	
	public String getTicket_icon() {
		return ticket_icon;
	}



	public void setTicket_icon(String ticket_icon) {
		this.ticket_icon = ticket_icon;
	}

	public String getLink_id() {
		return link_id;
	}



	public void setLink_id(String link_id) {
		this.link_id = link_id;
	}



	public String getLink_name() {
		return link_name;
	}



	public void setLink_name(String link_name) {
		this.link_name = link_name;
	}



	public String getLink2_id() {
		return link2_id;
	}



	public void setLink2_id(String link2_id) {
		this.link2_id = link2_id;
	}



	public String getLink2_name() {
		return link2_name;
	}



	public void setLink2_name(String link2_name) {
		this.link2_name = link2_name;
	}



	public String getTicket_no() {
		return ticket_no;
	}



	public void setTicket_no(String ticket_no) {
		this.ticket_no = ticket_no;
	}



	public String getCnf_id() {
		return cnf_id;
	}



	public void setCnf_id(String cnf_id) {
		this.cnf_id = cnf_id;
	}



	public String getEvent_name() {
		return event_name;
	}



	public void setEvent_name(String event_name) {
		this.event_name = event_name;
	}



	public String getEvent_shortname() {
		return event_shortname;
	}



	public void setEvent_shortname(String event_shortname) {
		this.event_shortname = event_shortname;
	}



	public String getEvent_address() {
		return event_address;
	}



	public void setEvent_address(String event_address) {
		this.event_address = event_address;
	}



	public String getBind_cardName() {
		return bind_cardName;
	}



	public void setBind_cardName(String bind_cardName) {
		this.bind_cardName = bind_cardName;
	}



	public String getTicket_kind() {
		return ticket_kind;
	}



	public void setTicket_kind(String ticket_kind) {
		this.ticket_kind = ticket_kind;
	}



	public String getTicket_price() {
		return ticket_price;
	}



	public void setTicket_price(String ticket_price) {
		this.ticket_price = ticket_price;
	}
	

	public String getSend_time() {
		return send_time;
	}



	public void setSend_time(String send_time) {
		this.send_time = send_time;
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUse_num() {
		return use_num;
	}

	public void setUse_num(String use_num) {
		this.use_num = use_num;
	}



	public ETicketMyTicketBean(String ticket_icon,
							   String ticket_no,
							   String ticket_kind,
							   String ticket_price,
							   String cnf_id,
							   String event_name,
							   String event_shortname,
							   String event_address,
							   String bind_cardName,
							   String ticket_sdate,
							   String ticket_edate,
							   String link_id,
							   String link_name,
							   String link2_id,
							   String link2_name,
							   String use_num){
		// Arguments are positional Strings, so swapping two at a call site, for example link_id
		// and link_name, compiles silently and stores each in the other's field.
		this.ticket_icon = ticket_icon;
		this.ticket_no = ticket_no ;
		this.ticket_kind = ticket_kind ;
		this.ticket_price = ticket_price ;
		this.cnf_id = cnf_id ;
		this.event_name = event_name ;
		this.event_shortname = event_shortname ;
		this.event_address = event_address ;
		this.bind_cardName = bind_cardName ;
		this.ticket_sdate = ticket_sdate ;
		this.ticket_edate = ticket_edate;
		this.link_id = link_id;
		this.link_name = link_name;
		this.link2_id = link2_id;
		this.link2_name = link2_name;
		this.use_num = use_num;
	}

	/**
	 * Leaves every field null. toETicketMyTicketBean in ETicketOrderDetailBean uses it before
	 * copying values in one by one, so removing it would break that conversion.
	 */
	public ETicketMyTicketBean(){
		
	}
}
