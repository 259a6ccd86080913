/*
 * Builds the request in one of two ways and sends both through send. send opens the connection,
 * writes a body only when there is one and the method is not GET, and leaves reading the reply and
 * failing on an error status to JSONParser.readBody. The ContentValues overload url-encodes its
 * pairs; the String overload picks the content type by looking at the text.
 */
package ps.itqan.androidphpdisny.adapters;

import android.content.ContentValues;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * HTTP client for the registration and suggestion pages: form fields from ContentValues, or a raw
 * body (a JSON text) sent as it is. Returns the response body.
 */
public class JSONParserA {

	public JSONParserA() {
	}

	public String makeHttpRequest(String url, String method, ContentValues params) throws Exception {
		StringBuilder form = new StringBuilder();
		for (String key : params.keySet()) {
			Object value = params.get(key);
			if (form.length() > 0) form.append('&');
			form.append(URLEncoder.encode(key, "UTF-8")).append('=')
					.append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
		}
		// Any method other than POST, with case ignored, becomes a GET with the fields in the
		// query; an url that already has "?" is joined with "&".
		if (!"POST".equalsIgnoreCase(method)) {
			String target = form.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + form;
			return send(target, "GET", null, null);
		}
		return send(url, "POST", form.toString(), "application/x-www-form-urlencoded; charset=UTF-8");
	}

	public String makeHttpRequest(String url, String method, String body) throws Exception {
		// A body whose trimmed text starts with "{" is labelled JSON, any other body plain text; a
		// null body is not written by send.
		String type = body != null && body.trim().startsWith("{") ? "application/json; charset=UTF-8"
				: "text/plain; charset=UTF-8";
		// Upper-cased because HttpURLConnection accepts only upper-case method names such as
		// "POST".
		return send(url, method.toUpperCase(), body, type);
	}

	private String send(String url, String method, String body, String contentType) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(60000);
			conn.setRequestMethod(method);
			if (body != null && !"GET".equals(method)) {
				byte[] data = body.getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				// A fixed length sends a Content-Length header and streams the bytes without
				// buffering them first.
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream os = conn.getOutputStream();
				os.write(data);
				os.close();
			}
			return JSONParser.readBody(conn);
		} finally {
			conn.disconnect();
		}
	}
}
