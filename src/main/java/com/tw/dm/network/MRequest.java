/*
 * Sends HTTP requests off the caller's thread through a pool of 20 threads, owned by a singleton
 * that is created lazily. Each public method first checks connectivity on the calling thread. When
 * offline, it reports straight to the callback with four arguments and returns. Otherwise it
 * queues a task that runs the request. The task passes a successful body to MParse.parse with the
 * request type, reports a refused status as -1 and reports an exception as -2, both through the
 * two-argument callback. Form and bodiless requests use Apache HttpClient, JSON bodies use
 * HttpURLConnection, and destory() drops the pool and the instance together.
 */
package com.tw.dm.network;

import com.tw.dm.listener.MCallback;
import com.tw.dm.logic.ConfigApp;
import com.tw.dm.util.DeviceUtil;
import com.tw.dm.util.LogUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class MRequest {

	/**
	 * Null until the first getInstance(), and null again after destory().
	 */
	private static MRequest instance = null;
	/**
	 * Built on the first getExecutor() call and shared by every request of this instance.
	 */
	private Executor executor = null;
	/**
	 * At most 20 requests run at once; further tasks wait in the fixed pool's queue.
	 */
	private static final int NTHREADS = 20;

	// Ensuring a safe initialization of the singleton
	public static synchronized MRequest getInstance() {

		if (instance == null) {
			instance = new MRequest();
		}
		return instance;
	}

	/**
	 * Form-encoded POST. The offline callback runs synchronously on the caller's thread, while
	 * every other callback runs later on a pool thread.
	 */
	public void doPost(final String url,
			final List<NameValuePair> params, final int reqType,
			final String appKey, final MCallback mc) {
		// Nothing is queued here: the four-argument form (-2, 0, -1, null) is the offline report
		// shared by most methods.
		if (!DeviceUtil.isNetworkConnected()) {
			mc.mCallback(-2, 0, -1, null);
			return;
		}
		getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				try {
					// A new client is made per request, and shut down after it, so no
					// connection state carries over between calls.
					HttpClient hc = new DefaultHttpClient();
					HttpPost hp = new HttpPost(url);
					// A null appKey leaves the header out, and null params send the request
					// without a body.
					if (appKey != null) {
						hp.addHeader("app_key", appKey);
					}
					if (params != null) {
						hp.setEntity(new UrlEncodedFormEntity(params));
					}
					HttpResponse response = hc.execute(hp);

					// Only exactly 200 counts as success here, so a 201 or 204 goes to the -1
					// branch.
					if (response.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(response
								.getEntity());
						LogUtil.d("doPost()" + "type=" + reqType + " url--->"
								+ url + "\n" + result);
						MParse.parse(reqType, result, mc);
					} else {
						mc.mCallback(-1, reqType);
					}
					// Runs after whichever branch's callback has returned, so the client stays
					// open while MParse.parse works.
					hc.getConnectionManager().shutdown();

				} catch (Exception e) {
					LogUtil.e("doPost() e:" + e.toString());
					// Any exception ends here, including one thrown inside MParse.parse or the
					// callback, so reqType is reported with -2.
					mc.mCallback(-2, reqType);
				}
			}
		});

	}

	/**
	 * Same flow as doPost but with PUT; note that appKey comes before reqType in this parameter
	 * list.
	 */
	public void doPut(final String url, final List<NameValuePair> params,
			final String appKey, final int reqType, final MCallback mc) {
		if (!DeviceUtil.isNetworkConnected()) {
			mc.mCallback(-2, 0, -1, null);
			return;
		}
		getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				try {
					HttpClient hc = new DefaultHttpClient();
					HttpPut hp = new HttpPut(url);
					if (appKey != null) {
						hp.addHeader("app_key", appKey);
					}
					if (params != null) {
						hp.setEntity(new UrlEncodedFormEntity(params));
					}
					HttpResponse response = hc.execute(hp);

					if (response.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(response
								.getEntity());
						LogUtil.d("doPut()" + "type=" + reqType + " url--->"
								+ url + "\n" + result);
						MParse.parse(reqType, result, mc);
					} else {
						mc.mCallback(-1, reqType);
					}
					hc.getConnectionManager().shutdown();

				} catch (Exception e) {
					LogUtil.e("doPut() e:" + e.toString());
					mc.mCallback(-2, reqType);
				}
			}
		});

	}

	/**
	 * Bodiless GET whose offline and failure reports depend on reqType.
	 */
	public void doGet(final String url, final int reqType, final MCallback mc,
			final String appKey, final boolean isLoadMore) {
		if (!DeviceUtil.isNetworkConnected()) {
			/** offline network */
			if (reqType == 1118) {
				mc.mCallback(0, 604);
			} else if (reqType == 1119 || reqType == 1012) {
				/** do nothing */
			} else {
				mc.mCallback(-2, 0, -1, null);
			}
			return;
		}

		getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				String result = null;
				try {
					HttpClient hc = new DefaultHttpClient();
					HttpGet hp = new HttpGet(url);
					if (appKey != null) {
						hp.addHeader("app_key", appKey);
					}
					HttpResponse response = hc.execute(hp);
					if (response.getStatusLine().getStatusCode() == 200) {
						result = EntityUtils.toString(response.getEntity());
						LogUtil.d("doGet() type=" + reqType + " result="
								+ result);
						MParse.parse(reqType, result, mc);
					} else {
						mc.mCallback(-1, reqType);
						// For type 1118 a refused status yields two callbacks in this order: (-1,
						// 1118) then (0, 604); the catch block below does the same with -2.
						if (reqType == 1118) {
							mc.mCallback(0, 604);
						}
					}
					hc.getConnectionManager().shutdown();
				} catch (Exception e) {
					LogUtil.e("doGet() e:" + e.toString() + " reqType="
							+ reqType);
					mc.mCallback(-2, reqType);
					if (reqType == 1118) {
						mc.mCallback(0, 604);
					}
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * DELETE without a body; setHeader on a fresh request has the same effect as addHeader in the
	 * other methods.
	 */
	public void doDelete(final String url, final int reqType,
			final MCallback mc, final String appKey) {
		if (!DeviceUtil.isNetworkConnected()) {
			mc.mCallback(-2, 0, -1, null);
			return;
		}
		getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				try {
					HttpClient hc = new DefaultHttpClient();
					HttpDelete hd = new HttpDelete(url);
					if (appKey != null) {
						hd.setHeader("app_key", appKey);
					}
					HttpResponse response = hc.execute(hd);
					if (response.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(response
								.getEntity());
						LogUtil.d("doDelete()" + "type=" + reqType + " url--->"
								+ url + "\n" + result);
						MParse.parse(reqType, result, mc);
					} else {
						mc.mCallback(-1, reqType);
					}
					hc.getConnectionManager().shutdown();
				} catch (Exception e) {
					LogUtil.e("doDelete() e:" + e.toString());
					mc.mCallback(-2, reqType);
				}

			}
		});

	}

	/**
	 * POSTs a JSON string through HttpURLConnection instead of HttpClient, with per-type rules for
	 * which outcomes are reported.
	 */
	public void doPostJson(final String url, final String json,
			final int reqType, final MCallback mc, final String appKey) {
		if (!DeviceUtil.isNetworkConnected()) {
			// Type 1120 is dropped silently when offline; other types get the usual -2 report.
			if (reqType != 1120) {
				mc.mCallback(-2, 0, -1, null);
			}
			return;
		}
		getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {

					URL u = new URL(url);
					conn = (HttpURLConnection) u
							.openConnection();
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/json");
					if (appKey != null) {
						conn.setRequestProperty("app_key",
								ConfigApp.getAppKey());
					}

					OutputStream os = conn.getOutputStream();
					// String.getBytes() with no argument encodes with the platform default
					// charset.
					os.write(json.getBytes());
					os.flush();
					// The first getResponseCode() call sends the request and waits for the reply;
					// the later calls in the condition below reuse the stored code.
					LogUtil.d("doPostJson() url=" + url + "\ncode="
							+ conn.getResponseCode());
					// Unlike the HttpClient methods, both 200 and 201 count as success here.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK
							|| conn.getResponseCode() == HttpURLConnection.HTTP_CREATED) {

						BufferedReader br = new BufferedReader(
								new InputStreamReader(conn.getInputStream()));

						String output;
						String result = null;
						// The lines are joined again, so a body spread over several lines
						// reaches MParse whole; an empty body leaves result null.
						while ((output = br.readLine()) != null) {
							result = result == null ? output : result + "\n" + output;
						}
						conn.disconnect();
						LogUtil.d("doPostJson()" + "type=" + reqType + " url="
								+ url + "\nresult=" + result);
						// Type 1400 is read and logged but not parsed, and it is also silent on
						// failure below, so this method never calls back for 1400.
						if (reqType != 1400) {
							MParse.parse(reqType, result, mc);
						}
					} else {
						if (reqType == 1400 || reqType == 1013) {
							/* these requests report no failure */
						} else {
							mc.mCallback(-1, reqType);
						}
					}

				} catch (Exception e) {
					if (reqType == 1400 || reqType == 1013) {
						/* these requests report no failure */
					} else {
						LogUtil.e("doPostJson() e:" + e.toString()
								+ " reqType=" + reqType);
						mc.mCallback(-2, reqType);
						e.printStackTrace();
					}
				} finally {
					// A refused status or a failure closes the connection too.
					if (conn != null) {
						conn.disconnect();
					}
				}

			}
		});

	}

	/**
	 * Same flow as doPostJson with PUT, but without per-type exceptions: every outcome reaches the
	 * callback.
	 */
	public void doPutJson(final String url, final String json,
			final int reqType, final MCallback mc, final String appKey) {

		if (!DeviceUtil.isNetworkConnected()) {
			mc.mCallback(-2, 0, -1, null);
			return;
		}

		getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {

					URL u = new URL(url);
					conn = (HttpURLConnection) u
							.openConnection();
					conn.setDoOutput(true);
					conn.setRequestMethod("PUT");
					conn.setRequestProperty("Content-Type", "application/json");
					if (appKey != null) {
						conn.setRequestProperty("app_key",
								ConfigApp.getAppKey());

					}

					OutputStream os = conn.getOutputStream();
					os.write(json.getBytes());
					os.flush();
					LogUtil.d("doPutJson() url=" + url + "\ncode="
							+ conn.getResponseCode());
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK
							|| conn.getResponseCode() == HttpURLConnection.HTTP_CREATED) {

						BufferedReader br = new BufferedReader(
								new InputStreamReader(conn.getInputStream()));

						String output;
						String result = null;
						while ((output = br.readLine()) != null) {
							result = result == null ? output : result + "\n" + output;
						}
						conn.disconnect();
						LogUtil.d("doPutJson()" + "type=" + reqType + " url="
								+ url + "\nresult=" + result);
						MParse.parse(reqType, result, mc);
					} else {
						mc.mCallback(-1, reqType);
					}

				} catch (Exception e) {
					LogUtil.e("doPutJson() e:" + e.toString());
					mc.mCallback(-2, reqType);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}

			}
		});

	}

	/**
	 * Creates the pool on first use; later calls return the same pool until destory() drops the
	 * instance.
	 */
	private Executor getExecutor() {
		if (executor == null) {
			executor = Executors.newFixedThreadPool(NTHREADS);
		}
		return executor;
	}

	/**
	 * Shuts the old pool down (requests already queued still run) and clears the static
	 * reference. The next getInstance() builds a new instance with its own pool.
	 */
	public static void destory() {
		// The cast holds because executor is only ever assigned from Executors.newFixedThreadPool,
		// which returns an ExecutorService.
		if (instance != null && instance.executor != null) {
			((ExecutorService) instance.executor).shutdown();
		}
		instance = null;
	}
}
