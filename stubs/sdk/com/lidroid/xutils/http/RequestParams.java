/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: written from the app's
 * calls. Query-string parameters go into the URL; file parameters become a multipart body.
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
	private final Map<String, String> query = new LinkedHashMap<String, String>();
	private final Map<String, File> files = new LinkedHashMap<String, File>();

	public void addQueryStringParameter(String name, String value) {
		query.put(name, value);
	}

	public void addBodyParameter(String name, File file) {
		files.put(name, file);
	}

	public Map<String, File> getFiles() {
		return files;
	}

	/** The URL with the query-string parameters appended; a null value is sent empty. */
	public String appendTo(String url) {
		StringBuilder sb = new StringBuilder(url);
		char sep = url.contains("?") ? '&' : '?';
		try {
			for (Map.Entry<String, String> e : query.entrySet()) {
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
