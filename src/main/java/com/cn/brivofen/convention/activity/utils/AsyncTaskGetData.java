/*
 * Fetches JSON in the background and then serves it as a table. executeJsonObject posts myData,
 * stores the parsed reply in objectData and signals the handler: message 2 on success, 9 for an
 * empty reply or an error, and 4 when there is no network. The getters read
 * objectData["data"][index], where "dataA" holds rows of cells and "nameA" holds column names, so
 * setIndex chooses which entry they all use.
 */
package com.cn.brivofen.convention.activity.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncTaskGetData {
	
	private Context context;
	private Handler handler;
	/**
	 * Stays null until a fetch succeeds, and only the two getItem methods check for null.
	 */
	private JSONObject  objectData;
	private int index=0;
	public AsyncTaskGetData(Context context,Handler handler) {
		   this.context=context;
		   this.handler=handler;
	}
	
	public void setIndex(int position) {
		index=position;
	}
	
	public void executeJsonObject(String myData) {
		 new GetJsonData().execute(myData);
	}
	
	public String getState() {
		String state="";
		try {
			// A missing state key is caught, and the method then returns an empty string.
			state=(String) objectData.get("state");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return state;
	}
	
	public Object getPosition(int position) {
		Object object=null;
		try {
			JSONArray jsonArray = objectData.getJSONArray("data");
			// position picks a row of dataA in the selected entry, and the whole row is returned.
			JSONArray jsonData=((JSONObject) jsonArray.get(index)).getJSONArray("dataA");
			object=jsonData.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
	public int getDataSize() {
		int size=0;
		try {
			JSONArray jsonArray = objectData.getJSONArray("data");
			JSONArray jsonData=((JSONObject) jsonArray.get(index)).getJSONArray("dataA");
			
			size=jsonData.length();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return size;
	}
	
	public String getItem(int position,String viewName) {
		String result="";
		
		try {
			if (objectData!=null) {
				JSONArray jsonArray = objectData.getJSONArray("data");
				JSONObject dataA = (JSONObject) jsonArray.get(index);
				dataA.getJSONArray("dataA");
				JSONArray jsonNId=dataA.getJSONArray("nameA");
				// j starts at 0, so an unmatched viewName falls back to the first column, and
				// duplicate names resolve to the first match; for example, nameA ["title","price"]
				// with viewName "price" gives cell 1.
				int j=0;
				//进行比对
				for (int i = 0; i < jsonNId.length(); i++) {
					String nameString=(String) jsonNId.get(i);
					if (nameString.equals(viewName)) {
						j=i;
						
						break;
					}
				}
				
				result=getItem(position, j);
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
		return result;
	}
	public String getItem(int position,int cell) {
		String result="";
		if (objectData!=null) {
			try {
				JSONArray jsonArray = objectData.getJSONArray("data");
				JSONObject dataA = (JSONObject) jsonArray.get(index);
				JSONArray jsonData=dataA.getJSONArray("dataA");
				dataA.getJSONArray("nameA");
				// Each row must be a JSONArray; a row or cell index out of range throws
				// JSONException and the method returns an empty string.
				JSONArray jsonArray2 = (JSONArray) jsonData.get(position);
				Object object = jsonArray2.get(cell);
				result=object.toString();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
		}
		return result;
	}
	
	
	
	
	private class GetJsonData extends AsyncTask<String, Integer, String>{

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String result="";
		    String strUrl="";
			List<NameValuePair> parameters=new ArrayList<NameValuePair>();
			try {
				parameters.add(new BasicNameValuePair("myData", URLEncoder.encode(params[0], "UTF-8")));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			
			try {
				if (CommenMethods.checkInternetConnection(context)) {
				result=CommenMethods.getStringByURL(strUrl, parameters);
				if (!"".equals(result)&&result!=null) {
					// objectData is assigned before message 2 is sent, so the handler can read the
					// data as soon as it sees that message.
					objectData=new JSONObject(result);
					handler.sendEmptyMessage(2);
				
				}else {
					handler.sendEmptyMessage(9);
				}
				
			}else {
				handler.sendEmptyMessage(4);
			}
			
			} catch (Exception e) {
				handler.sendEmptyMessage(9);
			}
			return result;
		}
		
	}
}
