/*
 * Sends the SDK's three server calls as URL-encoded form POSTs: the token check, order creation
 * and role submission. Each public method builds a field map and hands it to post. post may show a
 * progress dialog, runs send on a new thread, then posts exactly one callback to the main looper,
 * dismissing the dialog first. Requests share no state, so calls may overlap and their answers may
 * arrive in any order.
 */
package com.belvazo.msdk.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Requests to the SDK's server. Each one POSTs its values as form fields on a worker thread and
 * answers on the main thread. The server's base address is the system property msdk.server.
 */
public class MRequestManager {
	private final Context context;

	public MRequestManager(Context context) {
		this.context = context;
	}

	public void verifyTokenRequst(String pdata, String ptoken, MRequestCallBack callBack, boolean showDialog) {
		HashMap<String, String> fields = new HashMap<String, String>();
		fields.put("pdata", pdata);
		fields.put("ptoken", ptoken);
		post("/token", fields, callBack, showDialog);
	}

	/** The answer is a JSON object with the SDK order id moid and the channel data data. */
	public void createOrderRequest(HashMap<String, String> order, MRequestCallBack callBack) {
		// The caller's map is sent as it is, and a null value goes out as an empty field (see
		// send).
		post("/order", order, callBack, false);
	}

	public void submitRoleRequest(String roleInfo, MRequestCallBack callBack) {
		HashMap<String, String> fields = new HashMap<String, String>();
		fields.put("roleinfo", roleInfo);
		post("/role", fields, callBack, false);
	}

	private void post(final String path, final Map<String, String> fields, final MRequestCallBack callBack,
			boolean showDialog) {
		// ProgressDialog.show runs here on the calling thread, so a caller that asks for the
		// dialog must be on the main thread and pass a context that can show one.
		final ProgressDialog dialog = showDialog ? ProgressDialog.show(context, null, "请稍候...") : null;
		new Thread(new Runnable() {
			public void run() {
				String content = null;
				String error = null;
				try {
					// Every failure in send arrives as an IOException, including a missing
					// msdk.server or a non-2xx status. e.toString() becomes the error text, for
					// example "java.io.IOException: HTTP 404".
					content = send(path, fields);
				} catch (IOException e) {
					error = e.toString();
				}
				// These are copied into final locals so the main-thread Runnable can capture them.
				// error stays null on success, and that null is what picks the branch below.
				final String body = content;
				final String errorMsg = error;
				// A new Handler on the main looper delivers the answer there, whichever thread
				// called post.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (dialog != null) {
							dialog.dismiss();
						}
						if (errorMsg == null) {
							callBack.onRequestSuccess(body);
						} else {
							callBack.onRequestError(errorMsg);
						}
					}
				});
			}
		}).start();
	}

	private static String send(String path, Map<String, String> fields) throws IOException {
		String server = System.getProperty("msdk.server");
		if (server == null) {
			throw new IOException("msdk.server is not set");
		}
		StringBuilder form = new StringBuilder();
		// Fields are joined in HashMap order, which is unspecified. For example, {pdata=a b,
		// ptoken=x&y} may become ptoken=x%26y&pdata=a+b.
		for (Map.Entry<String, String> field : fields.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			// A null value is sent as an empty field, because URLEncoder.encode would throw on
			// null.
			String value = field.getValue() == null ? "" : field.getValue();
			form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(server + path).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			int status = conn.getResponseCode();
			// Any status outside 200–299 throws. For example, 404/100 is 4 and 500/100 is 5, so
			// both fail.
			if (status / 100 != 2) {
				throw new IOException("HTTP " + status);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads the whole body into memory in 4 KB chunks until read returns -1.
			for (int n; (n = in.read(buf)) != -1;) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			// disconnect runs both on success and on any throw after the connection was opened.
			conn.disconnect();
		}
	}
}
