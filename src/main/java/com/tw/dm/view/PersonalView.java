/*
 * Account screen hosted in HomeActivity that shows the stored phone, nickname and signature.
 * Tapping the nickname or signature row slides in an editor panel: it sets the title, shows the OK
 * button, pre-fills the field and opens the keyboard. OK calls saveNickSign, which sends a request
 * with the context as callback. updateView, called with a result type, closes the panel and copies
 * the edited text into the label and ConfigApp. Back, from the button or doback, closes an open
 * panel (signature first) before leaving. The context is cast to both HomeActivity and MCallback,
 * so it must be both.
 */
package com.tw.dm.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tw.dm.HomeActivity;
import com.tw.dm.LoginActivity;
import com.tw.dm.R;
import com.tw.dm.listener.MCallback;
import com.tw.dm.logic.ConfigApp;
import com.tw.dm.network.MRequestUtil;
import com.tw.dm.util.LayoutUtil;
import com.tw.dm.util.StringUtil;
import com.tw.dm.widget.PhotoPopupMenu;

import org.json.JSONObject;

public class PersonalView extends RelativeLayout implements View.OnClickListener {
	private Context context;
	private TextView title;
	private TextView textPhone;
	private TextView textNick;
	private TextView textSign;
	private BaseRelativeLayout nickLayout;
	private EditText nickEdit;
	private TextView okBtn;
private EditText signEdit;
	private BaseRelativeLayout signLayout;
	public PersonalView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.personal_layout, this);
		initData();
		initComp();
	}

	private void initData() {

	}

	private void initComp() {
		title = (TextView) findViewById(R.id.per_title);
		textPhone = (TextView) findViewById(R.id.per_rlayout1_text);
		textNick = (TextView) findViewById(R.id.per_rlayout2_text);
		textSign = (TextView) findViewById(R.id.per_rlayout4_text);
		findViewById(R.id.per_back_id).setOnClickListener(this);
		findViewById(R.id.per_rlayout1).setOnClickListener(this);
		findViewById(R.id.per_rlayout2).setOnClickListener(this);
		findViewById(R.id.per_rlayout3).setOnClickListener(this);
		findViewById(R.id.per_rlayout4).setOnClickListener(this);
		findViewById(R.id.per_btn_exit).setOnClickListener(this);
		// The root listens too, and onClick's default case does nothing, so taps on empty space
		// are consumed here.
		this.setOnClickListener(this);
		findViewById(R.id.per_text1).setOnClickListener(this);
nickLayout = (BaseRelativeLayout) findViewById(R.id.per_rlayout_nick);
nickEdit = (EditText) findViewById(R.id.nick_edit);
okBtn = (TextView) findViewById(R.id.per_ok_id);

nickLayout.setOnClickListener(this);
okBtn.setOnClickListener(this);
signLayout = (BaseRelativeLayout) findViewById(R.id.per_rlayout_sign);
signEdit = (EditText) findViewById(R.id.sign_edit);
signLayout.setOnClickListener(this);
		// 初始化数据
		textPhone.setText(ConfigApp.getTelephone());
		textNick.setText(ConfigApp.getNickName());
		textSign.setText(ConfigApp.getSign());
	}

	/**
	 * Type 1 commits the nickname and 4 the signature; 2 and 3 do nothing. The value saved is the
	 * EditText's text, not anything from a server reply.
	 */
	public void updateView(int type) {
		if (type == 1) {// 更新昵称
			title.setText(R.string.zhanghuguanli);
			okBtn.setVisibility(View.GONE);
			nickLayout.mRightOut(200);
			textNick.setText(nickEdit.getText().toString());
			ConfigApp.setNickName(nickEdit.getText().toString());
		} else if (type == 2) {// 更新手机号码
		} else if (type == 3) {// 上传图片

		} else if (type == 4) {// 更新签名
			title.setText(R.string.zhanghuguanli);
			okBtn.setVisibility(View.GONE);
			signLayout.mRightOut(200);
			textSign.setText(signEdit.getText().toString());
			ConfigApp.setSign(signEdit.getText().toString());
		}
	}

	/**
	 * Returns false when it only closed a panel, and true after sending message 403 to
	 * HomeActivity.
	 */
	public boolean doback() {
		if (this.signLayout.getVisibility() == View.VISIBLE) {
			title.setText(R.string.zhanghuguanli);
			okBtn.setVisibility(View.GONE);
			signLayout.mRightOut(200);
			return false;
		} else if (this.nickLayout.getVisibility() == View.VISIBLE) {
			title.setText(R.string.zhanghuguanli);
			okBtn.setVisibility(View.GONE);
			nickLayout.mRightOut(200);
			return false;
		} else {
			((HomeActivity) context).sendHandlerMessage(403, null);
			return true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.per_back_id:
			// Same panel order as doback, but it also hides the keyboard and sends 510 instead of
			// 403 when no panel is open.
			if (this.signLayout.getVisibility() == View.VISIBLE) {
				LayoutUtil.hideSoftInputBoard(this.getContext(), signEdit);
				title.setText(R.string.zhanghuguanli);
				okBtn.setVisibility(View.GONE);
				signLayout.mRightOut(200);
			}else if (this.nickLayout.getVisibility() == View.VISIBLE) {
				LayoutUtil.hideSoftInputBoard(this.getContext(), nickEdit);
				title.setText(R.string.zhanghuguanli);
				okBtn.setVisibility(View.GONE);
				nickLayout.mRightOut(200);
			}else{
				((HomeActivity) context).sendHandlerMessage(510, null);
			}
			break;
		case R.id.per_ok_id:
			saveNickSign();
			break;
		case R.id.per_text1:
			PhotoPopupMenu m = new PhotoPopupMenu(context);
			m.show(v);
			break;
		case R.id.per_rlayout2:
			title.setText(R.string.xiugainicheng);
			okBtn.setVisibility(View.VISIBLE);
			nickLayout.setVisibility(View.VISIBLE);
			nickLayout.mRightIn(400);
			// The text is set before setSelection so the cursor lands at its end.
			nickEdit.setText(textNick.getText().toString());
			nickEdit.setSelection(nickEdit.getText().toString().length());
			nickEdit.requestFocus();
			LayoutUtil.showSoftInputBoard(this.getContext(), nickEdit);
			break;
		case R.id.per_rlayout4:
			title.setText(R.string.xiugaiqianming);
			okBtn.setVisibility(View.VISIBLE);
			signLayout.setVisibility(View.VISIBLE);
			signLayout.mRightIn(400);
			signEdit.setText(textSign.getText().toString());
			signEdit.setSelection(signEdit.getText().toString().length());
			signEdit.requestFocus();
			LayoutUtil.showSoftInputBoard(this.getContext(), signEdit);
			break;
		case R.id.per_rlayout3: // 密码设置界面
			((HomeActivity) context).sendHandlerMessage(513, null);
			break;
		case R.id.per_btn_exit:// 退出账户
			// Logging out stores empty strings for phone and password, opens LoginActivity and
			// finishes HomeActivity.
			ConfigApp.setTelephone("");
			ConfigApp.setPassword("");
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
			((HomeActivity) context).finish();
			((HomeActivity) context).overridePendingTransition(
					R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	private void saveNickSign() {
		JSONObject json = new JSONObject();
		// The visible panel picks the request. The signature request also carries the nickname
		// currently shown in the label.
		if(signLayout.getVisibility()==View.VISIBLE){
			LayoutUtil.hideSoftInputBoard(this.getContext(), signEdit);
			try {
				// Empty fields are left out, so the body may be an empty JSON object; a
				// JSONException is swallowed and the request still goes out.
				if(!StringUtil.isStringEmpty(signEdit.getText().toString())){
					json.put("sign", signEdit.getText().toString());
				}
				if(!StringUtil.isStringEmpty(textNick.getText().toString())){
					json.put("nickname", textNick.getText().toString());
				}
			} catch (Exception e) {
			}
			MRequestUtil.reqSign(json.toString(),	((MCallback) context));
		}else{
			LayoutUtil.hideSoftInputBoard(this.getContext(), nickEdit);
			try {
				if(!StringUtil.isStringEmpty(nickEdit.getText().toString())){
					json.put("nickname", nickEdit.getText().toString());
				}
			} catch (Exception e) {
			}
			// The progress dialog below is shown after either request is sent.
			MRequestUtil.reqNickName(json.toString(),	((MCallback) context));
		}
		((HomeActivity) context).showProgressDialog(null);
	}
}
