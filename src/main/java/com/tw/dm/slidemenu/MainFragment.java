/*
 * Hosts the main screen inside a SlidingMenu: a title bar whose left and right buttons open the
 * primary and secondary menus, two side views that cover the content while a menu is open and
 * close it on touch or click, and a MainView holding the content. setMenu must be called before
 * any touch or click reaches these views, since they call menu directly. The update methods read
 * the current device from MainLogic for the title and pass the rest to MainView.
 */
package com.tw.dm.slidemenu;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tw.dm.HomeActivity;
import com.tw.dm.R;
import com.tw.dm.logic.MainLogic;
import com.tw.dm.network.PhotoUtil;
import com.tw.dm.util.CircleImageUtil;
import com.tw.dm.util.DisplayUtil;
import com.tw.dm.util.StringUtil;
import com.tw.dm.view.MainView;

public class MainFragment extends BaseFragment {
	private SlidingMenu menu;
	private TextView title;
	private View lView;
	private View rView;
	private ImageView rImg;
	private MainView mainView;
	
	public void setMenu(SlidingMenu menu) {
        this.menu = menu;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.smenu_main_layout, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	private void initViews() {
		// getView is only non-null after onCreateView has run, which is why setup happens in
		// onActivityCreated.
		View parent = getView();
		title = (TextView) parent.findViewById(R.id.title);
		title.setTextSize(DisplayUtil.px2sp(context, getResources()
				.getDimension(R.dimen.title_text_size)));
		lView = parent.findViewById(R.id.m_left_side_view);
		rView = parent.findViewById(R.id.m_right_side_view);
		lView.setOnClickListener(this);
		rView.setOnClickListener(this);
		parent.findViewById(R.id.main_top_left_btn).setOnClickListener(
				this);
		rImg = (ImageView) parent.findViewById(R.id.main_top_right_btn);
		rImg.setOnClickListener(this);

		// Returning false leaves the event unconsumed, so the click listener on the same view
		// still fires; both paths close the menu and hide the view.
		lView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				menu.showContent();
				lView.setVisibility(View.INVISIBLE);
				return false;
			}
		});
		rView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				menu.showContent();
				rView.setVisibility(View.INVISIBLE);
				return false;
			}
		});

		mainView = (MainView) parent.findViewById(R.id.mainview_id);
	}

	public void updateView() {
		mainView.updateView();
		// The title falls back in order: nickname, then Chinese product name, then product type;
		// with no device a hint string is shown.
		if (MainLogic.getIns().getDeviceInfo() == null) {
			title.setText(R.string.add_tip_0);
		} else {
			if (!StringUtil.isStringEmpty(MainLogic.getIns().getDeviceInfo().getNickName())) {
				title.setText(MainLogic.getIns().getDeviceInfo().getNickName());
			} else if(!StringUtil.isStringEmpty(MainLogic.getIns().getDeviceInfo().getProductNameCn())) {
				title.setText(MainLogic.getIns().getDeviceInfo().getProductNameCn());
			} else {
				title.setText(MainLogic.getIns().getDeviceInfo().getProductType());
			}
		}
	}

	public void changeViewByType() {
		mainView.changeViewByType();
	}

	public void refreshHead() {
		// Reads the image saved by PhotoUtil.download; when toRoundBitmap yields null, the default
		// icon background is set instead.
		Bitmap bmp = PhotoUtil.getBitmapFromFile(getActivity(),
				PhotoUtil.FILE_NAME);
		Bitmap bmp2 = CircleImageUtil.toRoundBitmap(bmp);
		if (bmp2 != null) {
			rImg.setImageBitmap(bmp2);
			// Clears the placeholder background so it does not show around the round photo.
			rImg.setBackgroundResource(0);
		} else {
			rImg.setBackgroundResource(R.drawable.home_right_icon_bg);
		}
	}
	
	public void hideView() {
		lView.setVisibility(View.INVISIBLE);
		rView.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.main_top_left_btn:
			// An open gray view takes priority: the first press only hides it and leaves the menu
			// as it is.
			if (mainView.isShowGrayView()) {
				mainView.hideGrayView();
				break;
			}
			if (menu.isMenuShowing()) {
				menu.showContent();
				lView.setVisibility(View.INVISIBLE);
				rView.setVisibility(View.INVISIBLE);
			} else {
				// Opening the left menu makes lView visible over the content so a touch there
				// closes it, and sends message 404 to HomeActivity.
				menu.showMenu();
				lView.setVisibility(View.VISIBLE);
				rView.setVisibility(View.INVISIBLE);
				((HomeActivity) context).sendHandlerMessage(404, null);
			}
			break;
		case R.id.m_left_side_view:
		case R.id.m_right_side_view:
			menu.showContent();
			lView.setVisibility(View.INVISIBLE);
			rView.setVisibility(View.INVISIBLE);
			break;
		case R.id.main_top_right_btn:
			if (mainView.isShowGrayView()) {
				mainView.hideGrayView();
				break;
			}
			if (menu.isMenuShowing()) {
				menu.showContent();
				lView.setVisibility(View.INVISIBLE);
				rView.setVisibility(View.INVISIBLE);
			} else {
				// Mirrors the left button: opens the secondary menu and shows rView instead,
				// without sending a message.
				menu.showSecondaryMenu();
				rView.setVisibility(View.VISIBLE);
				lView.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			break;
		}
	}

	public boolean doBack() {
		return mainView.doBack();
	}

	public void initView() {
		mainView.initView();
	}
}
