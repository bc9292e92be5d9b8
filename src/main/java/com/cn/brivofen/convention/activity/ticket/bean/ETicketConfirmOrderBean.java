/*
 * Describes one ticket kind line in order confirmation: icon, kind name, quantity, total, unit
 * price, date, kind id, order number, payment limit and ID-binding values, plus a selection flag.
 * The eleven-argument constructor fills every String field, while the flag starts false and is
 * changed only through setSelect. Getters and setters read and replace values with no checks or
 * derived results.
 */
package com.cn.brivofen.convention.activity.ticket.bean;

import java.io.Serializable;

/**
 * 确认订单中的票种信息
 *
 */
public class ETicketConfirmOrderBean implements Serializable {

	/**
	 * iconUrl			头像图片
	 * ticketKind		票种名称
	 * ticketNum		票种数量
	 * ticketAmount		总金额
	 * ticket_price		单价
	 * ticketDate		会议日期
	 * typeId			票种id
	 * orderNo			订单编号
	 * pay_minute		支付期限
	 * card_name 		绑定证件
	 * card_num			限制张数
	 * isSelect			是否选中
	 */
	private String iconUrl;
	private String ticketKind;
	private String ticketNum;
	/**
	 * ticketAmount is stored as given and is not derived from ticketNum and ticket_price.
	 */
	private String ticketAmount;
	private String ticketDate;
	private String typeId;
	private String orderNo;
	private String pay_minute;
	private String ticket_price;
	private String card_name;
	private String card_num;
	/**
	 * Defaults to false and the constructor never touches it, so a freshly built line is
	 * unselected until setSelect(true) is called. The isSelect/setSelect pair exposes it as a
	 * boolean bean property named select.
	 */
	private boolean isSelect = false;
	
	public boolean isSelect() {
		return isSelect;
	}



	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}



	public String getIconUrl() {
		return iconUrl;
	}



	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}



	public String getTicketKind() {
		return ticketKind;
	}



	public void setTicketKind(String ticketKind) {
		this.ticketKind = ticketKind;
	}



	public String getTicketNum() {
		return ticketNum;
	}



	public void setTicketNum(String ticketNum) {
		this.ticketNum = ticketNum;
	}



	public String getTicketDate() {
		return ticketDate;
	}



	public void setTicketDate(String ticketDate) {
		this.ticketDate = ticketDate;
	}



	public String getOrderNo() {
		return orderNo;
	}



	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}



	public String getTicketAmount() {
		return ticketAmount;
	}



	public void setTicketAmount(String ticketAmount) {
		this.ticketAmount = ticketAmount;
	}



	public String getTypeId() {
		return typeId;
	}



	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}



	public String getPay_minute() {
		return pay_minute;
	}



	public void setPay_minute(String pay_minute) {
		this.pay_minute = pay_minute;
	}



	public String getTicket_price() {
		return ticket_price;
	}



	public void setTicket_price(String ticket_price) {
		this.ticket_price = ticket_price;
	}



	public String getCard_name() {
		return card_name;
	}



	public void setCard_name(String card_name) {
		this.card_name = card_name;
	}



	public String getCard_num() {
		return card_num;
	}



	public void setCard_num(String card_num) {
		this.card_num = card_num;
	}



	/**
	 * 初始化
	 * @param iconUrl
	 * @param ticketKind
	 * @param ticketNum
	 * @param ticketDate
	 * @param orderNo
	 * @param ticketAmount
	 * @param typeId
	 * @param pay_minute
	 * @param ticket_price
	 * @param card_name
	 * @param card_num
	 */
	public ETicketConfirmOrderBean(String iconUrl,String ticketKind,
			String ticketNum ,String ticketDate,String orderNo,
			String ticketAmount,String typeId,
			String pay_minute,String ticket_price,String card_name,
			String card_num){
		// Arguments are positional Strings, so a swapped pair such as ticketNum and ticketDate
		// compiles and lands in the wrong fields. With one constructor declared there is no
		// no-argument form, so callers must supply all eleven values, passing null for any they
		// lack.
		this.iconUrl = iconUrl ;
		this.ticketKind = ticketKind;
		this.ticketNum = ticketNum;
		this.ticketDate = ticketDate ;
		this.orderNo = orderNo;
		this.ticketAmount = ticketAmount;
		this.typeId = typeId;
		this.pay_minute = pay_minute;
		this.ticket_price= ticket_price;
		this.card_name = card_name;
		this.card_num = card_num;
	}

}
