package com.elrotec.android.util;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts the given form parameters, URL-encoded as UTF-8, to the URL passed to execute(url). The
 * result is the response body, or null when the request fails or the status is not 200; it is
 * only logged.
 */
public class AsyncHttpPost extends AsyncTask<String, Void, String> {
	private HashMap<String, String> data;

	public AsyncHttpPost(HashMap<String, String> data) {
		this.data = data;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			return post(params[0], data);
		} catch (Exception e) {
			LogUtil.e(e);
			return null;
		}
	}

	/**
	 * Blocking form POST (a null value is sent empty); returns the response body and throws
	 * IOException when the server can't be reached or answers other than 200.
	 */
	public static String post(String url, Map<String, String> data) throws IOException {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> param : data.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=');
				if (param.getValue() != null) {
					body.append(URLEncoder.encode(param.getValue(), "UTF-8"));
				}
			}
			byte[] bytes = body.toString().getBytes("UTF-8");

			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setFixedLengthStreamingMode(bytes.length);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();

			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("Post failed with error code " + status + ": " + url);
			}
			StringBuilder response = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				response.append(line);
			}
			reader.close();
			return response.toString();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		LogUtil.d("result = " + result);
	}
}
