// Stand-in for the Adlib ad SDK's com.mocoplex.adlib.http.HttpRequestTask (no registry serves it):
// sends one HTTP POST on a background thread and hands the answer to the caller's Handler.
package com.mocoplex.adlib.http;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;

public class HttpRequestTask {

	/** Message what: the request failed, obj is the reason. */
	private static final int FAILED = 1;
	/** Message what: the server answered 200, obj is the body as a String. */
	private static final int SUCCEEDED = 2;

	private static final int TIMEOUT = 15000;

	private final Handler handler;

	public HttpRequestTask(Handler handler) {
		this.handler = handler;
	}

	public void post(final String url, final HttpEntity entity) {
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(TIMEOUT);
					connection.setReadTimeout(TIMEOUT);
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
					OutputStream out = connection.getOutputStream();
					entity.writeTo(out);
					out.close();

					int status = connection.getResponseCode();
					if (status != HttpURLConnection.HTTP_OK) {
						throw new IOException("HTTP " + status + " from " + url);
					}
					InputStream in = connection.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) != -1;) {
						body.write(buffer, 0, n);
					}
					in.close();
					handler.sendMessage(handler.obtainMessage(SUCCEEDED, body.toString("UTF-8")));
				} catch (Exception e) {
					handler.sendMessage(handler.obtainMessage(FAILED, e.toString()));
				}
			}
		}).start();
	}
}
