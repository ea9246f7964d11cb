/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: written from the app's
 * calls. Query-string parameters go into the URL; text body parameters become a form body, file
 * parameters a multipart body.
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
	private final Map<String, String> query = new LinkedHashMap<String, String>();
	private final Map<String, String> body = new LinkedHashMap<String, String>();
	private final Map<String, File> files = new LinkedHashMap<String, File>();

	public void addQueryStringParameter(String name, String value) {
		query.put(name, value);
	}

	public void addBodyParameter(String name, String value) {
		body.put(name, value);
	}

	public void addBodyParameter(String name, File file) {
		files.put(name, file);
	}

	public Map<String, File> getFiles() {
		return files;
	}

	/** The URL with the query-string parameters appended; a null value is sent empty. */
	public String appendTo(String url) {
		return url + encode(query, url.contains("?") ? '&' : '?');
	}

	/** The text body parameters as application/x-www-form-urlencoded text; "" when there are none. */
	public String getFormBody() {
		String form = encode(body, '&');
		return form.isEmpty() ? form : form.substring(1);
	}

	private static String encode(Map<String, String> params, char sep) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				String value = e.getValue() == null ? "" : e.getValue();
				sb.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
				sep = '&';
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
