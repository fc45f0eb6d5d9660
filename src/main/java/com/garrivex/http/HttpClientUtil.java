/*
 * Sends one form-encoded POST over HttpURLConnection and reads the whole reply as text in the same
 * charset used to encode the request. The body is built from params first. The connection is then
 * opened, configured and written, and its status is checked before anything is read. Every exit
 * path disconnects in the finally block.
 */
package com.garrivex.http;

import com.garrivex.util.MyLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 表单方式的 POST 请求
 */
public class HttpClientUtil {
	private static final String TAG = "HttpClientUtil";
	/**
	 * In milliseconds, used for both connecting and reading, so a stalled server ends in the
	 * IOException branch.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * Posts params form-encoded in charset. Returns the body text, or null when the request fails
	 * or the status is not 2xx.
	 */
	public String post(String url, Map<String, String> params, String charset) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			// Pairs are joined in map iteration order, and an empty map sends an empty body; for
			// example {"a":"1 2"} in UTF-8 becomes a=1+2.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey(), charset)).append('=')
						.append(URLEncoder.encode(entry.getValue(), charset));
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=" + charset);
			// The method and doOutput must be set before getOutputStream, because that call opens
			// the connection.
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes(charset));
			out.close();
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				MyLog.d(TAG, url + " status " + code);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			in.close();
			// Decoding only after all bytes are collected keeps multi-byte characters whole even
			// when they are split across 4096-byte reads.
			return bytes.toString(charset);
		} catch (IOException e) {
			MyLog.d(TAG, url + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
