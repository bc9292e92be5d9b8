/*
 * Defines the local SQLite schema for the app: two tables for a parent and child industry list and
 * four for ticket purchase, order, paid order and standalone ticket records. SQLiteOpenHelper
 * calls onCreate when the database file does not exist yet, and onUpgrade when the stored version
 * is lower than VERSION. Upgrading discards all stored rows by dropping every table and rebuilding
 * the schema. The ticket table names are public so callers can refer to them in queries.
 */
package com.cn.brivofen.convention.activity.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 说明：购票数据库
 */
public class DataBaseHepler extends SQLiteOpenHelper {

	private static final String DB_NAME = "exhibitionDatabase";

	/**
	 * Raising this number makes every existing install go through onUpgrade, which wipes all six
	 * tables; there is no step-by-step migration.
	 */
	private static final int VERSION = 1;
	private static final String _ID = "id";
	private static String TABLE_INDUSTRY_FARTHER = "industry_farther";
	private static String TABLE_INDUSTRY_CHILD = "industry_child";
	private static final String INDUSTRY_ID = "INDUSTRY_ID";
	private static final String INDUSTRYDE_ID = "INDUSTRYDE_ID";
    private static final String INDUSTRY_NAME = "INDUSTRY_NAME";
    private static final String INDUSTRYDE_NAME = "INDUSTRYDE_NAME";
    private static final String ORDERNO = "ORDERNO";
	/**
	 * Child rows point to a parent row through INDUSTRY_ID, but no foreign key is declared, so
	 * SQLite does not check the link. Columns are VARCHAR with text affinity, so ORDERNO values
	 * sort as text ("10" before "9").
	 */
	private static final String INDUSTRY_CHILD = "CREATE TABLE " + TABLE_INDUSTRY_CHILD + " (" + _ID
			+ " INTEGER PRIMARY KEY," + INDUSTRYDE_ID + " VARCHAR," + INDUSTRY_ID + " VARCHAR," + ORDERNO + " VARCHAR," + INDUSTRYDE_NAME + " VARCHAR)";

	private static final String INDUSTRY_FARTHER = "CREATE TABLE " + TABLE_INDUSTRY_FARTHER + " (" + _ID
			+ " INTEGER PRIMARY KEY," + INDUSTRY_ID + " VARCHAR," + ORDERNO + " VARCHAR," + INDUSTRY_NAME + " VARCHAR)";

	// 我的所有购票记录
	public static final String ETICKET_USER_BUY_RECORD = "eticket_buy_record";
	private static final String ETICKET_USER_BUY_RECORD_CREAT = "CREATE TABLE " + ETICKET_USER_BUY_RECORD + " "
			+ "(id INTEGER PRIMARY KEY,CNF_ID VARCHAR, USER_ID VARCHAR, ORDER_NO VARCHAR, CURORDER_NO VARCHAR,TICKET_NO VARCHAR, TICKET_QR VARCHAR, TICKET_KIND VARCHAR, TICKET_PRICE VARCHAR,"
			+ "TICKET_USER VARCHAR, SEND_TIME VARCHAR, TICKET_SDATE VARCHAR," + "TICKET_EDATE VARCHAR, TICKET_STATE VARCHAR)";
	public static final String ETICKET_ORDER_RECORD = "eticket_order_record";
	private static final String ETICKET_ORDER_RECORD_CREAT = "CREATE TABLE " + ETICKET_ORDER_RECORD + " "
			+ "(id INTEGER PRIMARY KEY,CNF_ID VARCHAR, USER_ID VARCHAR, ORDER_NO VARCHAR, CURORDER_NO VARCHAR,TICKET_KIND VARCHAR,TICKET_PRICE VARCHAR, TICKET_COUNT VARCHAR,"
			+ "TICKET_AMOUNT VARCHAR,TICKET_SDATE VARCHAR,TICKET_EDATE VARCHAR,TICKET_DETAIL VARCHAR,TICKET_LIMIT VARCHAR,TICKET_ID VARCHAR,TICKET_SAMPLE VARCHAR,BINDCARD_TYPE VARCHAR,BINDCARD_NUM VARCHAR)";

	// 我的所有已支付订单
	public static final String ETICKET_PAID_ORDER_RECORD = "eticket_paid_order_record";
	private static final String ETICKET_PAID_ORDER_RECORD_CREAT = "CREATE TABLE " + ETICKET_PAID_ORDER_RECORD + " "
			+ "(id INTEGER PRIMARY KEY,CNF_ID VARCHAR,CNF_NAME VARCHAR, LOGIN_USER VARCHAR, ORDER_NO VARCHAR,"
			+ "ORDER_TIME VARCHAR, ORDER_COUNT VARCHAR,ORDER_AMOUNT VARCHAR,ORDER_STATE VARCHAR)";

	// 独立的我的电子票
	public static final String ETICKET_MYTICKETS_RECORD = "eticket_myticketsr_record";
	private static final String ETICKET_MYTICKETS_RECORD_CREAT = "CREATE TABLE " + ETICKET_MYTICKETS_RECORD + " "
			+ "(id INTEGER PRIMARY KEY, USERID VARCHAR,TICKET_KIND VARCHAR, TICKET_PRICE VARCHAR, TICKET_NO VARCHAR, TICKET_QR VARCHAR,"
			+ "EVENT_NAME VARCHAR, EVENT_ADDRESS VARCHAR, LINK_ID VARCHAR,LINK_NAME  VARCHAR, LINK2_ID  VARCHAR, LINK2_NAME  VARCHAR,"
			+ "SEND_TIME VARCHAR, TICKET_SDATE VARCHAR," + "TICKET_EDATE VARCHAR, TICKET_STATE VARCHAR, CNF_ID VARCHAR)";

	/**
	 * The database file is opened or created on the first getReadableDatabase or
	 * getWritableDatabase call, not here.
	 */
	public DataBaseHepler(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(INDUSTRY_FARTHER);
		db.execSQL(INDUSTRY_CHILD);
		db.execSQL(ETICKET_USER_BUY_RECORD_CREAT);
		db.execSQL(ETICKET_ORDER_RECORD_CREAT);
		db.execSQL(ETICKET_PAID_ORDER_RECORD_CREAT);
		db.execSQL(ETICKET_MYTICKETS_RECORD_CREAT);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A new table must be listed here as well as in onCreate; otherwise it survives the
		// upgrade, and its plain CREATE TABLE in onCreate fails because the table already exists.
		for (String table : new String[] { TABLE_INDUSTRY_FARTHER, TABLE_INDUSTRY_CHILD, ETICKET_USER_BUY_RECORD,
				ETICKET_ORDER_RECORD, ETICKET_PAID_ORDER_RECORD, ETICKET_MYTICKETS_RECORD })
			db.execSQL("drop table if exists " + table);
		// Rebuilds empty tables whatever oldVersion and newVersion are.
		this.onCreate(db);
	}

}
