/*
 * Holds one industry record as three strings: an id, an order number and a name. INDUSTRY_ID is
 * the same field that IndustryChildBean carries, so detail records are matched to it by comparing
 * the two.
 */
package com.cn.brivofen.convention.activity.selectdata;

public class IndustryFartherBean {

	private String INDUSTRY_ID;
	private String ORDERNO;
	private String INDUSTRY_NAME;

	public String getINDUSTRY_ID() {
		return INDUSTRY_ID;
	}

	public void setINDUSTRY_ID(String iNDUSTRY_ID) {
		INDUSTRY_ID = iNDUSTRY_ID;
	}

	public String getORDERNO() {
		return ORDERNO;
	}

	public void setORDERNO(String oRDERNO) {
		ORDERNO = oRDERNO;
	}

	public String getINDUSTRY_NAME() {
		return INDUSTRY_NAME;
	}

	public void setINDUSTRY_NAME(String iNDUSTRY_NAME) {
		INDUSTRY_NAME = iNDUSTRY_NAME;
	}

	public IndustryFartherBean() {
		
	}

	/**
	 * Assigns the arguments as given, including nulls, with no conversion.
	 */
	public IndustryFartherBean(String iNDUSTRY_ID, String oRDERNO,
			String iNDUSTRY_NAME) {
		INDUSTRY_ID = iNDUSTRY_ID;
		ORDERNO = oRDERNO;
		INDUSTRY_NAME = iNDUSTRY_NAME;
	}
	
}
