/*
 * Stores and reads industry categories and e-ticket records in SQLite on Android: parent and child
 * industry lists, paid orders, the user's tickets, per-order ticket details and ticket purchase
 * lines. open() must run before any other method, because every query uses the database handle
 * that open() creates; close() releases it. Inserts map bean getters onto named columns through
 * ContentValues, while queries use "select *" and read columns by position, so each index matches
 * the table's declared column order. Most lookups and updates key records by conference id
 * (CNF_ID), user and order number.
 */
package com.cn.brivofen.convention.activity.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cn.brivofen.convention.activity.selectdata.IndustryChildBean;
import com.cn.brivofen.convention.activity.selectdata.IndustryFartherBean;
import com.cn.brivofen.convention.activity.ticket.bean.ETicketBuyOrderBean;
import com.cn.brivofen.convention.activity.ticket.bean.ETicketMyTicketBean;
import com.cn.brivofen.convention.activity.ticket.bean.ETicketOrderBean;
import com.cn.brivofen.convention.activity.ticket.bean.ETicketOrderDetailBean;

import java.util.ArrayList;

/**
 * 行业分类及电子票劵记录的数据库操作类
 * 
 */
public class RecordDBmanager {
	// 上下文
	private static Context mContext;
	// 程序SQLiteDatabase类
	private SQLiteDatabase sqLiteDatabase = null;
	// _ID号
	private static final String _ID = "id";

	/**
	 * Created in open() from the static context; close() closes the database it handed out but not
	 * this helper.
	 */
	private DataBaseHepler dataBaseHepler = null;

	// 电子票劵表
	public static final String ETICKET_PAID_ORDER_RECORD = "eticket_paid_order_record"; // 已支付订单表名
	/**
	 * Holds one detail row per ticket of an order; written by insertEticketBuyUserRecord and
	 * changed by updateETicketUserInfo.
	 */
	public static final String ETICKET_USER_BUY_RECORD = "eticket_buy_record"; // 用户订单详情表名
	/**
	 * Ticket rows here are filtered by user and TICKET_STATE, and updateETicketState rewrites
	 * their state.
	 */
	public static final String ETICKET_MYTICKETS_RECORD= "eticket_myticketsr_record"; // 我的票劵
	/**
	 * Holds one purchase line per ticket kind within an order, identified by CNF_ID, USER_ID,
	 * ORDER_NO and CURORDER_NO.
	 */
	public static final String ETICKET_ORDER_RECORD = "eticket_order_record"; // 票劵购买信息表名

	/**
	 * RecordDBmanager构造函数
	 * 
	 * @param context
	 */
	public RecordDBmanager(Context context) {
		// The context is static, so every instance shares it and the most recently constructed
		// manager decides which context later open() calls use.
		mContext = context;
	}

	/**
	 * 打开数据库
	 */
	public void open() {
		dataBaseHepler = new DataBaseHepler(mContext);
		// Each call builds a new helper and handle; calling open() twice without close() replaces
		// the previous reference without closing it.
		sqLiteDatabase = dataBaseHepler.getWritableDatabase();
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		// Throws NullPointerException if open() was never called; after closing, open() must run
		// again before further queries.
		sqLiteDatabase.close();
	}

	/**
	 * 插入数据行业分类父表
	 * */
	public long insertIndustryFarther(IndustryFartherBean industryBean) {
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails; the "id" column
		// is passed as the null-column hack in case the values are empty.
		ContentValues newValues = new ContentValues();
		newValues.put("INDUSTRY_ID",
				industryBean.getINDUSTRY_ID());
		newValues.put("INDUSTRY_NAME",
				industryBean.getINDUSTRY_NAME());
		newValues.put("ORDERNO", industryBean.getORDERNO());
		return sqLiteDatabase.insert("industry_farther", _ID,
				newValues);
	}

	/**
	 * 查询行业分类父表
	 * */
	public ArrayList<IndustryFartherBean> getIndustryFarther() {
		ArrayList<IndustryFartherBean> list = new ArrayList<IndustryFartherBean>();
		// Rows come back sorted by ORDERNO, so the list order is the display order stored with
		// each category.
		String sql = "select * from " + "industry_farther"
				+ " order by " + "ORDERNO";
		Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[] {});
		// An empty table fails moveToFirst, so the loop is skipped and an empty list is returned.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				// Position 0 (the row id) is skipped; positions 1 to 3 go to the bean constructor
				// in column order.
				IndustryFartherBean industryBean = new IndustryFartherBean(
						cursor.getString(1), cursor.getString(2),
						cursor.getString(3));
				list.add(industryBean);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}

	/**
	 * 删除所有行业父表数据
	 */
	public void deleteIndustryFarther() {
		// Passing null for both the where clause and its arguments deletes every row in the table.
		sqLiteDatabase.delete("industry_farther", null, null);
	}

	/**
	 * 插入数据行业分类子表
	 * */
	public long insertIndustryChild(IndustryChildBean industryChildBean) {
		ContentValues newValues = new ContentValues();
		newValues.put("INDUSTRY_ID",
				industryChildBean.getINDUSTRY_ID());
		newValues.put("INDUSTRYDE_ID",
				industryChildBean.getINDUSTRY_ID());
		newValues.put("INDUSTRYDE_NAME",
				industryChildBean.getINDUSTRYDE_NAME());
		newValues.put("ORDERNO",
				industryChildBean.getORDERNO());
		// Child rows carry INDUSTRY_ID so that getIndustryChild can return one parent's children.
		return sqLiteDatabase.insert("industry_child", _ID,
				newValues);
	}

	/**
	 * 查询行业分类子表
	 * */
	public ArrayList<String> getIndustryChild(String industry_id) {
		ArrayList<String> list = new ArrayList<String>();
		// The parent id is bound as a "?" argument rather than concatenated into the SQL, and
		// results are ordered by ORDERNO.
		String sql = "select * from " + "industry_child"
				+ " where " + "INDUSTRY_ID" + "=?" + " order by "
				+ "ORDERNO";
		Cursor cursor = sqLiteDatabase.rawQuery(sql,
				new String[] { industry_id });
		if (cursor != null && cursor.moveToFirst()) {
			do {
				// Only the name column at position 4 is collected, so callers get plain strings
				// without ids or order numbers.
				String industryName = cursor.getString(4);
				list.add(industryName);

			} while  (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}

	/**
	 * 删除所有行业子表数据
	 */
	public void deleteIndustryChild() {
		sqLiteDatabase.delete("industry_child", null, null);
	}

	/**
	 * 如果已有相同login_user, order_no, con_id的已支付订单记录则先删除
	 * */
	public boolean ifExistOrderRecord(String login_user, String order_no, String con_id) {
		// Despite its name, the method checks for matching paid-order rows and deletes them when
		// present, which lets a following insert replace a record instead of duplicating it.
		String sql = "select * from " + ETICKET_PAID_ORDER_RECORD
				+ " where  "+ "LOGIN_USER" + " = ?"
				+ " and " + "ORDER_NO" + " = ?"
				+ " and " + "CNF_ID" + " = ? ";
		Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[] {
				login_user, order_no, con_id });
		// getCount() of 0 means nothing matched, so no delete runs.
		if (cursor != null && cursor.getCount()!=0) {
			sqLiteDatabase.delete(ETICKET_PAID_ORDER_RECORD,
					"LOGIN_USER" + " = ? and "
							+  "ORDER_NO" + " = ? and "
							+  "CNF_ID" + "=?",
					new String[] { login_user, order_no, con_id });
		}
		cursor.close();
		// Always returns true, whether or not rows were deleted.
		return true;

	}

	/**
	 * 插入电子票劵已支付订单信息
	 * */
	public long insertEticketPaidOrderRecord(String con_id, String login_user,
			ETicketOrderBean eTicketOrderBean, String order_state) {
		ContentValues newValues = new ContentValues();
		// CNF_ID is read from the bean; the con_id argument does not reach this row.
		newValues.put("CNF_ID", eTicketOrderBean.getCnf_id());
		newValues.put("CNF_NAME", eTicketOrderBean.getCnf_name());
		newValues.put("LOGIN_USER", login_user);
		newValues.put("ORDER_NO",
				eTicketOrderBean.getOrder_no());
		newValues.put("ORDER_COUNT",
				eTicketOrderBean.getOrder_count());
		newValues.put("ORDER_TIME",
				eTicketOrderBean.getOrder_time());
		newValues.put("ORDER_AMOUNT",
				eTicketOrderBean.getOrder_amount());
		newValues.put("ORDER_STATE", order_state);
		// ORDER_STATE comes from the caller, so getEticketPaidOrderRecord finds this row only when
		// it is given the same state string.
		return sqLiteDatabase
				.insert(ETICKET_PAID_ORDER_RECORD, _ID, newValues);
	}

	/**
	 * 查询电子票劵已支付订单信息
	 * */
	public ArrayList<ETicketOrderBean> getEticketPaidOrderRecord(
			String login_user, String order_state) {
		ArrayList<ETicketOrderBean> mETicketOrderBeans = new ArrayList<ETicketOrderBean>();
		// Both user and state must match exactly; rows of other states for the same user are left
		// out.
		String sql = "select * from " + ETICKET_PAID_ORDER_RECORD
				+ " where  "+  "LOGIN_USER"+ " = ?" + " and " +  "ORDER_STATE" + " = ?";
		Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[] {
				login_user, order_state });
		if (cursor != null && cursor.moveToFirst()) {
			do {
				ETicketOrderBean eTicketOrderBean = new ETicketOrderBean();
				// Positions 0, 1 and 3 are not copied into the bean, so those fields stay at their
				// defaults in the returned list.
				eTicketOrderBean.setCnf_name(cursor.getString(2));
				eTicketOrderBean.setOrder_no(cursor.getString(4));
				eTicketOrderBean.setOrder_time(cursor.getString(5));
				eTicketOrderBean.setOrder_count(cursor.getString(6));
				eTicketOrderBean.setOrder_amount(cursor.getString(7));
				mETicketOrderBeans.add(eTicketOrderBean);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return mETicketOrderBeans;
	}

	/**
	 * 插入我的票劵记录
	 * */
	public long insertEticketMyTicketsRecord(ETicketMyTicketBean myTicketBean,
			String ticket_state, String user_name) {
		ContentValues newValues = new ContentValues();
		// The user_name argument is stored as USERID, and getEticketMyTicketsRecord filters on
		// that same value.
		newValues.put("USERID", user_name);
		newValues.put("TICKET_KIND",
				myTicketBean.getTicket_kind());
		newValues.put("TICKET_PRICE",
				myTicketBean.getTicket_price());
		newValues.put("TICKET_NO",
				myTicketBean.getTicket_no());
		newValues.put("EVENT_NAME",
				myTicketBean.getEvent_name());
		newValues.put("EVENT_ADDRESS",
				myTicketBean.getEvent_address());
		newValues.put("LINK_ID", 
				myTicketBean.getLink_id());
		newValues.put("LINK_NAME",
				myTicketBean.getLink_name());
		newValues
				.put("LINK2_ID", myTicketBean.getLink2_id());
		newValues.put("LINK2_NAME",
				myTicketBean.getLink2_name());
		newValues
				.put("SEND_TIME", myTicketBean.getSend_time());
		newValues.put("TICKET_SDATE",
				myTicketBean.getTicket_sdate());
		newValues.put("TICKET_EDATE",
				myTicketBean.getTicket_edate());
		newValues.put("CNF_ID", myTicketBean.getCnf_id());
		newValues.put("TICKET_STATE", ticket_state);
		// The bean's URL is stored in TICKET_QR; the query later reads position 5 back into
		// setUrl.
		newValues.put("TICKET_QR",
				myTicketBean.getUrl());
		return sqLiteDatabase
				.insert(ETICKET_MYTICKETS_RECORD, _ID, newValues);
	}

	/**
	 * 查询我的票劵记录
	 * */
	public ArrayList<ETicketMyTicketBean> getEticketMyTicketsRecord(
			String user_name, String ticket_state) {
		ArrayList<ETicketMyTicketBean> mETicketMyTicketBeans = new ArrayList<ETicketMyTicketBean>();
		String sql = "select * from " + ETICKET_MYTICKETS_RECORD
				+ " where " +  "USERID" + " = ? and "
				+  "TICKET_STATE" + " = ? ";
		Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[] {
				user_name, ticket_state });
		if (cursor != null && cursor.moveToFirst()) {
			do {
				ETicketMyTicketBean myTicketBean = new ETicketMyTicketBean();
				// Reading starts at position 2, and positions 0, 1 and 15 are never copied into
				// the bean.
				myTicketBean.setTicket_kind(cursor.getString(2));
				myTicketBean.setTicket_price(cursor.getString(3));
				myTicketBean.setTicket_no(cursor.getString(4));
				myTicketBean.setUrl(cursor.getString(5));
				myTicketBean.setEvent_name(cursor.getString(6));
				myTicketBean.setEvent_address(cursor.getString(7));
				myTicketBean.setLink_id(cursor.getString(8));
				myTicketBean.setLink_name(cursor.getString(9));
				myTicketBean.setLink2_id(cursor.getString(10));
				myTicketBean.setLink2_name(cursor.getString(11));
				myTicketBean.setSend_time(cursor.getString(12));
				myTicketBean.setTicket_sdate(cursor.getString(13));
				myTicketBean.setTicket_edate(cursor.getString(14));
				// CNF_ID is read from position 16, one past position 15, which is skipped.
				myTicketBean.setCnf_id(cursor.getString(16));
				mETicketMyTicketBeans.add(myTicketBean);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return mETicketMyTicketBeans;
	}

	/**
	 * 判断订单详情是否存在
	 */
	public boolean isExistOrderDetail(String cnf_id, String login_user, String order_no) {
		// Stays false when the cursor is null or the query matches no rows.
		boolean isExist=false;		
		String sql = "select * from " + ETICKET_USER_BUY_RECORD + " where "
				+  "CNF_ID" + " = ? and "
				+  "USER_ID" + " = ? and "
				+  "ORDER_NO" + " = ?";
		Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[] { cnf_id,
				login_user, order_no });
		// Only the row count is used; no row contents are read.
		if (cursor != null) {
			int count = cursor.getCount();
			if (count > 0) {
				isExist = true;

			}
			cursor.close();
		}
		return isExist;
	}
	/**
	 * 插入电子票劵用户订单中详情记录
	 * */
	public long insertEticketBuyUserRecord(String user_id, ETicketOrderDetailBean eTicketOrderDetailBean) {
		ContentValues newValues = new ContentValues();
		// The user id argument is stored as USER_ID and the remaining columns come from the detail
		// bean.
		newValues.put("CNF_ID", eTicketOrderDetailBean.getCnf_id());
		newValues.put("USER_ID", user_id);
		newValues.put("ORDER_NO", eTicketOrderDetailBean.getOrder_no());
		newValues.put("CURORDER_NO", eTicketOrderDetailBean.getCurorder_no());
		newValues.put("TICKET_NO", eTicketOrderDetailBean.getTicket_no());
		newValues.put("TICKET_QR", eTicketOrderDetailBean.getTicket_qr());
		newValues.put("TICKET_KIND", eTicketOrderDetailBean.getTicket_kind());
		newValues.put("TICKET_PRICE", eTicketOrderDetailBean.getTicket_price());
		// The bean's link2 name is stored as TICKET_USER, and updateETicketUserInfo later
		// overwrites that column.
		newValues.put("TICKET_USER", eTicketOrderDetailBean.getLink2_name());
		newValues.put("SEND_TIME", eTicketOrderDetailBean.getSend_time());
		newValues.put("TICKET_SDATE", eTicketOrderDetailBean.getTicket_sdate());
		newValues.put("TICKET_EDATE", eTicketOrderDetailBean.getTicket_edate());
		newValues.put("TICKET_STATE", eTicketOrderDetailBean.getTicket_state());
		return sqLiteDatabase.insert(ETICKET_USER_BUY_RECORD, _ID, newValues);
	}

	/**
	 * 查询电子票劵用户订单中详情
	 * */
	public ArrayList<ETicketOrderDetailBean> getEticketUserBuyRecord(String cnf_id, String login_user, String order_no) {
		ArrayList<ETicketOrderDetailBean> mETicketOrderDetailBeans = new ArrayList<ETicketOrderDetailBean>();
		// Uses the same three-key filter as isExistOrderDetail, so a true result there means this
		// query returns at least one bean.
		String sql = "select * from " + ETICKET_USER_BUY_RECORD + " where "
				+  "CNF_ID" + " = ? and "
				+  "USER_ID" + " = ? and "
				+  "ORDER_NO" + " = ?";
		Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[] { cnf_id,
				login_user, order_no });
		if (cursor != null) {
			int count = cursor.getCount();
			if (cursor != null && cursor.moveToFirst()) {
				do {
					ETicketOrderDetailBean orderDetailBean = new ETicketOrderDetailBean();
					// Positions 3 to 13 map in sequence onto the bean's setters; CNF_ID and
					// USER_ID at the lower positions are not copied back.
					orderDetailBean.setOrder_no(cursor.getString(3));
					orderDetailBean.setCurorder_no(cursor.getString(4));
					orderDetailBean.setTicket_no(cursor.getString(5));
					orderDetailBean.setTicket_qr(cursor.getString(6));
					orderDetailBean.setTicket_kind(cursor.getString(7));
					orderDetailBean.setTicket_price(cursor.getString(8));
					orderDetailBean.setLink2_name(cursor.getString(9));
					orderDetailBean.setSend_time(cursor.getString(10));
					orderDetailBean.setTicket_sdate(cursor.getString(11));
					orderDetailBean.setTicket_edate(cursor.getString(12));
					orderDetailBean.setTicket_state(cursor.getString(13));
					mETicketOrderDetailBeans.add(orderDetailBean);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return mETicketOrderDetailBeans;
	}
	
	
	/**
	 * 插入电子票劵用户购买信息
	 * */
	public long insertEticketOrderRecord(String con_id, String login_user, String order_no,
        String cur_Order_no, String ticketKind, String ticketPrice,  String ticketNum, String ticketAmount, String ticketSdate,
        String ticketEdate,  String ticketDetail, String ticketLimit, String sample, String ticketId,
        String card_type, String card_num) {
		// Each call adds a new row with no duplicate check; updateEticketOrderCountRecord is what
		// later collapses repeated rows of one ticket kind.
		ContentValues newValues = new ContentValues();
		newValues.put("CNF_ID", con_id);
		newValues.put("USER_ID", login_user);
		newValues.put("ORDER_NO", order_no);
		newValues.put("CURORDER_NO", cur_Order_no);
		newValues.put("TICKET_KIND", ticketKind);
		newValues.put("TICKET_PRICE", ticketPrice);
		newValues.put("TICKET_COUNT", ticketNum);
		newValues.put("TICKET_AMOUNT", ticketAmount);
		newValues.put("TICKET_SDATE", ticketSdate);
		newValues.put("TICKET_EDATE", ticketEdate);
		newValues.put("TICKET_DETAIL", ticketDetail);
		newValues.put("TICKET_LIMIT", ticketLimit);
		newValues.put("TICKET_SAMPLE", sample);
		newValues.put("TICKET_ID", ticketId);
		newValues.put("BINDCARD_TYPE", card_type);
		newValues.put("BINDCARD_NUM", card_num);
		// Returns the new row id, or -1 when the insert fails.
		return sqLiteDatabase.insert(ETICKET_ORDER_RECORD, _ID, newValues);
	}

	/**
	 * 得到某票卷的记录的数量
	 * @param con_id
	 * @param login_user
	 * @param order_no
	 * @return
	 */
	public int getEticketOrderRecordCount(String con_id, String login_user,String order_no) {
		// Stays 0 when the query throws, because the catch block swallows the exception, so a
		// failure reads the same as "no records".
		int count = 0;
		
		String sql = "select * from " + ETICKET_ORDER_RECORD + " where "
				+  "CNF_ID" + " = ? and "
				+  "USER_ID" + " = ? and "
				+  "ORDER_NO" + " = ?";
		try {		
			// Counting is done by fetching every matching row with "select *" and taking
			// getCount().
			Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[] { con_id,
					login_user, order_no});	
		
			if (cursor != null) {
				 count = cursor.getCount();				
				 cursor.close();
			}
		} catch (Exception e) {
		}
		
		return count;
	}
	
	
	/**
	 * 在原过来的记录基础上更新记录
	 * @param con_id
	 * @param login_user
	 * @param order_no
	 * @param cur_Order_no
	 * @param ticketCount
	 * @param ticketAmount
	 * @return
	 */
	
	public int  updateEticketOrderRecord(String con_id, String login_user, String order_no,String cur_Order_no,
			String ticketCount, String ticketAmount) {
		ContentValues values = new ContentValues();
		values.put("TICKET_COUNT", ticketCount);
		values.put("TICKET_AMOUNT", ticketAmount);
		// All four keys must match, so at most the rows of one purchase line are updated; only
		// count and amount change.
		int i= sqLiteDatabase.update(ETICKET_ORDER_RECORD, values, "CNF_ID" + "=? and " + 
				"USER_ID" + "=? and " + 
				"ORDER_NO" + "=? and " + 
				"CURORDER_NO" + "=?", 
				new String[] { con_id, login_user,order_no, cur_Order_no});
		// The number of rows updated; 0 means no row had that key combination.
		return i;
	}
	
	/**
	 * 更新某票种记录的数量和金额，只保留第一条，删除其余重复记录
	 * @param con_id
	 * @param login_user
	 * @param order_no
	 * @param ticket_kind
	 * @param ticketCount
	 * @param ticketAmount
	 */
	public void  updateEticketOrderCountRecord (String con_id, String login_user, String order_no,
			String ticket_kind, String ticketCount,String ticketAmount) {
		
		// Selects every purchase line of one ticket kind within one order, so that duplicates of
		// that kind can be merged.
		String sql = "select * from " + ETICKET_ORDER_RECORD + " where "
				+  "CNF_ID" + " = ? and "
				+  "USER_ID" + " = ? and "
				+  "ORDER_NO" + " = ? and "
				+  "TICKET_KIND" + " = ?";
		Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[] { con_id,
				login_user, order_no,ticket_kind});	
		ArrayList<String> orderNOList = new ArrayList<String>();
		if (cursor != null && cursor.moveToFirst()) {
			do {
				// Position 4 is read as the CURORDER_NO of each row; the list keeps cursor order,
				// and that decides which row survives.
				String curNO = cursor.getString(4);
				orderNOList.add(curNO);
			}while(cursor.moveToNext());
		}
		cursor.close();
		
		// With no matching rows, nothing is updated or deleted and the call has no effect.
		if(orderNOList.size() != 0){
			ContentValues values = new ContentValues();
			values.put("TICKET_COUNT", ticketCount);
			values.put("TICKET_AMOUNT", ticketAmount);
			// The first row found gets the new totals; for example, rows with CURORDER_NO values
			// A, B and C give A the new count and amount, and B and C are deleted in the loop
			// below.
			sqLiteDatabase.update(ETICKET_ORDER_RECORD, values, "CNF_ID" + "=? and "
					+ "USER_ID" + "=? and "
					+ "ORDER_NO" + "=? and "
					+ "CURORDER_NO" + "=?",
					new String[] { con_id, login_user,order_no, orderNOList.get(0)});
			// Starting at 1 keeps the updated first row; each later CURORDER_NO is removed through
			// deleteEticketOrderRecord.
			for(int i = 1; i < orderNOList.size(); i++){
				deleteEticketOrderRecord(con_id, login_user, order_no,orderNOList.get(i));
			}
		}
			
	}
		
		
	/**
	 * 根据con_id，login_user，order_no以及curOrder_no 删除记录
	 * @param con_id 会议id
	 * @param login_user 登陆用户
	 * @param order_no 订单编号
	 * @param curOrder_no 当前订单编号
	 * @return 删除的行数
	 */
	public int deleteEticketOrderRecord(String con_id, String login_user, String order_no,String curOrder_no) {
		
		// Returns the number of rows deleted; a missing row gives 0, not an error.
		return sqLiteDatabase.delete(ETICKET_ORDER_RECORD,
				"CNF_ID" + "=? and " + 
						"USER_ID" + "=? and " + 
						"ORDER_NO" + "=? and " + 
						"CURORDER_NO" + "=?", 
				new String[] { con_id, login_user,order_no, curOrder_no});
	}

	
	
	/**
	 * 查询电子票劵用户购买信息
	 * */
	public ArrayList<ETicketBuyOrderBean> getEticketOrderRecord(String con_id, String login_user, String order_no) {
		ArrayList<ETicketBuyOrderBean> mETicketOrderBeans = new ArrayList<ETicketBuyOrderBean>();
		// Returns every purchase line of the order, in the order the database gives them, since no
		// order by clause is used.
		String sql = "select * from " + ETICKET_ORDER_RECORD + " where "
				+  "CNF_ID" + " = ? and "
				+  "USER_ID" + " = ? and "
				+  "ORDER_NO" + " = ?";
		Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[] { con_id,
				login_user, order_no });
		if (cursor != null && cursor.moveToFirst()) {
			do {
				// Positions 3 to 16 are passed in column order, except that 14 comes before 13, so
				// the constructor receives those two columns in swapped order.
				ETicketBuyOrderBean orderBean = new ETicketBuyOrderBean(cursor
						.getString(3), cursor.getString(4), cursor.getString(5),
						cursor.getString(6), cursor.getString(7),
						cursor.getString(8), cursor.getString(9), cursor
								.getString(10), cursor.getString(11), cursor
								.getString(12), cursor.getString(14), cursor
								.getString(13), cursor.getString(15), cursor
								.getString(16));
				mETicketOrderBeans.add(orderBean);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return mETicketOrderBeans;
	}
	
	/**
	 * 修改票卷的状态
	 */
	public int updateETicketState(String con_id, String order_no, String ticket_no,
			String ticket_state) {
		ContentValues values = new ContentValues();
		values.put("TICKET_STATE", ticket_state);
		// The match uses CNF_ID and TICKET_NO only, so every row with that pair is updated
		// whatever its user; order_no is not part of the filter.
		return sqLiteDatabase.update(ETICKET_MYTICKETS_RECORD, values,
				"CNF_ID" + "=? and "
						+ "TICKET_NO" + "=?", 
						new String[] { con_id,ticket_no });

	}
	
	/**
	 * 修改赠票信息
	 * */
	public int updateETicketUserInfo(String con_id, String order_no, String ticket_no, String ticket_user, String send_time) {
		ContentValues values = new ContentValues();
		values.put("TICKET_USER", ticket_user);
		values.put("SEND_TIME", send_time);
		// Changes the recipient and send time of one ticket detail row, matched by conference,
		// order and ticket number, and returns the number of rows changed.
		return sqLiteDatabase.update(ETICKET_USER_BUY_RECORD, values, 
				"CNF_ID" + "=? and "
				+ "ORDER_NO" + "=? and "
				+ "TICKET_NO" + "=?",
				new String[] { con_id,order_no,ticket_no });
	}

}
