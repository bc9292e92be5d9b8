/*
 * Collects the server root, the shared-preferences name, the local save directory, the ticket
 * request type codes and every endpoint address. Each endpoint is the root followed directly by
 * its name, so changing the root moves all requests at once. All values are fixed when the class
 * is first loaded.
 */
package com.cn.brivofen.convention.activity.constant;

import android.os.Environment;

//服务器地址、接口地址及常量
public class Constant {

	// 服务器根地址，图片和文件的相对路径也拼在它后面
	public static final String URLPATH = "http://127.0.0.1:" + System.getProperty("convention.port", "18089") + "/";

	/**
	 * Name of the shared-preferences file.
	 */
	public static final String SHAREDPREFERENCES = "convention";
	// 本地保存文件的目录
	public static final String SAVEPATH = Environment.getExternalStorageDirectory().getPath();

	// 电子票接口 myType：1 查询，2 增删改，3 先增删改再查询
	public static final String INTERFACETYPE1 = "query";
	/**
	 * For example, a ticket request that must update and then query sends dmlquery.
	 */
	public static final String INTERFACETYPE2 = "dml";
	public static final String INTERFACETYPE3 = "dmlquery";

	// 首页、展会
	public static final String getFirstPageDate = URLPATH + "getFirstPageDate";
	/**
	 * Every constant below is built the same way; for example, getConfList is the root plus
	 * getConfList, so each spelling must match the server's name exactly.
	 */
	public static final String getZltVersion = URLPATH + "getZltVersion";
	public static final String getConfList = URLPATH + "getConfList";
	public static final String getConfDetial = URLPATH + "getConfDetial";
	public static final String getConfDetialMsg = URLPATH + "getConfDetialMsg";
	public static final String getConfStadium = URLPATH + "getConfStadium";
	public static final String getEntList = URLPATH + "getEntList";
	public static final String getExhibitorContent = URLPATH + "getExhibitorContent";
	public static final String getProductList = URLPATH + "getProductList";
	public static final String getZpContent = URLPATH + "getZpContent";
	public static final String getConfActivity = URLPATH + "getConfActivity";
	public static final String getActivityDetail = URLPATH + "getActivityDetail";
	public static final String getConfProjectList = URLPATH + "getConfProjectList";
	public static final String getConfProjectDetail = URLPATH + "getConfProjectDetail";
	public static final String getConfNews = URLPATH + "getConfNews";
	public static final String getConfNewsDetail = URLPATH + "getConfNewsDetail";
	public static final String getRelatedConfList = URLPATH + "getRelatedConfList";
	public static final String getRelatedConfDetail = URLPATH + "getRelatedConfDetail";
	public static final String getMultipleInfo = URLPATH + "getMultipleInfo";

	// 关注、评论、留言
	public static final String attention = URLPATH + "attention";
	public static final String getComment = URLPATH + "getComment";
	public static final String addComment = URLPATH + "addComment";
	public static final String addLeaveWord = URLPATH + "addLeaveWord";

	// 我的
	public static final String getMyAttention = URLPATH + "getMyAttention";
	public static final String getMyPoint = URLPATH + "getMyPoint";
	public static final String getScan = URLPATH + "getScan";
	public static final String getleaveWord = URLPATH + "getleaveWord";
	public static final String getleaveWordList = URLPATH + "getleaveWordList";
	/**
	 * Used by the industry change with the parameters MEMBER_ID and INDUSTRY; a MESSAGE of OK in
	 * the reply marks success.
	 */
	public static final String updateUser = URLPATH + "updateUser";
	public static final String opinion = URLPATH + "opinion";

	// 登录、注册
	public static final String checkUser = URLPATH + "checkUser";
	public static final String checkUserInfo = URLPATH + "checkUserInfo";
	public static final String phoneIsExist = URLPATH + "phoneIsExist";
	public static final String phoneCodeSend = URLPATH + "phoneCodeSend";
	public static final String regist = URLPATH + "regist";
	public static final String phoneRegist = URLPATH + "phoneRegist";
	public static final String phoneSetNullAndReg = URLPATH + "phoneSetNullAndReg";
	public static final String resetPassword = URLPATH + "resetPassword";

	// 电子票、支付
	public static final String eticketAction = URLPATH + "eticketAction";
	public static final String ticketSendTicketTOOther = URLPATH + "ticketSendTicketTOOther";
	public static final String creatQrCode = URLPATH + "creatQrCode";
	public static final String findUnionPayPayment = URLPATH + "findUnionPayPayment";
}
