/*
 * Uploads a byte array as a multipart POST, downloads one remote image to a fixed file on external
 * storage, and reads that file back as a Bitmap. Each network call runs on a new background
 * thread, so results reach MCallback on that thread, not the caller's. download writes through
 * saveToSdcard to FILES_DIR plus FILE_NAME under the SD card path, and getBitmapFromFile looks the
 * name up in that same directory, so the image can only be read after a download has finished.
 */
package com.tw.dm.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tw.dm.AppApplication;
import com.tw.dm.listener.MCallback;
import com.tw.dm.logic.ConfigApp;
import com.tw.dm.util.DeviceUtil;
import com.tw.dm.util.FileUtils;
import com.tw.dm.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PhotoUtil {
	/**
	 * Fixed name: every download overwrites the previous image, and callers read it back by this
	 * same name.
	 */
	public static final String FILE_NAME = "dm_temp.jpg";
	public static final String FILES_DIR = "/dm/image/";

	public static void postRequestWithByte(final String url,
			final Map<String, Object> rawParams, final byte[] bytes,
			final int reqType, final MCallback mc) {
		// With no network connection the method returns at once; nothing is sent and mc is not
		// called.
		if (DeviceUtil.isNetworkConnected()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						HttpPost httppost = new HttpPost(url);
						httppost.setHeader("app_key", ConfigApp.getAppKey());
						ByteArrayBody arrayBody = new ByteArrayBody(bytes,
								System.currentTimeMillis() + ".jpg");
						MultipartEntity reqEntity = new MultipartEntity();
						// Each value goes through String.valueOf, so a null value is sent as the
						// text null.
						for (String key : rawParams.keySet()) {
							String paramValue = String.valueOf(rawParams
									.get(key));
							reqEntity.addPart(key, new StringBody(
									paramValue, Charset.forName("utf8")));
						}
						// The image bytes follow all text parts under the part name attachment,
						// with a file name made of the current time in milliseconds plus .jpg.
						reqEntity.addPart("attachment", arrayBody);
						httppost.setEntity(reqEntity);
						DefaultHttpClient httpClient = new DefaultHttpClient();
						HttpResponse httpResponse = httpClient
								.execute(httppost);
						// Only status 200 is parsed; any other status, or any exception in this
						// block, reports -1 with the same reqType.
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							String result = EntityUtils.toString(httpResponse
									.getEntity());
							MParse.parse(reqType, result, mc);
						} else {
							mc.mCallback(-1, reqType);
						}
						httpClient.getConnectionManager().shutdown();
					} catch (Exception e) {
						mc.mCallback(-1, reqType);
					}
				}
			}).start();
		}
	}

	public static void download(final String urlStr, final int reqType,
			final MCallback mc) {
		final String sdcardDir = FileUtils.getSDCardPath(AppApplication.getIns());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(urlStr);
					HttpURLConnection con = (HttpURLConnection) url
							.openConnection();
					con.setDoInput(true);
					con.connect();
					InputStream inputStream = con.getInputStream();
					saveToSdcard(mc, inputStream, sdcardDir + FILES_DIR,
							FILE_NAME);
					// Reports 0 only after the whole stream is saved; on failure the stack trace
					// is printed and mc is not called.
					mc.mCallback(0, reqType);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private static void saveToSdcard(MCallback mc, InputStream inputStream,
			String savePath, String fileName) throws Exception {
		LogUtil.d("saveToSdcard() savePath=" + savePath);
		File file = new File(savePath);
		// Creates any missing parent directories, so the first download works on a fresh storage
		// card.
		if (!file.exists()) {
			boolean f = file.mkdirs();
			LogUtil.d("saveToSdcard() mkdir=" + f);
		}
		file = new File(savePath, fileName);
		FileOutputStream fos = new FileOutputStream(file);
		byte[] buf = new byte[1024];
		int numread;
		try {
			// Copies in 1 KB chunks until read returns -1 at end of stream.
			while ((numread = inputStream.read(buf)) > 0) {
				fos.write(buf, 0, numread);
			}
			LogUtil.d("saveToSdcard() down ok!");
			fos.flush();
		} finally {
			// Closed whether the download ends or fails midway.
			fos.close();
			inputStream.close();
		}
	}

	public static Bitmap getBitmapFromFile(Context context, String fileName) {
		LogUtil.d("getBitmapFromFile()");
		String sdcardDir = FileUtils.getSDCardPath(context);
		File file = new File(sdcardDir + FILES_DIR);
		File[] fileList = file.listFiles();
		// Linear scan for an exact name match; when nothing matches, i ends equal to the list
		// length.
		int i = 0;
		if (fileList != null) {
			int len = fileList.length;
			while (i < len) {
				if (fileName.equals(fileList[i].getName())) {
					break;
				}
				i++;
			}
			// Null is returned both when the directory is absent or unreadable (listFiles gives
			// null) and when no file has the name.
			if (i < fileList.length) {
				return BitmapFactory.decodeFile(sdcardDir + FILES_DIR + "/"
						+ fileName);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
}
