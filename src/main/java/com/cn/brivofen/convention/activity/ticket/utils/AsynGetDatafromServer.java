/*
 * Sends a request to the e-ticket server in the background and lets callers read the parsed reply
 * as tables of named columns. A caller passes a Handler, calls executeJsonObject, and waits for a
 * message: 2 once the reply is parsed into objectData, 4 when there is no connection, and 9 for an
 * empty reply or any failure. The readers getState, getDataSize, getItem and getPosition should be
 * used only after message 2. They read the table picked by index inside the reply's data array.
 */
package com.cn.brivofen.convention.activity.ticket.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.cn.brivofen.convention.activity.constant.Constant;
import com.cn.brivofen.convention.activity.utils.CommenMethods;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsynGetDatafromServer {

	private Context context;
	private Handler handler;// 用于向主线程传拿数据
	private JSONObject objectData;
	/**
	 * Picks which element of the reply's data array the readers use; it is 0 unless setIndex
	 * changes it.
	 */
	private int index = 0;

	public AsynGetDatafromServer(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * 处理数据主要是将传递过来的表名，列名，数据封装成json格式
	 * 
	 * @param type 参数的类型
	 * @param tablename 服务器的表名
	 * @param values 服务器表的字段
	 * @return 返回json格式的字符串（自定义json）
	 */
	public String postJsonObjectData(int type, String[] tablename, String[][] values) {
		// Types 1 to 3 pick an interface constant for myType, and any other type leaves it empty.
		// Example: type 1, tablename {"t"}, values {{"a","b"}} gives {"myType":"(value of
		// Constant.INTERFACETYPE1)","dmlA":{"t":["a","b"]}}.
		String key = "";
		key += "{\"myType\":\"";

		switch (type) {
		case 1:
			key += Constant.INTERFACETYPE1;
			break;
		case 2:
			key += Constant.INTERFACETYPE2;
			break;
		case 3:
			key += Constant.INTERFACETYPE3;

			break;
		}
		key += "\",\"dmlA\":";
		JSONObject obj = new JSONObject();
		// values[i] belongs to tablename[i], so values needs a row for every name. A repeated name
		// replaces the earlier entry.
		for (int i = 0; i < tablename.length; i++) {
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray();
				for (int j = 0; j < values[i].length; j++) {
					jsonArray.put(j, values[i][j]);
				}
				obj.put(tablename[i], jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		key += obj.toString();

		key += "}";
		return key;
	}

	/**
	 * Here dmlA is an array with one entry per table: the name wrapped in its own array, then one
	 * array per non-empty row. Example: tablename {"t"}, values [[["a","b"],[]]] gives dmlA
	 * [[["t"],["a","b"]]].
	 */
	public String postJsonObjectData(int type, String[] tablename,
			ArrayList<ArrayList<ArrayList<String>>> values) {
		String key = "";
		key += "{\"myType\":\"";

		switch (type) {
		case 1:
			key += Constant.INTERFACETYPE1;
			break;
		case 2:
			key += Constant.INTERFACETYPE2;
			break;
		case 3:
			key += Constant.INTERFACETYPE3;
			break;
		}
		key += "\",\"dmlA\":";
		JSONArray obj = new JSONArray();
		for (int i = 0; i < tablename.length; i++) {

			JSONArray obj2 = new JSONArray();
			int index = 0;
			JSONArray obj3 = new JSONArray();
			try {
				obj3.put(index, tablename[i]);
				obj2.put(index, obj3);
				index++;
				// With an empty values list, each table entry holds only its name. Otherwise
				// values.get(i) must exist for every name, because its index error is not a
				// JSONException and is not caught here.
				if (values.size() != 0) {
					for (int j = 0; j < values.get(i).size(); j++) {
						JSONArray jsonArray2 = new JSONArray();
						for (int m = 0; m < values.get(i).get(j).size(); m++) {
							jsonArray2.put(m, values.get(i).get(j).get(m));
						}
						if (jsonArray2.length() != 0) {
							obj2.put(index, jsonArray2);
							index++;
						}
					}
				}
				obj.put(i, obj2);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		key += obj.toString();
		key += "}";
		return key;
	}

	
	
	
	// 初始化联网
	public void executeJsonObject(int type, String[] tablename, String[][] values) {
		String json = postJsonObjectData(type, tablename, values);
		new GetJsonData().execute(json);
	}

	public void executeJsonObject(int type, String[] tablename,
			ArrayList<ArrayList<ArrayList<String>>> values) {
		String json = postJsonObjectData(type, tablename, values);
		new GetJsonData().execute(json);
	}

	/**
	 * 得到json中状态的值
	 */
	public String getState() {
		// Stays empty if the reply has no state.
		String state = "";
		try {
			state = (String) objectData.get("state");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return state;
	}

	public Object getPosition(int position) {
		Object obj = null;
		try {
			JSONArray dataArray = objectData.getJSONArray("data");
			JSONObject dataA = (JSONObject) dataArray.get(index);
			JSONArray rows = dataA.getJSONArray("dataA");
			obj = rows.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Appends the rows of another reply of the same query (its next page) to this one's.
	 */
	public void addRows(AsynGetDatafromServer next) {
		// The row array inside this object's reply is extended in place, so later getDataSize and
		// getItem calls see both pages. Each reply is read at its own index.
		try {
			JSONArray rows = objectData.getJSONArray("data").getJSONObject(index).getJSONArray("dataA");
			JSONArray nextRows = next.objectData.getJSONArray("data").getJSONObject(next.index).getJSONArray("dataA");
			for (int i = 0; i < nextRows.length(); i++) {
				rows.put(nextRows.get(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 数组的长度
	 */
	public int getDataSize() {
		// Gives 0 before any reply, and also when the selected table or its dataA is missing.
		int size = 0;
		if (objectData == null) {
			size = 0;
		} else {
			try {
				JSONArray dataArray = objectData.getJSONArray("data");
				JSONObject dataA = (JSONObject) dataArray.get(index);
				JSONArray rows = dataA.getJSONArray("dataA");
				size = rows.length();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return size;
	}

	/**
	 * 
	 * @param row
	 *            数据中的下标
	 * @param viewName
	 *            数组的名称
	 */
	public String getItem(int row, String viewName) {
		// The first header in nameA that matches picks the column. For example, nameA
		// ["id","name"] with viewName "name" reads column 1.
		String result = "";
		int column = -1;
		if (objectData == null) {
			return result;
		} else {
			try {
				JSONArray dataArray = objectData.getJSONArray("data");
				JSONObject dataA = (JSONObject) dataArray.get(index);
				JSONArray nameA = dataA.getJSONArray("nameA");
				for (int i = 0; i < nameA.length(); i++) {
					String name = (String) nameA.get(i);
					if (name.equals(viewName)) {
						column = i;
						break;
					}
				}
				if (column == -1)// 如果没找到就直接返回""
					return "";
				return getItem(row, column);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 
	 * @param row
	 *            数据中的下标
	 * @param column
	 *            数组的下标
	 */
	public String getItem(int row, int column) {
		// Strings come back unchanged, and any other cell goes through String.valueOf. A missing
		// table, row or column leaves the result empty.
		String result = "";
		if (objectData == null) {
			return result;
		} else {
			try {
				JSONArray dataArray = objectData.getJSONArray("data");
				JSONObject dataA = (JSONObject) dataArray.get(index);
				JSONArray rows = dataA.getJSONArray("dataA");
				dataA.getJSONArray("nameA");
				JSONArray rowData = (JSONArray) rows.get(row);
				Object cell = rowData.get(column);
				if (cell instanceof String) {
					result = (String) cell;
				} else if (cell instanceof Integer) {
					result = String.valueOf(cell);
				} else {
					result = String.valueOf(cell);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	private class GetJsonData extends AsyncTask<String, Integer, String> {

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
			// The JSON is URL-encoded as UTF-8 and posted as myData to Constant.eticketAction.
			// objectData is assigned before message 2 is sent, and each completed request replaces
			// the previous reply.
			String result = "";
			String strUrl = Constant.eticketAction;
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			try {
				parameters.add(new BasicNameValuePair("myData", URLEncoder.encode(params[0], "UTF-8")));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			try {
				if (CommenMethods.checkInternetConnection(context)) {
					result = CommenMethods.getStringByURL(strUrl, parameters);
					if ("".equals(result) || result == null) {
						handler.sendEmptyMessage(9);
					} else {
						objectData = new JSONObject(result);
						handler.sendEmptyMessage(2);
					}

				} else {
					handler.sendEmptyMessage(4);
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(9);
			}
			return result;
		}

	}

}
