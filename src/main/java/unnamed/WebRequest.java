package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Encapsulates a webrequest to be sent up to the server proxy.
 * 
 */
public final class WebRequest {

	/**
	 * Simple struct that holds the result of a http request
	 */
	public static final class HttpResult {
		public boolean success;
		public int code = 0;
		public String body;
	}

	/**
	 * Sends a http request to the specified url and returns the results.
	 * 
	 * @param url Url to send the request to
	 * @return Result of the request
	 */
	public static HttpResult send(String url, String verb, String content_type, String apps_Hash, String body) throws Exception {					
		if (body != null && body.length() > HandsetProbe.maxPostSize) {
			// send it up using the chunker
			return sendChunked(url, content_type, apps_Hash, body);
		} else {
			return sendRequest(url, verb, content_type, apps_Hash, body);
		}
	}

	private static HttpResult sendChunked(String url, String content_type, String apps_Hash, String body) throws Exception {
		if (Logger.debugEnabled) Logger.logTagged("WebRequest", "DoChunkedRequest(" + url + ")"); //$NON-NLS-1$ //$NON-NLS-2$

		// Identifies the upload across all of its chunks
		Uuid guid = Uuid.randomUuid();

		int offset = 0;
		while (offset < body.length()) {
			String piece = StringUtil.substring(body,
					offset, 
					offset + HandsetProbe.maxPostSize);

			// Post the chunk up to the server
			StringBuffer data = new StringBuffer();
			data.append("guid");	data.append('=');	data.append(guid);								data.append('&');
			data.append("data");	data.append('=');	data.append(UrlEncoder.encode(piece, false));	data.append('&');
			data.append("offset");	data.append('=');	data.append(offset);							data.append('&');
			data.append("v");		data.append('=');	data.append("1");								data.append("\r\n");
			HttpResult response = sendRequest("http://proxy.example/UploadChunk.ashx",
					"POST", //$NON-NLS-1$
					"application/x-www-form-urlencoded", //$NON-NLS-1$
					null,
					data.toString());
			if (!response.success) {
				return response;
			}
			offset += HandsetProbe.maxPostSize;
		}

		// Only the file name part of the url is forwarded
		String file = url.substring(url.lastIndexOf('/') + 1);
		
		// All done, post the finish command
		StringBuffer data = new StringBuffer();
		data.append("guid");	data.append('=');	data.append(guid);									data.append('&');
		data.append("url");		data.append('=');	data.append(UrlEncoder.encode(file, true));			data.append('&');
		data.append("ct");		data.append('=');	data.append(UrlEncoder.encode(content_type, true));	data.append('&');
		data.append("appId");	data.append('=');	data.append(UrlEncoder.encode("YOUR_APP_ID", true));	data.append('&');
		data.append("hash");	data.append('=');	data.append(UrlEncoder.encode(apps_Hash, true));	data.append('&');
		data.append("v");		data.append('=');	data.append("2");									data.append("\r\n");
		return sendRequest("http://proxy.example/ForwardRequest.ashx",
				"POST", //$NON-NLS-1$
				"application/x-www-form-urlencoded", //$NON-NLS-1$
				null,
				data.toString());
	}

	/**
	 * Opens an http connection, sends the request and reads the response.
	 * 
	 * @param url Url to send the request to
	 * @return Result of the request
	 */
	private static HttpResult sendRequest(String url, String verb, String content_type, String apps_Hash, String body) {
		HttpResult		result = new HttpResult();
		OutputStream 	out = null;
		InputStream 	in = null;
		HttpConnection 	conn = null;
		StringBuffer 	buf = new StringBuffer();

		try {
			if (Logger.debugEnabled) Logger.logTagged("WebRequest", "DoRequest(" + url + ")"); //$NON-NLS-1$ //$NON-NLS-2$

			conn = (HttpConnection) Connector.open(
					url, 
					Connector.READ_WRITE, 
					true);

			if (conn == null) throw new IOException("Failed to open " + url);

			// Some handsets always use POST; otherwise only POST or GET is used
			if (HandsetProbe.alwaysPost) 
				conn.setRequestMethod("POST"); 
			else
				conn.setRequestMethod(verb.equalsIgnoreCase("POST") ? "POST" : "GET"); 
				conn.setRequestProperty("Content-Type", "");

				if (body == null && (verb.equalsIgnoreCase("POST") || HandsetProbe.alwaysPost))
				{
					// a POST without a body gets a dummy one
					body = "postvariable=dummy\r\n"; 
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				}
				else 
				{
					if (Logger.debugEnabled) Logger.log("" + body);
					conn.setRequestProperty("Content-Type", content_type);
				}


			if (HandsetProbe.isSonyEricsson) 
				conn.setRequestProperty("Connection", "close");

			conn.setRequestProperty("AppId", "YOUR_APP_ID");

			if (apps_Hash != null) {
				conn.setRequestProperty("MsgHash", apps_Hash);
				if (Logger.debugEnabled) Logger.log("hash='" + apps_Hash + "'"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			if (verb.equalsIgnoreCase("POST")) 
			{
				out = conn.openOutputStream();

				byte[] buffer = null;

				buffer = body.getBytes("UTF-8"); //$NON-NLS-1$

				out.write(buffer);

				out.close();
				out = null;
			}

			int code = conn.getResponseCode();

			if (Logger.debugEnabled) Logger.log("ResponseCode: HTTP_" + Integer.toString(code)); //$NON-NLS-1$

			if (Logger.debugEnabled) Logger.log("Response length = " + conn.getLength()); //$NON-NLS-1$

			in = conn.openInputStream();

			if (Logger.debugEnabled && in == null) Logger.log("Failed to open response stream"); //$NON-NLS-1$

			if (in != null) {
				for (;;) {
					int ch = in.read();
					if (ch == -1) break;
					buf.append((char) ch);
				}
			}

			result.body = buf.toString();
			result.code = code;

			if (Logger.debugEnabled) Logger.log("Response=" + result.body); //$NON-NLS-1$

			// Return true if we got a 200 status, anything else is an error
			result.success = (code == HttpConnection.HTTP_OK);
		} catch (IOException e) {
			if (Logger.debugEnabled) Logger.logException("WebRequest", "Execute", e); //$NON-NLS-1$ //$NON-NLS-2$

			result.success = false;
			result.code = -1;
			result.body = e.toString();
		} finally {
			try {
				if (out != null) out.close();
				if (in != null) in.close();
				if (conn != null) conn.close();
			} catch (IOException e) {
				// ignore any error cleaning up
			}
		}
		return result;
	}
}
