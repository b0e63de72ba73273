/*
 * Blocking HTTP POST helper that turns every failure into an empty string, so callers such as
 * MZSDK.onLoginSuccess run it off the main thread and treat "" as failure.
 */
package com.evletix.mzsdk.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class MZHttpUtils {
	public static String httpPost(String url, String body) {
		return httpPost(url, body.getBytes(StandardCharsets.UTF_8));
	}

	/** Posts body to url and returns the answer's text, or "" when the request fails. */
	public static String httpPost(String url, byte[] body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// 5 s to connect and 10 s for each read, which limits how long a dead server can hold
			// the calling thread at each stage.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// Any status but 200, other 2xx codes included, counts as failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// read gives -1 at the end of the stream; the loop stops on any value not above 0.
			while ((len = in.read(buffer)) > 0) {
				answer.write(buffer, 0, len);
			}
			in.close();
			// Decoded as UTF-8 whatever charset the server declares.
			return answer.toString("UTF-8");
		} catch (Exception e) {
			Log.w("MZSDK", "post to " + url + " failed: " + e);
			return "";
		} finally {
			// Runs on every path, success, non-200 or exception.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
