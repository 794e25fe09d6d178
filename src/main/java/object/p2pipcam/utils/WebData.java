/*
 * Posts one form-encoded request and reads the whole reply as UTF-8 text, returning null for a
 * non-200 status or any exception.
 */
package object.p2pipcam.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import object.vstc3.client.OthersSettingActivity;

/**
 * Calls the firmware-check service at OthersSettingActivity.ConnectionURL (method, with action as the SOAPAction header)
 * for the model of sysver and returns the text it answers (JSON with name, download_file, download_server), or
 * null when it cannot be reached.
 */
public class WebData {

	private static final String LOG_TAG = "WebData";
	private static final int TIMEOUT = 5000;

	public static String sendHttpMessage(String method, String action, String sysver, String lan) {
		HttpURLConnection conn = null;
		try {
			// URLEncoder.encode throws on a null argument; the catch below turns that into a null
			// result.
			String body = "method=" + URLEncoder.encode(method, "UTF-8") + "&sysver=" + URLEncoder.encode(sysver, "UTF-8")
					+ "&lan=" + URLEncoder.encode(lan, "UTF-8");
			conn = (HttpURLConnection) new URL(OthersSettingActivity.ConnectionURL).openConnection();
			// Connecting and each read may each wait up to 5 s, so a reply can take longer than 5
			// s in total.
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("SOAPAction", action);
			OutputStream os = conn.getOutputStream();
			os.write(body.getBytes("UTF-8"));
			os.close();
			// Any status other than 200 returns null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.i(LOG_TAG, "sendHttpMessage code:" + conn.getResponseCode());
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			// Reads in 1024-byte pieces until end of stream, so the whole body is buffered in
			// memory.
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			is.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			Log.i(LOG_TAG, "sendHttpMessage:" + e);
			return null;
		} finally {
			if (conn != null) {
				// Runs on every path, including the early null returns.
				conn.disconnect();
			}
		}
	}
}
