/*
 * Wraps the shared RequestManager. post sends form parameters to the configured API address and
 * passes the outcome to an IRouterResponse. append builds a query string onto a URL.
 */
package com.melreria.tools.http;

import android.net.Uri;

import com.android.http.RequestManager;
import com.melreria.config.AppConfig;
import com.melreria.model.IRouterResponse;

import java.util.Map;

/**
 * 服务器请求
 */
public class HttpRequest {

	/**
	 * 以表单参数 POST 到服务器; 响应体交给 onSuccess, 失败交给 onError
	 */
	public static void post(Map<String, String> params, final IRouterResponse response) {
		// The anonymous listener relays each callback unchanged, so the caller's response object
		// gets exactly the success body or the error message.
		RequestManager.getInstance().post(AppConfig.API_URL, params, new RequestManager.RequestListener() {
			@Override
			public void onSuccess(String result) {
				response.onSuccess(result);
			}

			@Override
			public void onError(String errorMessage) {
				response.onError(errorMessage);
			}
		});
	}

	/**
	 * 把参数编码后拼到url上
	 */
	public static String append(String url, Map<String, String> params) {
		StringBuilder sb = new StringBuilder(url);
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// The separator is chosen for each entry by looking for a '?' already in the builder.
			// With url "a" and params k=v, m=n, the result is a?k=v&m=n. A url that already holds
			// '?' only gets '&'. Entries follow the map's iteration order.
			sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(Uri.encode(entry.getKey()))
					.append('=').append(Uri.encode(entry.getValue()));
		}
		return sb.toString();
	}
}
