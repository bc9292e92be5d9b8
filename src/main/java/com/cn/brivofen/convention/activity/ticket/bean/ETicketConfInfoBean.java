/*
 * Carries one conference's details: venue, name, event start and end, sale start and end, payment
 * time limit and a photo file id. There is no explicit constructor, so the implicit no-argument
 * one creates an instance with every field null, and callers fill it through the setters.
 * Serializable works because all eight fields are Strings.
 */
package com.cn.brivofen.convention.activity.ticket.bean;

import java.io.Serializable;

/**
 * 会议信息的bean类
 *
 */
public class ETicketConfInfoBean implements Serializable {

	/**
	 * event_addresse	会展中心
	 * cnf_name			会议名称
	 * event_sdate		会议开始时间
	 * event_edate		会议结束时间
	 * sale_sdate		销售开始时间
	 * sale_edate		销售截止时间
	 * pay_miniute		支付期限
	 * event_photo		文件id
	 */
	private String event_addresse;
	private String cnf_name;
	private String event_sdate;
	private String event_edate;
	private String sale_sdate;
	private String sale_edate;
	/**
	 * The payment limit is kept as a String like the dates, so a caller turning it into minutes
	 * must parse it and handle null or non-numeric text itself.
	 */
	private String pay_miniute;
	private String event_photo;
	
	public String getEvent_photo() {
		return event_photo;
	}



	public void setEvent_photo(String event_photo) {
		this.event_photo = event_photo;
	}



	public String getCnf_name() {
		return cnf_name;
	}



	public void setCnf_name(String cnf_name) {
		this.cnf_name = cnf_name;
	}



	public String getEvent_addresse() {
		return event_addresse;
	}



	public void setEvent_addresse(String event_addresse) {
		this.event_addresse = event_addresse;
	}



	public String getEvent_sdate() {
		return event_sdate;
	}



	public void setEvent_sdate(String event_sdate) {
		this.event_sdate = event_sdate;
	}



	public String getEvent_edate() {
		return event_edate;
	}



	public void setEvent_edate(String event_edate) {
		this.event_edate = event_edate;
	}



	public String getSale_sdate() {
		return sale_sdate;
	}



	public void setSale_sdate(String sale_sdate) {
		this.sale_sdate = sale_sdate;
	}



	public String getSale_edate() {
		return sale_edate;
	}



	public void setSale_edate(String sale_edate) {
		this.sale_edate = sale_edate;
	}



	public String getPay_miniute() {
		return pay_miniute;
	}



	public void setPay_miniute(String pay_miniute) {
		this.pay_miniute = pay_miniute;
	}
}
