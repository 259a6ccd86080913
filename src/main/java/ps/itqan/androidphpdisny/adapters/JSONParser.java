package ps.itqan.androidphpdisny.adapters;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Sends form fields to a URL and returns the response body as text. "POST" writes the fields as an
 * url-encoded form body; any other method appends them to the URL as a query string.
 */
public class JSONParser {

	public JSONParser() {
	}

	public String makeHttpRequest(String url, String method, List<NameValuePair> params) throws Exception {
		StringBuilder form = new StringBuilder();
		for (NameValuePair pair : params) {
			if (form.length() > 0) form.append('&');
			form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
		}
		boolean post = "POST".equalsIgnoreCase(method);
		String target = url;
		if (!post && form.length() > 0)
			target += (url.contains("?") ? "&" : "?") + form;
		HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(60000);
			conn.setRequestMethod(post ? "POST" : "GET");
			if (post) {
				byte[] body = form.toString().getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream os = conn.getOutputStream();
				os.write(body);
				os.close();
			}
			return readBody(conn);
		} finally {
			conn.disconnect();
		}
	}

	/** Reads the body of a reply; an error status throws with the error body as message. */
	public static String readBody(HttpURLConnection conn) throws Exception {
		int code = conn.getResponseCode();
		InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
			in.close();
		}
		String text = out.toString("UTF-8");
		if (code >= 400)
			throw new java.io.IOException("HTTP " + code + ": " + text);
		return text;
	}
}
