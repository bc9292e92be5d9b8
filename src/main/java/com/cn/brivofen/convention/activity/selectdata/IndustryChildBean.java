/*
 * Holds one industry-detail record as four strings, filled either by the four-argument constructor
 * or by setters after the empty one. INDUSTRY_ID is the field it shares with IndustryFartherBean,
 * which lets a detail record be matched to its industry.
 */
package com.cn.brivofen.convention.activity.selectdata;

public class IndustryChildBean {
	private String INDUSTRYDE_ID;
	private String INDUSTRY_ID;
	/**
	 * Kept as a String rather than a number, so any comparison of it is done on text.
	 */
	private String ORDERNO;
	private String INDUSTRYDE_NAME;

	public String getINDUSTRYDE_ID() {
		return INDUSTRYDE_ID;
	}

	public void setINDUSTRYDE_ID(String iNDUSTRYDE_ID) {
		INDUSTRYDE_ID = iNDUSTRYDE_ID;
	}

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

	public String getINDUSTRYDE_NAME() {
		return INDUSTRYDE_NAME;
	}

	public void setINDUSTRYDE_NAME(String iNDUSTRYDE_NAME) {
		INDUSTRYDE_NAME = iNDUSTRYDE_NAME;
	}

	public IndustryChildBean() {

	}

	/**
	 * Assigns the arguments to the fields in the same order, with no checks, so nulls are stored
	 * as given.
	 */
	public IndustryChildBean(String iNDUSTRYDE_ID, String iNDUSTRY_ID,
			String oRDERNO, String iNDUSTRYDE_NAME) {
		INDUSTRYDE_ID = iNDUSTRYDE_ID;
		INDUSTRY_ID = iNDUSTRY_ID;
		ORDERNO = oRDERNO;
		INDUSTRYDE_NAME = iNDUSTRYDE_NAME;
	}

}
