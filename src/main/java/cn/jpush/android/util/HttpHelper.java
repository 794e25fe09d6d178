/*
 * Static HTTP helpers built on the Apache client: fetchText returns a response body as text or one
 * of the sentinel strings in STRINGS, fetchBytes returns a body as bytes or null, and downloadFile
 * hands a URL to FileDownloadTask on a new thread. Every request attempt gets a fresh client from
 * createHttpClient and sets the shared requesting flag first. Both fetch paths retry only when no
 * response arrives, and stop at once on any HTTP status that does not count as success.
 * isErrorResponse tells callers of fetchText whether a returned string is an error sentinel.
 */
package cn.jpush.android.util;

import android.text.TextUtils;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public final class HttpHelper {

	public static boolean requesting;

	// Obfuscated string constants, decoded at class load.
	private static final String[] STRINGS = {
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode("")
	};

	/**
	 * XORs each character with a key that cycles through five values by position, so index 5
	 * reuses the key of index 0, and then interns the result.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int index = 0;
		do {
			int key;
			switch (index % 5) {
				case 0:
					key = 7;
					break;
				case 1:
					key = 120;
					break;
				case 2:
					key = 1;
					break;
				case 3:
					key = 49;
					break;
				default:
					key = 41;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	public static String fetchText(String url, int tryTimes, long delay) {
		new StringBuilder(STRINGS[9]).append(url).toString();
		PushLogger.markEnd();

		String str;

		int retry_interval;
		// Delays outside 200..60000 ms fall back to 2000 ms: 100 becomes 2000, while 5000 stays
		// 5000.
		if ((delay < 200L) || (delay > 60000L)) {
			retry_interval = 2000;
		} else {
			retry_interval = (int)delay;
		}

		HttpGet getMethod = new HttpGet(url);
		getMethod.addHeader(STRINGS[7], STRINGS[14]);

		int retry_count = 0;
		// Only a thrown exception or a missing status line leads to another attempt; any status
		// ends the loop.
		while (true) {
			HttpResponse response;
			try {
				requesting = true;
				DefaultHttpClient httpClient = createHttpClient();
				response = httpClient.execute(getMethod);
			}
			catch (Exception e)
			{
				PushLogger.markFailure();
				response = null;
			}
			if ((response != null) && (response.getStatusLine() != null)) {
				int statusCode = response.getStatusLine().getStatusCode();
				if ((statusCode >= 200) && (statusCode < 300)) {
					HttpEntity entity = null;
					try {
						entity = response.getEntity();

						// The body is decoded with the charset in STRINGS[1], and a read failure
						// returns STRINGS[4] instead.
						str = EntityUtils.toString(entity, STRINGS[1]);
						if (str == null) {
							PushLogger.markFailure();
							str = STRINGS[4];
							return str;
						}

						return str;
					} catch (Exception localException2) {
						PushLogger.markTimeout();
						str = STRINGS[4];
						return str;
					} finally {
						// Consuming the entity releases the connection, whichever return the try
						// block takes.
						try {
							if ((response != null) && (entity != null))
								entity.consumeContent();
						} catch (IOException e) {
							PushLogger.markCancel();
						}

					}

				}
				// 400 maps to STRINGS[3], and 401, 404, 406, 408 and 409 map to STRINGS[4]. Any
				// other 4xx returns null, which isErrorResponse also treats as an error.
				if ((statusCode >= 400) && (statusCode < 500)) {
					if (400 == statusCode) {
						new StringBuilder(STRINGS[8]).append(url).toString();
						str = STRINGS[3];

						PushLogger.markEnd();
						return str;
					}if (401 == statusCode) {
						new StringBuilder(STRINGS[6]).append(url).toString();

						str = STRINGS[4];
						PushLogger.markEnd();
						return str;
					}if (404 == statusCode) {
						new StringBuilder(STRINGS[15]).append(url).toString();

						str = STRINGS[4];
						PushLogger.markEnd();
						return str;
					}if (406 == statusCode) {
						new StringBuilder(STRINGS[13]).append(url).toString();

						str = STRINGS[4];
						PushLogger.markEnd();
						return str;
					}if (408 == statusCode) {
						new StringBuilder(STRINGS[12]).append(url).toString();

						str = STRINGS[4];
						PushLogger.markEnd();
						return str;
					}if (409 == statusCode) {
						new StringBuilder(STRINGS[10]).append(url).toString();

						str = STRINGS[4];
						PushLogger.markEnd();
						return str;
					}
					// other client errors give no result
					return null;
				}
				else {
					// 5xx and every status outside 2xx and 4xx, such as 1xx or 3xx, end in
					// STRINGS[4] without a retry.
					if ((statusCode >= 500) && (statusCode < 600)) {
						new StringBuilder(STRINGS[16]).append(statusCode).append(STRINGS[17]).append(url).toString();

						str = STRINGS[4];
						PushLogger.markEnd();
						return str;
					}

					new StringBuilder(STRINGS[11]).append(statusCode).append(STRINGS[17]).append(url).toString();

					str = STRINGS[4];
					PushLogger.markEnd();
					return str;
				}

			}

			// There are five attempts at most, with four fixed sleeps between them; after the
			// fifth failure the request is aborted and STRINGS[2] is returned.
			retry_count++;
			if (retry_count >= 5) {
				getMethod.abort();
				return STRINGS[2];
			}

			try {
				Thread.sleep(retry_interval);
			}
			catch (InterruptedException localInterruptedException) {
				// Restores the interrupt flag so callers further up still see the interruption.
				Thread.currentThread().interrupt();
				return STRINGS[2];
			}
		}
	}

	/**
	 * Builds a new client on each call: HTTP/1.1, 30 s connect and read timeouts, Nagle disabled,
	 * and charset and user agent taken from STRINGS.
	 */
	public static DefaultHttpClient createHttpClient() {
		BasicHttpParams params = new BasicHttpParams();

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, STRINGS[1]);

		HttpProtocolParams.setUserAgent(params, STRINGS[0]);

		HttpConnectionParams.setTcpNoDelay(params, true);
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 30000);

		DefaultHttpClient httpClient = new DefaultHttpClient(params);
		return httpClient;
	}

	/**
	 * The lock covers only validation and the thread start; the download itself runs
	 * unsynchronized. An empty or null url, or a null savePath, reports failure on the caller's
	 * thread.
	 */
	public static synchronized void downloadFile(final String url, final String savePath, final DownloadCallback callback) {
		new StringBuilder(STRINGS[18]).append(url).toString();
		PushLogger.markStart();
		if (TextUtils.isEmpty(url) || savePath == null) {
			callback.onResult(false, "");
			return;
		}
		final String requestUrl = url.trim();
		Thread thread = new Thread(new FileDownloadTask(requestUrl, savePath, callback));
		thread.start();
	}

	/**
	 * A null or empty string, or one equal to any of four sentinels, counts as an error.
	 */
	public static boolean isErrorResponse(String retStr){
		return TextUtils.isEmpty(retStr) || retStr.equals(STRINGS[4]) || retStr.equals(STRINGS[3]) || retStr.equals(STRINGS[2]) || retStr.equals(STRINGS[5]);
	}

	/**
	 * Calls requestBytes up to length times, stopping at the first non-null result or once the
	 * thread is interrupted, so attempts can total length times the clamped tryTimes. A length of
	 * zero or less returns null without any request.
	 */
	public static byte[] fetchBytes(String url, int tryTimes, long delay, int length) {
		byte[] bytes = null;
		for (int i = 0; i < length; i++) {
			bytes = requestBytes(url, tryTimes, delay);
			if (bytes != null || Thread.currentThread().isInterrupted()) {
				break;
			}
		}
		return bytes;
	}

	private static byte[] requestBytes(String url, int tryTimes, long delay) {
		HttpGet getMethod = null;
		byte[] bytes = null;

		int retryCount = 0;
		long retryDelay = 2000;
		long contentLength = 0;
		// A tryTimes between 1 and 10 is kept and anything else means a single attempt; delay is
		// clamped the same way as in fetchText.
		if (tryTimes > 0 && tryTimes <= 10) {
			retryCount = tryTimes;
		} else {
			retryCount = 1;
		}

		if ((delay < 200) || (delay > 60000)) {
			retryDelay = 2000;
		} else {
			retryDelay = delay;
		}

		new StringBuilder(STRINGS[21]).append(url).toString();

		PushLogger.markEnd();
		try {
			getMethod = new HttpGet(url);

		} catch (Exception e) {
			return null;
		}
		getMethod.addHeader(STRINGS[7], STRINGS[14]);
		int tries = 0;
		while (true) {
			HttpResponse response;
			try {
				requesting = true;
				DefaultHttpClient httpClient = createHttpClient();
				response = httpClient.execute(getMethod);
			} catch (Exception e) {
				PushLogger.markFailure();
				response = null;
			}
			if (null != response) {
				int statusCode = response.getStatusLine().getStatusCode();

				if (200 == statusCode) {
					// response okay deal with it
					HttpEntity entity = null;
					try {
						entity = response.getEntity();
						if (null == entity) {
							PushLogger.markEnd();
							return null;
						}

						Header header = response
								.getFirstHeader(STRINGS[19]);
						String length = null;
						if (null != header) {
							length = header.getValue();
						}

						if (null != length) {
							// A non-numeric header value makes parseInt throw, and the catch below
							// turns that into null.
							contentLength = Integer.parseInt(length);
						}

						bytes = EntityUtils.toByteArray(response
								.getEntity());
						if (0 == bytes.length) {
							PushLogger.markEnd();
							return null;
						}
						// Without the header, contentLength stays 0, so any nonempty body is
						// accepted; with it, a body shorter than announced returns null.
						if (contentLength <= bytes.length) {
							return bytes;
						}
						PushLogger.markEnd();
						return null;
					} catch (Exception e) {
						PushLogger.markFailure();
						return null;
					} finally {
						try {
							if ((response != null) && (entity != null))
								entity.consumeContent();
						} catch (IOException e) {
							PushLogger.markFailure();
						}

					}
				} else if (400 == statusCode) {
					new StringBuilder(STRINGS[20]).append(url).toString();
				} else if (404 == statusCode) {
					new StringBuilder(STRINGS[15]).append(url).toString();
				} else {
					new StringBuilder(STRINGS[11]).append(statusCode).append(STRINGS[17])
							.append(url).toString();
				}

				// Any status other than 200 ends the call with null and no retry.
				PushLogger.markEnd();
				return null;
			}

			tries++;
			if (tries >= retryCount) {
				getMethod.abort();
				return null;
			}

			try {
				// Back-off grows linearly: with delay 1000 and tryTimes 3, the attempts are
				// separated by sleeps of 1000 then 2000 ms, and the third failure aborts.
				Thread.sleep((tries * retryDelay));
			} catch (InterruptedException ie) {
				Thread.currentThread().interrupt();
				return null;
			}
		}
	}

}
