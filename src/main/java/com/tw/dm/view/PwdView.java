/*
 * Change-password form with fields for the old password, the new one and a repeat. Submitting
 * requires all three non-empty and at least 6 characters, and the new entry must match the repeat.
 * It then sends a PUT with the phone number and hashed passwords, using request code 1003 and the
 * context as callback. The context is cast to both HomeActivity and MCallback, so it must be both.
 */
package com.tw.dm.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.tw.dm.HomeActivity;
import com.tw.dm.R;
import com.tw.dm.listener.MCallback;
import com.tw.dm.logic.ConfigApp;
import com.tw.dm.network.MRequest;
import com.tw.dm.util.Encryption;
import com.tw.dm.util.LayoutUtil;
import com.tw.dm.util.StringUtil;

import org.json.JSONObject;

public class PwdView extends RelativeLayout implements View.OnClickListener {
	private EditText pwdEdit1;
private EditText pwdEdit2;
private EditText pwdEdit3;

	public PwdView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.pwd_layout, this);
		initComp();
	}

	private void initComp() {
		this.findViewById(R.id.pwd_root).setOnClickListener(this);
		this.findViewById(R.id.pwd_back_id).setOnClickListener(this);
		this.findViewById(R.id.pwd_btn).setOnClickListener(this);
		pwdEdit1 = ((EditText) findViewById(R.id.pwd_edit1));
		pwdEdit2 = ((EditText) findViewById(R.id.pwd_edit2));
		pwdEdit3 = ((EditText) findViewById(R.id.pwd_edit3));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pwd_root:
			// Tapping the background only hides the keyboard.
			LayoutUtil.hideSoftInputBoard(getContext(), this);
			break;
		case R.id.pwd_back_id:
			((HomeActivity) getContext()).sendHandlerMessage(510, null);
			LayoutUtil.hideSoftInputBoard(getContext(), this);
			break;
		case R.id.pwd_btn:
			LayoutUtil.hideSoftInputBoard(getContext(), this);
			reqUpdatePass();
			break;

		default:
			break;
		}
	}


	private void reqUpdatePass() {
		// If any field is empty nothing happens and no message is shown; a length under 6 shows
		// pwd_tip_1, and a mismatch shows pwd_tip_2.
		if(!StringUtil.isStringEmpty(pwdEdit1.getText().toString())&&
				!StringUtil.isStringEmpty(pwdEdit2.getText().toString())&&
				!StringUtil.isStringEmpty(pwdEdit3.getText().toString())){
			if(pwdEdit1.getText().toString().length()>=6&&
					pwdEdit2.getText().toString().length()>=6&&
					pwdEdit3.getText().toString().length()>=6){
				if(!pwdEdit2.getText().toString().equals(pwdEdit3.getText().toString())){
					((HomeActivity) getContext()).showMToast(getResources().getString(R.string.pwd_tip_2));
				}else{// 发起修改密码命令
					JSONObject json = new JSONObject();
					try {
						json.put("telephone", ConfigApp.getTelephone());
						// Both passwords are sent only as Encryption.MD5 results with length
						// argument 16, never as typed.
						json.put("old_password_md5",Encryption.MD5(pwdEdit1.getText().toString(), 16));
						json.put("password_md5",Encryption.MD5(pwdEdit2.getText().toString(), 16));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 1003 identifies this request to the callback, and the app key from ConfigApp
					// goes with it; the progress dialog is shown only after the request is sent.
					MRequest.getInstance().doPutJson(
							"http://api.example:8081/APIServer/v1/user/account?",
							json.toString(), 1003,(MCallback) getContext(), ConfigApp.getAppKey());
						((HomeActivity) getContext()).showProgressDialog(null);
				}
				
			}else {
				((HomeActivity) getContext()).showMToast(getResources().getString(R.string.pwd_tip_1));
			}
		}
	}
}
