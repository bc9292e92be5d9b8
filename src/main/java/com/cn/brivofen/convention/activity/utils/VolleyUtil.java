/*
 * Posts form data through one process-wide Volley queue and reports back through a callback and a
 * Handler. Each call first checks connectivity, then copies the parameters and enqueues a POST
 * that is never cached or retried.
 */
package com.cn.brivofen.convention.activity.utils;

import android.content.Context;
import android.os.Handler;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 用Volley以表单POST访问服务器，结果在主线程回调。
 * 没有网络时向handler发10，访问失败时发9并回调onFailed。
 */
public class VolleyUtil {

	/**
	 * Static and created lazily in getQueue, so all instances share one started queue that has no
	 * disk cache.
	 */
	private static RequestQueue queue;
	private Context context;
	private Handler handler;

	public VolleyUtil(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public interface VolleyJsonCallback {
		void onSuccess(String result);

		void onFailed(String result);
	}

	/**
	 * Synchronized so that two concurrent first calls cannot build and start two queues.
	 */
	private static synchronized RequestQueue getQueue() {
		if (queue == null) {
			queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
			queue.start();
		}
		return queue;
	}

	public void getDataFromServer(String url, Map<String, String> params, final VolleyJsonCallback callback) {
		// Without a network nothing is sent and the callback is never invoked; only the handler
		// hears about it.
		if (!CommenMethods.checkInternetConnection(context)) {
			send(10);
			return;
		}
		// Volley不接受空值，空值按""提交
		final Map<String, String> form = new HashMap<String, String>();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				// Entries with a null key are dropped and null values become "", so
				// {MEMBER_ID=null} posts an empty MEMBER_ID.
				if (e.getKey() != null)
					form.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
			}
		}
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				callback.onSuccess(response == null ? "" : response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The handler is notified before the callback, and the failure text is "null" when
				// the error has no message.
				send(9);
				callback.onFailed(String.valueOf(error.getMessage()));
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				return form;
			}

			// 按UTF-8（或响应头给出的编码）解码；不缓存。HttpHeaderParser用到Android已去掉的
			// org.apache.http日期类，这里不用它
			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				String charset = "UTF-8";
				String type = response.headers == null ? null : response.headers.get("Content-Type");
				if (type != null && type.toLowerCase().contains("charset="))
					charset = type.substring(type.toLowerCase().indexOf("charset=") + 8).split(";")[0].trim();
				try {
					return Response.success(new String(response.data, charset), null);
				} catch (UnsupportedEncodingException e) {
					return Response.success(new String(response.data), null);
				}
			}
		};
		request.setShouldCache(false);
		// 提交类请求不重发，避免重复提交
		request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
		getQueue().add(request);
	}

	private void send(int what) {
		if (handler != null)
			handler.sendEmptyMessage(what);
	}
}
