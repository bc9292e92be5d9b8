/*
 * Holds one ticket inside an order's detail: ticket number, QR value, kind, state, price, count,
 * icon, order and sub-order numbers, conference id, name and address, send time, link, entry
 * window, binding document name, usage value and two linked persons. The sixteen-argument
 * constructor sets most fields and the rest come from setters; the no-argument constructor leaves
 * all of them null. toETicketMyTicketBean turns the detail into an ETicketMyTicketBean, copying
 * only some fields and taking the event name from its argument.
 */
package com.cn.brivofen.convention.activity.ticket.bean;

import java.io.Serializable;

/**
 * 订单下订单详情中的票信息
 *
 */
public class ETicketOrderDetailBean implements Serializable{

	/**
	 * 	ticket_no		票的编号
	 * 	ticket_qr		二维码
	 * 	ticket_kind		票种
	 * 	ticket_state	票的状态
	 * 	ticket_price	单价
	 * 	ticket_icon		头像id
	 * 	send_time		发送时间
	 * 	ticket_sdate	入场时间
	 * 	ticket_edate	截止时间
	 * 	ticket_count	订单张数
	 * 	bind_cardName	绑定证件
	 * 	link_name		ticket关联人名称
	 * 	link_id			证件id
	 * 	link2_name
	 * 	link2_id
	 */
	private String ticket_qr;
	
	/**
	 * order_no, curorder_no, ticket_qr, ticket_count, send_time and url are not constructor
	 * arguments, so they stay null until their setters run.
	 */
	private String order_no;
	
	private String curorder_no;
	
	private String ticket_icon;
	
	private String ticket_no;
	
	private String ticket_kind;
	
	private String ticket_count;
	
	private String ticket_state;
	
	private String ticket_price;
	
	private String use_num;
	
	private String cnf_id;
	
	private String send_time;

	private String url;

	/**
	 * conf_name is not read by toETicketMyTicketBean; the event name there comes from the method's
	 * argument instead.
	 */
	private String conf_name;
	
	private String ticket_sdate;
	
	private String ticket_edate;
	
	private String link_name;
	
	private String link_id;
	
	private String link2_name;
	
	private String link2_id;
	
	private String bind_cardName;
	
	private String cnf_address;

	public String getCnf_id() {
		return cnf_id;
	}

	public void setCnf_id(String cnf_id) {
		this.cnf_id = cnf_id;
	}

	public String getCnf_address() {
		return cnf_address;
	}

	public void setCnf_address(String cnf_address) {
		this.cnf_address = cnf_address;
	}

	public String getConf_name() {
		return conf_name;
	}

	public void setConf_name(String conf_name) {
		this.conf_name = conf_name;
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

	public String getTicket_icon() {
		return ticket_icon;
	}

	public void setTicket_icon(String ticket_icon) {
		this.ticket_icon = ticket_icon;
	}

	public String getTicket_no() {
		return ticket_no;
	}

	public void setTicket_no(String ticket_no) {
		this.ticket_no = ticket_no;
	}

	public String getTicket_qr() {
		return ticket_qr;
	}

	public void setTicket_qr(String ticket_qr) {
		this.ticket_qr = ticket_qr;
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

	public String getTicket_price() {
		return ticket_price;
	}

	public void setTicket_price(String ticket_price) {
		this.ticket_price = ticket_price;
	}

	public String getLink_name() {
		return link_name;
	}

	public void setLink_name(String link_name) {
		this.link_name = link_name;
	}

	public String getLink_id() {
		return link_id;
	}

	public void setLink_id(String link_id) {
		this.link_id = link_id;
	}

	public String getLink2_name() {
		return link2_name;
	}

	public void setLink2_name(String link2_name) {
		this.link2_name = link2_name;
	}

	public String getLink2_id() {
		return link2_id;
	}

	public void setLink2_id(String link2_id) {
		this.link2_id = link2_id;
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



	public String getTicket_state() {
		return ticket_state;
	}

	public void setTicket_state(String ticket_state) {
		this.ticket_state = ticket_state;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getBind_cardName() {
		return bind_cardName;
	}

	public void setBind_cardName(String bind_cardName) {
		this.bind_cardName = bind_cardName;
	}

	public String getUse_num() {
		return use_num;
	}

	public void setUse_num(String use_num) {
		this.use_num = use_num;
	}

	/**
	 * Builds a new ETicketMyTicketBean through its no-argument constructor and copies fourteen
	 * values into it, mapping cnf_address to event_address and the event_name argument to
	 * event_name. ticket_icon, cnf_id, bind_cardName and event_shortname are not copied and stay
	 * null in the result, so a caller that needs them must set them afterwards. Each call returns
	 * a fresh object.
	 */
	public ETicketMyTicketBean toETicketMyTicketBean(String event_name){
		ETicketMyTicketBean mTickBean = new ETicketMyTicketBean();
		// A null argument leaves event_name null in the result; conf_name is not used as a
		// fallback.
		mTickBean.setEvent_name(event_name);
		mTickBean.setEvent_address(cnf_address);
		// send_time and url are set here only through their setters, so a detail built by the
		// constructor alone passes null for both into the result.
		mTickBean.setSend_time(send_time);
		mTickBean.setTicket_edate(ticket_edate);
		mTickBean.setTicket_kind(ticket_kind);
		mTickBean.setTicket_no(ticket_no);
		mTickBean.setTicket_price(ticket_price);
		mTickBean.setTicket_sdate(ticket_sdate);
		mTickBean.setLink2_id(link2_id);
		mTickBean.setLink2_name(link2_name);
		mTickBean.setLink_id(link_id);
		mTickBean.setLink_name(link_name);
		mTickBean.setUse_num(use_num);
		mTickBean.setUrl(url);
		return mTickBean;
	}

	/**
	 * 初始化构造
	 * @param ticket_icon
	 * @param ticket_no
	 * @param ticket_kind
	 * @param ticket_price
	 * @param ticket_state
	 * @param link_id
	 * @param link_name
	 * @param link2_id
	 * @param link2_name
	 * @param cnf_id
	 * @param cnf_address
	 * @param conf_name
	 * @param bind_cardName
	 * @param ticket_sdate
	 * @param ticket_edate
	 * @param use_num
	 */
	public ETicketOrderDetailBean(String ticket_icon,String ticket_no,String ticket_kind,
			String ticket_price,String ticket_state,String link_id,String link_name,String link2_id,
			String link2_name,String cnf_id,String cnf_address,String conf_name,String bind_cardName,
			String ticket_sdate,String ticket_edate,String use_num){
		// Arguments are positional Strings, and cnf_address comes before conf_name. A call written
		// in field order rather than in this parameter order can still compile while storing
		// values in the wrong fields.
		this.ticket_icon = ticket_icon;
		this.ticket_no = ticket_no ;
		this.ticket_kind = ticket_kind ;
		this.ticket_state = ticket_state ;
		this.link_id = link_id ;
		this.link_name = link_name ;
		this.link2_id = link2_id ;
		this.link2_name = link2_name ;
		this.ticket_price = ticket_price ;
		this.cnf_id = cnf_id ;
		this.cnf_address = cnf_address ;
		this.conf_name = conf_name ;
		this.bind_cardName = bind_cardName ;
		this.ticket_sdate = ticket_sdate ;
		this.ticket_edate = ticket_edate;
		this.use_num = use_num;
	}
	
	/**
	 * Leaves every field null, so callers can fill in only the values they have through setters.
	 */
	public ETicketOrderDetailBean() {
		
	}

}
