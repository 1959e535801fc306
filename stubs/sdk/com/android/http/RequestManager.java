/*
 * Stand-in for the small Volley wrapper library (com.android.http.RequestManager), which no
 * registry serves: one process-wide Volley RequestQueue and form-encoded POST requests whose
 * outcome is handed to a RequestListener.
 */
package com.android.http;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class RequestManager {

	private static final int TIMEOUT_MS = 10000;
	private static final String ENCODING = "UTF-8";

	private static RequestManager instance;

	private RequestQueue queue;

	private RequestManager() {
	}

	public static synchronized RequestManager getInstance() {
		if (instance == null) {
			instance = new RequestManager();
		}
		return instance;
	}

	public void init(Context context) {
		if (queue != null) {
			queue.stop();
		}
		queue = Volley.newRequestQueue(context.getApplicationContext());
	}

	public void post(String url, Map<String, String> params, final RequestListener listener) {
		final Map<String, String> body = new HashMap<String, String>(params);
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						listener.onSuccess(response);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listener.onError(describe(error));
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				return body;
			}

			@Override
			protected String getParamsEncoding() {
				return ENCODING;
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				// Bodies without a charset in Content-Type are read as UTF-8.
				String text;
				try {
					text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, ENCODING));
				} catch (UnsupportedEncodingException e) {
					text = new String(response.data);
				}
				return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
			}
		};
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		request.setShouldCache(false);
		queue.add(request);
	}

	private static String describe(VolleyError error) {
		String message = error.getMessage();
		if (message != null && message.length() > 0) {
			return message;
		}
		if (error.networkResponse != null) {
			return String.valueOf(error.networkResponse.statusCode);
		}
		return error.getClass().getName();
	}

	public interface RequestListener {
		void onSuccess(String response);

		void onError(String errorMessage);
	}
}
