/*
 * Reads a QR code either from the live camera preview or from an image picked in the gallery, and
 * hands the decoded text to AddDeviceActivity. Preview frames are requested one at a time. Each
 * frame is decoded on its own thread and the outcome comes back as a handler message, where a
 * failure re-arms the one-shot callback for the next frame. The camera opens once the surface
 * exists and the activity is resumed, and it closes on pause or in clearData. Both paths end in
 * handleResult, which acts only once.
 */
package com.tw.dm;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Message;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tw.dm.zxing.decoding.Log;
import com.tw.dm.zxing.decoding.QRConstants;

import java.io.InputStream;

/**
 * 扫描二维码: 相机预览逐帧解码, 或从相册选择二维码图片; 扫到的内容交给 AddDeviceActivity
 */
public class CaptureActivity extends BaseActivity implements
		SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = "CaptureActivity";
	private static final int REQ_PICK = 1;

	private final QRCodeReader reader = new QRCodeReader();
	private SurfaceView previewView;
	private Camera camera;
	private boolean hasSurface;
	/**
	 * Set by the first handleResult, so that a late preview frame or a gallery result cannot start
	 * a second AddDeviceActivity.
	 */
	private boolean isDone;

	@Override
	public void init() {
		setContentView(R.layout.capture_layout);
		// 直接返回时 HomeActivity 不刷新列表
		setResult(-2);
		previewView = (SurfaceView) findViewById(R.id.preview_view);
		previewView.getHolder().addCallback(this);
		findViewById(R.id.back_id).setOnClickListener(this);
		findViewById(R.id.capture_right_img).setOnClickListener(this);
	}

	@Override
	public void baseHandleMessage(Message msg) {
		switch (msg.what) {
		case QRConstants.DECODE_SUCCEEDED:
			handleResult("" + msg.obj);
			break;
		case QRConstants.DECODE_FAILED:
			// 解码失败, 取下一帧
			if (camera != null) {
				camera.setOneShotPreviewCallback(this);
			}
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// When the surface already exists no surfaceCreated call will come, so the camera is
		// reopened here; otherwise surfaceCreated opens it.
		if (hasSurface) {
			openCamera(previewView.getHolder());
		}
	}

	@Override
	public void onPause() {
		// Released on every pause; onResume or surfaceCreated opens it again.
		closeCamera();
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_id:
			ActExit();
			break;
		case R.id.capture_right_img:
			// 从相册选择二维码图片
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent, REQ_PICK);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other request codes, a cancelled pick and a missing intent.
		if (requestCode != REQ_PICK || resultCode != RESULT_OK || data == null) {
			return;
		}
		String text = null;
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			Bitmap bmp = BitmapFactory.decodeStream(in);
			in.close();
			// If the stream is not a decodable image, bmp is null and this line throws; the catch
			// logs it, text stays null and the error toast is shown.
			int w = bmp.getWidth(), h = bmp.getHeight();
			// One ARGB int per pixel, so a 1000x1000 image needs 1,000,000 ints.
			int[] pixels = new int[w * h];
			bmp.getPixels(pixels, 0, w, 0, 0, w, h);
			text = decode(new RGBLuminanceSource(w, h, pixels));
		} catch (Exception e) {
			Log.w(TAG, "onActivityResult() e=" + e);
		}
		if (text == null) {
			showMToast(getString(R.string.result_code_error));
		} else {
			handleResult(text);
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		// The size is read for every frame so that the luminance source matches the buffer that
		// was delivered.
		Camera.Size size = cam.getParameters().getPreviewSize();
		final int w = size.width, h = size.height;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Uses the whole frame as the crop area without horizontal mirroring; only the
				// luminance plane of the preview bytes is read.
				String text = decode(new PlanarYUVLuminanceSource(data, w, h,
						0, 0, w, h, false));
				sendHandlerMessage(text != null ? QRConstants.DECODE_SUCCEEDED
						: QRConstants.DECODE_FAILED, text);
			}
		}).start();
	}

	/**
	 * Synchronized because the single reader is shared by the UI thread (gallery pick) and the
	 * preview decode threads; any failure, including no code found, returns null, and the reader
	 * is reset after every attempt.
	 */
	private synchronized String decode(LuminanceSource source) {
		try {
			return reader.decode(new BinaryBitmap(new HybridBinarizer(source)))
					.getText();
		} catch (Exception e) {
			return null;
		} finally {
			reader.reset();
		}
	}

	/**
	 * 扫到的内容交给 AddDeviceActivity; 从首页以 requestCode 100 打开时, 结果由 AddDeviceActivity 直接返回首页
	 */
	private void handleResult(String text) {
		if (isDone) {
			return;
		}
		isDone = true;
		Log.d(TAG, "handleResult() text=" + text);
		Intent intent = new Intent(this, AddDeviceActivity.class);
		intent.putExtra("result", text);
		// FLAG_ACTIVITY_FORWARD_RESULT hands this screen's result target to AddDeviceActivity, so
		// a result it sets reaches whoever started this screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		startActivity(intent);
		ActExit();
	}

	private void openCamera(SurfaceHolder holder) {
		// Both onResume and surfaceCreated call this, and the guard keeps a second Camera.open
		// from happening.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			// Rotates the preview by 90 degrees for portrait display.
			camera.setDisplayOrientation(90);
			Camera.Parameters p = camera.getParameters();
			// Continuous focus is set only where it is supported; otherwise the camera keeps its
			// default focus mode.
			if (p.getSupportedFocusModes() != null
					&& p.getSupportedFocusModes().contains(
							Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(p);
			}
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// Only one frame is delivered per call; baseHandleMessage asks for the next frame
			// after a failure, so at most one preview decode runs at a time.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			// 没有相机或相机被占用: 界面照常打开, 仍可从相册选择
			Log.w(TAG, "openCamera() e=" + e);
			// Releases a camera that was opened but failed later on; if Camera.open itself threw,
			// camera is still null and nothing happens.
			closeCamera();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before the preview stops, so no frame is delivered to a
			// released camera.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		openCamera(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera is not closed here; onPause closes it.
		hasSurface = false;
	}

	@Override
	public void clearData() {
		closeCamera();
	}
}
