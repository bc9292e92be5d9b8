/*
 * Holds one order, or one activity's cart, with its ticket types in list and a selection flag for
 * the screen. It is Serializable so it can travel in an Intent or Bundle, which works only if the
 * ETicketConfirmOrderBean items are serializable too.
 */
package com.cn.brivofen.convention.activity.ticket.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一个订单（或一个活动的购物车）及其中的票种
 *
 */
public class EticketOrderListBean implements Serializable {

	/**
	 * conf_id			活动id
	 * conf_name		活动名称
	 * order_no			订单编号
	 * order_amount		总金额
	 * state			是否过期（"未过期"/"已过期"）
	 * list				票种
	 * isSelect			是否选中
	 */
	private String conf_id;
	private String conf_name;
	private String order_no;
	/**
	 * The amount is kept as text, so any arithmetic needs parsing first.
	 */
	private String order_amount;
	private String state;
	private ArrayList<ETicketConfirmOrderBean> list;
	/**
	 * Starts unselected; only setSelect changes it.
	 */
	private boolean isSelect = false;

	public String getConf_id() {
		return conf_id;
	}

	public void setConf_id(String conf_id) {
		this.conf_id = conf_id;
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

	public String getOrder_amount() {
		return order_amount;
	}

	public void setOrder_amount(String order_amount) {
		this.order_amount = order_amount;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public ArrayList<ETicketConfirmOrderBean> getList() {
		return list;
	}

	public void setList(ArrayList<ETicketConfirmOrderBean> list) {
		this.list = list;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
}
