// Part of the stand-in for the app's backend (see Server): one request as the handlers see it,
// its parameters read from the query string and from a urlencoded or multipart/form-data body
// (files too), and the replies: JSON, text, a stored file, cookies.
package walkingserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Request {

	/** A file sent in a multipart body. */
	public static final class Part {
		public final String fileName;
		public final String contentType;
		public final byte[] data;

		Part(String fileName, String contentType, byte[] data) {
			this.fileName = fileName;
			this.contentType = contentType;
			this.data = data;
		}
	}

	public final String method;
	public final String path;
	/** Query and form fields by name (the last of a repeated name wins). */
	public final Map<String, String> params;
	/** Multipart files by field name. */
	public final Map<String, Part> files;

	private final HttpExchange exchange;
	private boolean sent;

	Request(HttpExchange exchange) throws IOException {
		this.exchange = exchange;
		method = exchange.getRequestMethod();
		path = exchange.getRequestURI().getPath();
		Map<String, String> params = new LinkedHashMap<>();
		Map<String, Part> files = new LinkedHashMap<>();
		readForm(exchange.getRequestURI().getRawQuery(), params);
		byte[] body = read(exchange.getRequestBody());
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
		if (type.startsWith("application/x-www-form-urlencoded")) {
			readForm(new String(body, StandardCharsets.UTF_8), params);
		} else if (type.startsWith("multipart/form-data")) {
			readMultipart(body, exchange.getRequestHeaders().getFirst("Content-Type"), params, files);
		}
		this.params = Collections.unmodifiableMap(params);
		this.files = Collections.unmodifiableMap(files);
	}

	/** The parameter's value; IllegalArgumentException (answered 400) when it is missing or empty. */
	public String require(String name) {
		String value = params.get(name);
		if (value == null || value.isEmpty()) {
			throw new IllegalArgumentException(name + " missing");
		}
		return value;
	}

	/** Sets a cookie for the whole site; call before replying. */
	public void setCookie(String name, String value) {
		exchange.getResponseHeaders().add("Set-Cookie", name + "=" + value + "; Path=/");
	}

	/** Replies 200 with the JSON text (see Json). */
	public void json(Object json) throws IOException {
		send(200, "application/json; charset=utf-8", String.valueOf(json).getBytes(StandardCharsets.UTF_8));
	}

	public void text(int status, String text) throws IOException {
		send(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	/** Replies with a stored file, typed by its name; 404 when there is none. */
	public void file(File file) throws IOException {
		if (!file.isFile()) {
			text(404, "not found");
			return;
		}
		String type = Files.probeContentType(file.toPath());
		send(200, type != null ? type : "application/octet-stream", Files.readAllBytes(file.toPath()));
	}

	/** Replies once: later replies to the same request are dropped. */
	public void send(int status, String type, byte[] body) throws IOException {
		if (sent) {
			return;
		}
		sent = true;
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	@Override
	public String toString() {
		return method + " " + path + " " + params + (files.isEmpty() ? "" : " files " + files.keySet());
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static void readForm(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
	private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
	private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

	/** Parts are separated by CRLF--boundary; each has headers, a blank line, then its bytes. */
	private static void readMultipart(byte[] body, String contentType, Map<String, String> params, Map<String, Part> files) {
		Matcher boundary = BOUNDARY.matcher(contentType);
		if (!boundary.find()) {
			throw new IllegalArgumentException("multipart without boundary");
		}
		byte[] delimiter = ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		// the first delimiter has no CRLF before it: search from a CRLF put in front of the body
		byte[] all = new byte[body.length + 2];
		all[0] = '\r';
		all[1] = '\n';
		System.arraycopy(body, 0, all, 2, body.length);
		int at = indexOf(all, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length;
			if (start + 1 < all.length && all[start] == '-' && all[start + 1] == '-') {
				break;
			}
			int headersEnd = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(all, delimiter, start);
			if (headersEnd < 0 || next < 0 || headersEnd > next) {
				break;
			}
			String headers = new String(all, start, headersEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(all, headersEnd + 4, next);
			Matcher name = NAME.matcher(headers);
			if (name.find()) {
				Matcher fileName = FILE_NAME.matcher(headers);
				if (fileName.find()) {
					Matcher type = Pattern.compile("(?i)content-type:\\s*([^\r\n]+)").matcher(headers);
					files.put(name.group(1), new Part(fileName.group(1), type.find() ? type.group(1).trim() : null, data));
				} else {
					params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
				}
			}
			at = next;
		}
	}

	private static int indexOf(byte[] in, byte[] what, int from) {
		outer:
		for (int i = from; i <= in.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (in[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
