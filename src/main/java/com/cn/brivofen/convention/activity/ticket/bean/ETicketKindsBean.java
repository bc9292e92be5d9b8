/*
 * Describes one ticket kind on sale: id, icon, sample image, name, a list of price entries,
 * benefit text, other limits, entry window, ID-binding text, seat flag and default price. The
 * nine-argument constructor sets most fields, and the remaining ones are filled through setters;
 * getters return the stored values as they are. Because the price list is held by reference, the
 * bean and whoever built it share the same list object.
 */
package com.cn.brivofen.convention.activity.ticket.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 票种信息
 *
 */
public class ETicketKindsBean implements Serializable{

	/**
	 * ticket_id	票id
	 * ticket_icon	图片id
	 * ticket_sample 示例图
	 * ticket_kind	  票的名称
	 * ticket_price		票的代表的价格，可能会有多个
	 * ticket_detail	权益描述
	 * ticket_limit		其他限制，预留
	 * ticket_sdate		入场开始时间
	 * ticket_edate    入场结束时间
	 * bind_cards    绑定证件
	 * ifseat		是否订座
	 * ticket_defaultprice	默认价格
	 *
	 */
	private String ticket_id = null;
	/**
	 * The explicit null initialisers give the same start values Java would. Any field the
	 * constructor or a setter does not set reads back as null.
	 */
	private String ticket_icon = null;
	private String ticket_sample = null;
	private String ticket_kind = null;
	/**
	 * Several price entries may belong to one kind, which is why this is a list while
	 * ticket_defaultprice is a single String. Serialising the bean also serialises every entry in
	 * this list, so each entry must itself be serializable.
	 */
	private ArrayList<ETicketPricesBean> ticket_price = null;
	private String ticket_detail = null;
	private String ticket_limit = null;
	private String ticket_sdate = null;
	private String ticket_edate = null;
	private String bind_cards = null;
	private String ifseat = null;
	private String ticket_defaultprice = null;


	public String getTicket_id() {
		return ticket_id;
	}

	public void setTicket_id(String ticket_id) {
		this.ticket_id = ticket_id;
	}

	public String getTicket_icon() {
		return ticket_icon;
	}

	public void setTicket_icon(String ticket_icon) {
		this.ticket_icon = ticket_icon;
	}

	public String getTicket_sample() {
		return ticket_sample;
	}

	public void setTicket_sample(String ticket_sample) {
		this.ticket_sample = ticket_sample;
	}

	public String getTicket_kind() {
		return ticket_kind;
	}

	public void setTicket_kind(String ticket_kind) {
		this.ticket_kind = ticket_kind;
	}

	public ArrayList<ETicketPricesBean> getTicket_price() {
		// Returns the stored list itself, not a copy, so adding or removing entries through the
		// result changes this bean.
		return ticket_price;
	}

	public void setTicket_price(ArrayList<ETicketPricesBean> ticket_price) {
		this.ticket_price = ticket_price;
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

	public String getBind_cards() {
		return bind_cards;
	}

	public void setBind_cards(String bind_cards) {
		this.bind_cards = bind_cards;
	}

	public String getIfseat() {
		return ifseat;
	}

	public void setIfseat(String ifseat) {
		this.ifseat = ifseat;
	}

	public String getTicket_defaultprice() {
		return ticket_defaultprice;
	}

	public void setTicket_defaultprice(String ticket_defaultprice) {
		this.ticket_defaultprice = ticket_defaultprice;
	}

	/**
	 * 初始化构造（不需要ticket_icon）
	 * @param ticket_sample
	 * @param ticket_kind
	 * @param ticket_id
	 * @param ticket_price
	 * @param bind_cards
	 * @param ticket_detail
	 * @param ticket_sdate
	 * @param ticket_edate
	 * @param ticket_defaultprice
	 */
	public ETicketKindsBean(String ticket_sample, String ticket_kind,
                            String ticket_id, ArrayList<ETicketPricesBean> ticket_price,
                            String bind_cards, String ticket_detail,
                            String ticket_sdate, String ticket_edate,
                            String ticket_defaultprice) {
		// ticket_icon, ticket_limit and ifseat are not parameters and stay null until their
		// setters run. The list argument is kept by reference, so later edits to the caller's list
		// are visible here.
		this.ticket_sample = ticket_sample;
		this.ticket_kind = ticket_kind;
		this.ticket_id = ticket_id;
		this.ticket_price = ticket_price;
		this.ticket_detail = ticket_detail;
		this.ticket_sdate = ticket_sdate;
		this.ticket_edate = ticket_edate;
		this.bind_cards = bind_cards;
		this.ticket_defaultprice = ticket_defaultprice;
	}
}
