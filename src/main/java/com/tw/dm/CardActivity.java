/*
 * Shows a QR code for sharing and lets the user share a screenshot of the screen. init sets the
 * layout, starts the share request with a progress dialog, then binds the buttons and the image
 * view. When message 1125 arrives, the progress dialog is closed. The share key held by MainLogic
 * is then appended as a "key" query parameter to a fixed page address, and the result is drawn as
 * a QR image into codeImg. clearData resets that shared key to null.
 */
package com.tw.dm;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.tw.dm.logic.MainLogic;
import com.tw.dm.network.MRequestUtil;
import com.tw.dm.util.LayoutUtil;
import com.tw.dm.util.UMShareUtil;
import com.tw.dm.zxing.decoding.CreateCodeImage;

public class CardActivity extends BaseActivity implements View.OnClickListener {
	private ImageView codeImg;

	@Override
	public void init() {
		setContentView(R.layout.card_layout);
		initData();
		initComp();
	}

	private void initData() {
		MRequestUtil.reqDeviceShare(this);
		showProgressDialog(null);
	}

	private void initComp() {
		findViewById(R.id.back_id).setOnClickListener(this);
		findViewById(R.id.ok_id).setOnClickListener(this);
		codeImg = (ImageView) findViewById(R.id.card_img_1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_id:
			ActExit();
			break;
		case R.id.ok_id:
			// The screenshot is taken of the whole activity at tap time, so it includes the QR
			// code only once message 1125 has been handled.
			Bitmap scaBmp = LayoutUtil.takeScreenShot(this);
			UMShareUtil.addWXQQPlatform(this, scaBmp, getResources().getString(R.string.app_name), "");
			break;
		}
	}

	@Override
	public void baseHandleMessage(Message msg) {
		switch (msg.what) {
		case 1125:
			dismissProgress();
			String aimUrl = "http://m.sample-vendor.example/app.html";
			String key = MainLogic.getIns().getShareKey();
			// If the share key is null, StringBuffer.append writes the text "null", so the code
			// encodes "key=null".
			StringBuffer idInfoSB = new StringBuffer(aimUrl);
			idInfoSB.append("?key=");
			idInfoSB.append(key);
			CreateCodeImage.createQRImage(idInfoSB.toString(), codeImg);
			break;
		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		ActExit();
	}
	@Override
	public void clearData() {
		MainLogic.getIns().setShareKey(null);
	}
}
