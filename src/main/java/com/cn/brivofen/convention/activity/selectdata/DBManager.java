/*
 * Gives access to a prebuilt SQLite database of countries, provinces, cities and trades. It ships
 * as the raw resource zlt and is copied to DB_PATH on first open. openDatabase sets the shared
 * database field. GetAllprovices opens and closes the database itself, while every other query
 * uses the field as it stands, so callers must open first and close afterwards. Queries return
 * names sorted by ORDERBY, and the En variants take English country or province names and return
 * English names.
 */
package com.cn.brivofen.convention.activity.selectdata;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.cn.brivofen.convention.activity.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class DBManager {
	/**
	 * Chunk size in bytes for copying the raw resource; it changes only copy speed, not the copied
	 * file.
	 */
	private final int BUFFER_SIZE = 1024;
	public static final String DB_NAME = "zlt.db"; // 保存的数据库文件名
	public static final String PACKAGE_NAME = "com.cn.brivofen.convention.activity";
	/**
	 * Built once at class load from "/data", the data directory path and the package name; with a
	 * data directory of /data this gives /data/data/com.cn.brivofen.convention.activity.
	 */
	public static final String DB_PATH = "/data"
			+ Environment.getDataDirectory().getAbsolutePath() + "/"
			+ PACKAGE_NAME; // 在手机里存放数据库的位置
	/**
	 * Shared by all query methods. It is null after a failed open and still refers to the closed
	 * handle after closeDatabase.
	 */
	public SQLiteDatabase database;
	private Context context;

	public DBManager(Context context) {
		this.context = context;
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public void setDatabase(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * Stores the result, which may be null, in the database field as well as returning nothing, so
	 * callers check the field afterwards.
	 */
	public void openDatabase() {
		this.database = this.openDatabase(DB_PATH + "/" + DB_NAME);
	}

	/**
	 * The raw resource is copied only when the file is missing, so an existing file is opened
	 * unchanged even if the resource differs. On an I/O failure this returns null and the database
	 * field becomes null, and a partly copied file is deleted so the next call copies it again.
	 */
	private SQLiteDatabase openDatabase(String dbfile) {
		try {
			if (!(new File(dbfile).exists())) {// 判断数据库文件是否存在，若不存在则执行导入，否则直接打开数据库
				InputStream is = this.context.getResources().openRawResource(
						R.raw.zlt); // 欲导入的数据库
				FileOutputStream fos = new FileOutputStream(dbfile);
				byte[] buffer = new byte[BUFFER_SIZE];
				int count = 0;
				// read returns -1 at end of stream, which the > 0 test treats as the end of the
				// copy.
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
			}
			// Reached whether or not a copy happened; it opens either the freshly copied file or
			// the one already present.
			database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
			return database;
		} catch (FileNotFoundException e) {
			Log.e("Database", "File not found");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("Database", "IO exception");
			e.printStackTrace();
			new File(dbfile).delete();
		}
		return null;
	}

	public void closeDatabase() {
		// Requires a non-null database field, so openDatabase must have succeeded first.
		this.database.close();
	}

	/**
	 * Opens and closes the database itself, so afterwards the other query methods need
	 * openDatabase again. It returns an empty list if the open fails. DISTINCT applies to the
	 * ORDERBY and PROVINCE pair, and only column 1, the province, is added.
	 */
	public ArrayList<String> GetAllprovices(String country) {
		this.openDatabase();
		ArrayList<String> provices = new ArrayList<String>();
		if (this.database == null)
			return provices;
		String sql = "select DISTINCT ORDERBY,PROVINCE from PROVINCE where COUNTRY= ? order by  ORDERBY";
		Cursor c = this.database.rawQuery(sql, new String[] { country });
		// moveToFirst returns false on an empty result, so the do-while never reads a missing row
		// and an empty list is returned.
		if (c != null && c.moveToFirst()) {
			do {
				provices.add(c.getString(1));
			} while (c.moveToNext());
		}
		this.closeDatabase();
		return provices;
	}

	/**
	 * Needs an open database. No DISTINCT is used, so repeated rows are kept, and ORDERBY is read
	 * only to sort while column 1 supplies the name.
	 */
	public ArrayList<String> getAllCountries() {
		ArrayList<String> countries = new ArrayList<String>();
		String sql = "select ORDERBY,COUNTRY from COUNTRY order by  ORDERBY";
		Cursor c = this.database.rawQuery(sql, null);
		if (c != null && c.moveToFirst()) {
			do {
				countries.add(c.getString(1));
			} while (c.moveToNext());
		}
		return countries;
	}

	/**
	 * Needs an open database; DISTINCT covers the ORDERBY and CITY_NAME pair, and only the name in
	 * column 1 is returned.
	 */
	public ArrayList<String> getAllCities(String country, String province) {
		ArrayList<String> cities = new ArrayList<String>();
		String sql = "select DISTINCT ORDERBY,CITY_NAME from CITY where COUNTRY = ? and PROVINCE= ? order by  ORDERBY";
		Cursor c = this.database.rawQuery(sql, new String[] { country, province });
		if (c != null && c.moveToFirst()) {
			do {
				cities.add(c.getString(1));
			} while (c.moveToNext());
		}
		return cities;
	}
	/**
	 * Unlike getAllCities, DISTINCT covers only CITY_NAME, so each city name appears once in the
	 * list.
	 */
	public ArrayList<String> getAllCitiesstring(String country, String province) {
		ArrayList<String> cities = new ArrayList<String>();
		String sql = "select DISTINCT CITY_NAME from CITY where COUNTRY = ? and PROVINCE= ? order by  ORDERBY";
		Cursor c = this.database.rawQuery(sql, new String[] { country, province });
		if (c != null && c.moveToFirst()) {
			do {
				cities.add(c.getString(0));
			} while (c.moveToNext());
		}
		return cities;
	}
	//中文转英文   传递参数为英文
	public ArrayList<String> getAllCitiesstringEn(String country, String province) {
		ArrayList<String> cities = new ArrayList<String>();
		String sql = "select DISTINCT CITY_ENAME from CITY where COUNTRY=(select COUNTRY from COUNTRY where ECOUNTRY= ?) and PROVINCE=(select PROVINCE from PROVINCE where PROVINCE_ENAME= ?) order by  ORDERBY";
		Cursor c = this.database.rawQuery(sql, new String[] { country, province });
		if (c != null && c.moveToFirst()) {
			do {
				cities.add(c.getString(0));
			} while (c.moveToNext());
		}
		return cities;
	}
	public ArrayList<String> getAllProvincestring(String country) {
		ArrayList<String> provinces = new ArrayList<String>();
		String sql = "select DISTINCT PROVINCE from PROVINCE where COUNTRY= ? order by  ORDERBY";
		Cursor c = this.database.rawQuery(sql, new String[] { country });
		if (c != null && c.moveToFirst()) {
			do {
				provinces.add(c.getString(0));
			} while (c.moveToNext());
		}
		return provinces;
	}
	//中文转英文   传递参数为英文
	public ArrayList<String> getAllProvincestringEn(String country) {
		ArrayList<String> provinces = new ArrayList<String>();
		// The English country name is mapped to its stored COUNTRY key by the subquery; an unknown
		// name gives an empty list.
		String sql = "select DISTINCT PROVINCE_ENAME from PROVINCE where COUNTRY=(select COUNTRY from COUNTRY where ECOUNTRY= ?) order by  ORDERBY";
		Cursor c = this.database.rawQuery(sql, new String[] { country });
		if (c != null && c.moveToFirst()) {
			do {
				provinces.add(c.getString(0));
			} while (c.moveToNext());
		}
		return provinces;
	}
	
	public ArrayList<String> getAllCountrystring() {
		ArrayList<String> countries = new ArrayList<String>();
		// DISTINCT on the name alone, so each country appears once, unlike getAllCountries.
		String sql = "select DISTINCT  COUNTRY from COUNTRY order by  ORDERBY";
		Cursor c = this.database.rawQuery(sql, null);
		if (c != null && c.moveToFirst()) {
			do {
				countries.add(c.getString(0));
			} while (c.moveToNext());
		}
		return countries;
	}
	public ArrayList<String> getAllCountrystringEn() {
		ArrayList<String> countries = new ArrayList<String>();
		String sql = "select DISTINCT ECOUNTRY from COUNTRY order by  ORDERBY";
		Cursor c = this.database.rawQuery(sql, null);
		if (c != null && c.moveToFirst()) {
			do {
				countries.add(c.getString(0));
			} while (c.moveToNext());
		}
		return countries;
	}
	// 查询一级跟节点   行业列表
	public ArrayList<String> getAllTrade() {
		ArrayList<String> trades = new ArrayList<String>();
		// Rows with a NULL parentid are the only ones selected; child rows are never returned
		// here.
		String sql = "select distinct tradename from trade where parentid is null order by orderby";
		Cursor c = this.database.rawQuery(sql, null);
		if (c != null && c.moveToFirst()) {
			do {
				trades.add(c.getString(0));
			} while (c.moveToNext());
		}
		return trades;
	}
	// 查询一级跟节点   行业列表   中文转英文
	public ArrayList<String> getAllTradeEn() {
		ArrayList<String> trades = new ArrayList<String>();
		String sql = "select distinct TRADENAME_E from trade where parentid is null order by orderby";
		Cursor c = this.database.rawQuery(sql, null);
		if (c != null && c.moveToFirst()) {
			do {
				trades.add(c.getString(0));
			} while (c.moveToNext());
		}
		return trades;
	}
}
