package com.elrotec.android.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * One multipart/form-data POST over HttpURLConnection: the constructor opens the connection,
 * addFormField and addFilePart write the parts in order, finish closes the body and returns the
 * response. Run it off the main thread.
 */
public class MultipartUtility {
	private static final String LINE_FEED = "\r\n";

	private final String boundary;
	private final String charset;
	private HttpURLConnection httpConn;
	private OutputStream outputStream;
	private PrintWriter writer;

	/**
	 * @param requestURL the URL to post to
	 * @param charset the encoding of field names, values and the response, e.g. "utf-8"
	 */
	public MultipartUtility(String requestURL, String charset) throws IOException {
		this.charset = charset;
		boundary = "----MultipartBoundary" + System.currentTimeMillis();

		httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
		httpConn.setUseCaches(false);
		httpConn.setDoOutput(true);
		httpConn.setDoInput(true);
		httpConn.setRequestMethod("POST");
		httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		outputStream = httpConn.getOutputStream();
		writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
	}

	public void addFormField(String name, String value) {
		writer.append("--" + boundary).append(LINE_FEED);
		writer.append("Content-Disposition: form-data; name=\"" + name + "\"").append(LINE_FEED);
		writer.append("Content-Type: text/plain; charset=" + charset).append(LINE_FEED);
		writer.append(LINE_FEED);
		writer.append(value).append(LINE_FEED);
		writer.flush();
	}

	/**
	 * Sends the file's bytes under its own name, with a content type guessed from that name
	 * (application/octet-stream when none fits).
	 */
	public void addFilePart(String fieldName, File uploadFile) throws IOException {
		String fileName = uploadFile.getName();
		String contentType = URLConnection.guessContentTypeFromName(fileName);
		if (contentType == null) {
			contentType = "application/octet-stream";
		}
		writer.append("--" + boundary).append(LINE_FEED);
		writer.append("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"").append(LINE_FEED);
		writer.append("Content-Type: " + contentType).append(LINE_FEED);
		writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
		writer.append(LINE_FEED);
		writer.flush();

		FileInputStream inputStream = new FileInputStream(uploadFile);
		try {
			byte[] buffer = new byte[4096];
			int bytesRead;
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, bytesRead);
			}
			outputStream.flush();
		} finally {
			inputStream.close();
		}
		writer.append(LINE_FEED);
		writer.flush();
	}

	/**
	 * Ends the body and returns the response body, lines joined without line breaks. A status
	 * other than 200 throws IOException.
	 */
	public String finish() throws IOException {
		StringBuilder response = new StringBuilder();
		writer.append("--" + boundary + "--").append(LINE_FEED);
		writer.close();

		try {
			int status = httpConn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("Server returned non-OK status: " + status);
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), charset));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					response.append(line);
				}
			} finally {
				reader.close();
			}
		} finally {
			httpConn.disconnect();
		}
		return response.toString();
	}
}
