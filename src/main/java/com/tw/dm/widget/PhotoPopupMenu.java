package com.tw.dm.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.tw.dm.R;
import com.tw.dm.slidemenu.RightFragment;
import com.tw.dm.util.FileUtils;

import java.io.File;

/**
 * 选择头像：拍照、相册、取消。结果由Activity的onActivityResult收到
 */
public class PhotoPopupMenu implements View.OnClickListener {
	private Context context;
	private PopupWindow popupWindow;

	public PhotoPopupMenu(Context context) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.photo_popup_menu_layout, null);
		view.findViewById(R.id.text1).setOnClickListener(this);
		view.findViewById(R.id.text2).setOnClickListener(this);
		view.findViewById(R.id.text3).setOnClickListener(this);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
	}

	public void show(View anchor) {
		popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		popupWindow.dismiss();
		switch (v.getId()) {
		case R.id.text1: // 拍照
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileUtils
					.getSDCardPath(context) + "/dm_head.jpg")));
			((Activity) context).startActivityForResult(camera, RightFragment.CAMERA_WITH_DATA);
			break;
		case R.id.text2: // 相册
			Intent pick = new Intent(Intent.ACTION_PICK);
			pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			((Activity) context).startActivityForResult(pick, RightFragment.PHOTO_PICKED_WITH_DATA);
			break;
		}
	}
}
