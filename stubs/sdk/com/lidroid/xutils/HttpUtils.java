/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: written from the app's
 * calls. Sends each request with HttpURLConnection on a worker thread and answers on the main
 * thread: onSuccess with the answer's text for a 2xx status, else onFailure.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

public class HttpUtils {
	private static final String BOUNDARY = "----sddjBoundary7MA4YWxk";
	private final int timeout;

	public HttpUtils() {
		this(15000);
	}

	public HttpUtils(int timeout) {
		this.timeout = timeout;
	}

	public <T> void send(final HttpRequest.HttpMethod method, String url,
			final RequestParams params, final RequestCallBack<T> callBack) {
		final String fullUrl = params == null ? url : params.appendTo(url);
		callBack.setRequestUrl(fullUrl);
		final Handler main = new Handler(Looper.getMainLooper());
		// Each request gets its own new thread in this stub, unlike xUtils 2, which runs requests
		// on a shared thread pool.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String text = request(method, fullUrl, params);
					main.post(new Runnable() {
						@SuppressWarnings("unchecked")
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<T>((T) text));
						}
					});
				} catch (final Exception e) {
					main.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(new HttpException(String.valueOf(e)), e.getMessage());
						}
					});
				}
			}
		}).start();
	}

	private String request(HttpRequest.HttpMethod method, String url, RequestParams params)
			throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setConnectTimeout(timeout);
			con.setReadTimeout(timeout);
			con.setRequestMethod(method.name());
			con.setDoOutput(true);
			writeBody(con, params);
			int status = con.getResponseCode();
			if (status / 100 != 2) {
				throw new HttpException("HTTP " + status);
			}
			return new String(readAll(con.getInputStream()), "UTF-8");
		} finally {
			con.disconnect();
		}
	}

	/** The text body parameters as a form, or the file parameters as multipart/form-data. */
	private void writeBody(HttpURLConnection con, RequestParams params) throws Exception {
		Map<String, File> files = params == null ? null : params.getFiles();
		if (files == null || files.isEmpty()) {
			byte[] form = params == null ? new byte[0] : params.getFormBody().getBytes("UTF-8");
			if (form.length > 0) {
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			}
			con.setFixedLengthStreamingMode(form.length);
			OutputStream out = con.getOutputStream();
			out.write(form);
			out.close();
			return;
		}
		// When there are file parameters, this stub sends only the files and drops any text body
		// parameters, unlike xUtils 2, which puts both into one multipart entity.
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		OutputStream out = con.getOutputStream();
		for (Map.Entry<String, File> e : files.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + e.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			out.write(Files.readAllBytes(e.getValue().toPath()));
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
