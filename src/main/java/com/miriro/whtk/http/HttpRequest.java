/*
 * Builds each request on a fresh HttpURLConnection from open, which sets the timeouts and copies
 * every header, then writes the body and hands the connection to readResponse. The form and GET
 * paths share encode for url-encoded parameters, while postImage writes a multipart body by hand.
 * post, postWithHttpCaching and postImage catch IOException and return an empty string; get and
 * getWithHttpCaching pass it to the caller. Each method disconnects its connection in a finally
 * block, so it is released whether reading succeeds or throws.
 */
package com.miriro.whtk.http;

import com.miriro.whtk.listener.HTTPResponseUpdator;
import com.miriro.whtk.util.WHTKUtility;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CacheRequest;
import java.net.HttpURLConnection;
import java.net.ResponseCache;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Blocking HTTP calls for HttpTaskExecutor. Headers come from the Hashtable; POST sends the
 * NameValuePair list url-encoded (multipart for postImage), GET appends it to the query string.
 * The caching variants put the reply into the installed HttpResponseCache, which
 * HTTPCachedResponseTask reads back offline. An error status still returns its body.
 */
public class HttpRequest {

	/**
	 * Milliseconds: 30 seconds to connect and 60 seconds between reads before a
	 * SocketTimeoutException, which is an IOException.
	 */
	private static final int CONNECT_TIMEOUT = 30000;
	private static final int READ_TIMEOUT = 60000;
	private static final String LINE_END = "\r\n";

	private HTTPResponseUpdator mHTTPResponseUpdator;

	public HttpRequest(HTTPResponseUpdator httpResponseUpdator) {
		mHTTPResponseUpdator = httpResponseUpdator;
	}

	/**
	 * @return the body, or "" when the request fails
	 */
	public String post(String url, String requestParam, List<NameValuePair> params,
			Hashtable<String, String> headers) {
		try {
			return sendForm(url, params, headers, false);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	public String postWithHttpCaching(String url, String requestParam, List<NameValuePair> params,
			Hashtable<String, String> headers) {
		try {
			return sendForm(url, params, headers, true);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * multipart/form-data: every param as a field, and the file at imagePath, if there is one, as
	 * the part "image".
	 */
	public String postImage(String url, String requestParam, List<NameValuePair> params,
			Hashtable<String, String> headers, String imagePath) {
		HttpURLConnection con = null;
		try {
			// Each request gets its own boundary from the current time; it is sent in the
			// Content-Type header and frames every part below.
			String boundary = "----WHTKBoundary" + System.currentTimeMillis();
			con = open(url, headers);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			DataOutputStream out = new DataOutputStream(con.getOutputStream());
			if (params != null) {
				for (NameValuePair pair : params) {
					// Each field is framed as --boundary, a Content-Disposition line, a blank
					// line, the UTF-8 value and CRLF; a null value is sent as an empty field.
					out.write(("--" + boundary + LINE_END
							+ "Content-Disposition: form-data; name=\"" + pair.getName() + "\""
							+ LINE_END + LINE_END).getBytes("UTF-8"));
					out.write((pair.getValue() == null ? "" : pair.getValue()).getBytes("UTF-8"));
					out.write(LINE_END.getBytes("UTF-8"));
				}
			}
			File file = imagePath == null || imagePath.length() == 0 ? null : new File(imagePath);
			// A path that is null, empty or not a regular file sends the form without the image
			// part.
			if (file != null && file.isFile()) {
				out.write(("--" + boundary + LINE_END
						+ "Content-Disposition: form-data; name=\"image\"; filename=\"" + file.getName()
						+ "\"" + LINE_END + "Content-Type: image/jpeg" + LINE_END + LINE_END)
						.getBytes("UTF-8"));
				// Copied in 8192-byte chunks; the finally block closes the file even if a write to
				// the connection fails.
				InputStream in = new FileInputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int count;
					while ((count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
					}
				} finally {
					in.close();
				}
				out.write(LINE_END.getBytes("UTF-8"));
			}
			// The closing delimiter, the boundary followed by two dashes, ends the multipart body.
			out.write(("--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
			out.flush();
			out.close();
			return readResponse(con, false);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	public String get(String url, String requestParam, List<NameValuePair> params,
			Hashtable<String, String> headers) throws IOException {
		return sendGet(url, params, headers, false);
	}

	public String getWithHttpCaching(String url, String requestParam, List<NameValuePair> params,
			Hashtable<String, String> headers) throws IOException {
		return sendGet(url, params, headers, true);
	}

	private String sendForm(String url, List<NameValuePair> params, Hashtable<String, String> headers,
			boolean useCaches) throws IOException {
		HttpURLConnection con = open(url, headers);
		try {
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Encoded before the output stream is opened; an empty or null list sends an empty
			// body.
			byte[] body = encode(params).getBytes("UTF-8");
			OutputStream out = con.getOutputStream();
			out.write(body);
			out.close();
			return readResponse(con, useCaches);
		} finally {
			con.disconnect();
		}
	}

	private String sendGet(String url, List<NameValuePair> params, Hashtable<String, String> headers,
			boolean useCaches) throws IOException {
		String query = encode(params);
		if (query.length() > 0) {
			url = url + (url.contains("?") ? "&" : "?") + query;
		}
		HttpURLConnection con = open(url, headers);
		try {
			con.setRequestMethod("GET");
			return readResponse(con, useCaches);
		} finally {
			con.disconnect();
		}
	}

	private HttpURLConnection open(String url, Hashtable<String, String> headers)
			throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(CONNECT_TIMEOUT);
		con.setReadTimeout(READ_TIMEOUT);
		con.setUseCaches(false);
		if (headers != null) {
			Enumeration<String> keys = headers.keys();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				con.setRequestProperty(key, headers.get(key));
			}
		}
		return con;
	}

	/**
	 * Reads the body to the end. With store, a 200 reply also goes into the installed response
	 * cache: the request itself always goes to the server, since a connection that uses the cache
	 * may answer from it without asking the server whether the stored reply is still current.
	 */
	private String readResponse(HttpURLConnection con, boolean store) throws IOException {
		int status = con.getResponseCode();
		// Statuses of 400 and above read the error stream, so the caller gets the server's error
		// body. A null stream, as when the reply has no body, gives an empty string.
		InputStream in = status >= 400 ? con.getErrorStream() : con.getInputStream();
		if (in == null) {
			return "";
		}
		String body = WHTKUtility.getStringFromInputStream(in);
		ResponseCache cache = ResponseCache.getDefault();
		// Only an exact 200 is stored, and only when a response cache is installed. put may return
		// null when the cache declines the entry, and then nothing is written.
		if (store && status == HttpURLConnection.HTTP_OK && cache != null) {
			try {
				CacheRequest request = cache.put(con.getURL().toURI(), con);
				if (request != null) {
					OutputStream out = request.getBody();
					out.write(body.getBytes("UTF-8"));
					out.close();
				}
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
		return body;
	}

	private String encode(List<NameValuePair> params) throws UnsupportedEncodingException {
		StringBuilder builder = new StringBuilder();
		if (params != null) {
			for (NameValuePair pair : params) {
				// Pairs are joined with &, each name and value URL-encoded as UTF-8: ("a","1 2")
				// and ("b",null) give "a=1+2&b=".
				if (builder.length() > 0) {
					builder.append('&');
				}
				builder.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
				if (pair.getValue() != null) {
					builder.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
				}
			}
		}
		return builder.toString();
	}
}
