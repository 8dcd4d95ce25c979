/*
 * Right slide-menu fragment that shows the user's nickname and head image and routes each menu tap
 * to another screen or action. Views are bound in onActivityCreated, after onCreateView has
 * inflated the layout. The head image is requested by download(), and uploadPhoto() posts a new
 * one to the same per-user URL. Both pass the host context as the MCallback, with request codes
 * 1106 and 1107. The host can call updateView to refresh the name, the cached image or the
 * download. The casts to HomeActivity, Activity and MCallback assume the host context is all
 * three.
 */
package com.tw.dm.slidemenu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tw.dm.HomeActivity;
import com.tw.dm.LoginActivity;
import com.tw.dm.R;
import com.tw.dm.SettingActivity;
import com.tw.dm.listener.MCallback;
import com.tw.dm.logic.ConfigApp;
import com.tw.dm.network.PhotoUtil;
import com.tw.dm.util.CircleImageUtil;
import com.tw.dm.util.CompressImageUtil;
import com.tw.dm.util.FileUtils;
import com.tw.dm.util.LogUtil;
import com.tw.dm.util.StringUtil;
import com.tw.dm.widget.MyPopupMenu;
import com.tw.dm.widget.PhotoPopupMenu;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class RightFragment extends BaseFragment {
	private TextView			 	nick;
    private ImageView 	imgView;
    
    /**
     * Request code for camera capture. The result handler reads the picture from dm_head.jpg under
     * the SD card path, not from the returned Intent.
     */
    public final static int CAMERA_WITH_DATA = 1001;// 照相
    /**
     * Request code for a gallery pick. The result handler reads the image through the content URI
     * in the returned Intent.
     */
    public final static int PHOTO_PICKED_WITH_DATA = 1002;// 调用图库

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null root, the view is not attached here and the layout parameters of the
		// layout's root element are ignored.
		return inflater.inflate(R.layout.smenu_right_layout, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Setup waits for this callback because initViews calls getView(), which is only non-null
		// once onCreateView has returned.
		initViews();
	}
	
	private void initViews() {
		View parent = getView();
		parent.findViewById(R.id.r_layout_top).setOnClickListener(this);
		parent.findViewById(R.id.r_btn_exit).setOnClickListener(this);
		imgView = (ImageView) parent.findViewById(R.id.r_head_img);
		nick = (TextView) parent.findViewById(R.id.r_nick);
			// The nickname is preferred, and the telephone number is shown when the nickname is
			// null or "".
			if (!StringUtil.isStringEmpty(ConfigApp.getNickName())) {
				nick.setText(ConfigApp.getNickName());
			} else {
				nick.setText(ConfigApp.getTelephone());
			}
        
		parent.findViewById(R.id.r_text_2).setOnClickListener(this);
		parent.findViewById(R.id.r_text_5).setOnClickListener(this);
		parent.findViewById(R.id.r_text_6).setOnClickListener(this);
		parent.findViewById(R.id.r_text_7).setOnClickListener(this);
		parent.findViewById(R.id.r_text_8).setOnClickListener(this);
		// The download result goes to the host with code 1106. The default head image is set right
		// after, so the image view never stays blank.
		download();
		imgView.setImageResource(R.drawable.per_head_default);
		
	}

	/**
	 * type 1 re-reads the name, type 2 shows the cached dm_temp.jpg as a round bitmap or falls
	 * back to the default image, and type 3 downloads the head image again. Any other value does
	 * nothing.
	 */
	public void updateView(int type) {
		if (type == 1) {
				if (!StringUtil.isStringEmpty(ConfigApp.getNickName())) {
					nick.setText(ConfigApp.getNickName());
				} else {
					nick.setText(ConfigApp.getTelephone());
				}
		} else if (type == 2) {
			Bitmap bmp = PhotoUtil.getBitmapFromFile(getActivity(), "dm_temp.jpg");
			if (bmp == null) {
				imgView.setImageResource(R.drawable.per_head_default);
			} else {
				imgView.setImageBitmap(CircleImageUtil.toRoundBitmap(bmp));
			}
		} else if (type == 3) {
			download();
		}	
	}
	
    @Override
	public void onClick(View v) {
    	super.onClick(v);
    	switch (v.getId()) {
    	case R.id.r_layout_top:
    		// The photo popup is anchored on the tapped top area.
    		new PhotoPopupMenu(context).show(v);
    		break;
	    case R.id.r_text_2:
            ((HomeActivity) context).sendHandlerMessage(511, null);
	        break;
	    case R.id.r_text_5:
	        // Both settings entries open SettingActivity with the same slide-in animation. They
	        // differ only in the "type" extra: 2 here and 1 for r_text_6.
	        Intent intent2 = new Intent(context, SettingActivity.class);
	        intent2.putExtra("type", 2);
	        context.startActivity(intent2);
	        ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	        break;
	    case R.id.r_text_6:
	        Intent intent1 = new Intent(context, SettingActivity.class);
	        intent1.putExtra("type", 1);
	        context.startActivity(intent1);
	        ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	        break;
	    case R.id.r_text_7:
	        // The existing user info and contact map are reused when present, and new ones are
	        // created otherwise. The UserName and NickName keys are overwritten. Everything is
	        // written back before the feedback screen starts, so that screen carries the current
	        // account.
	        FeedbackAgent agent = new FeedbackAgent(context);
	        UserInfo info = agent.getUserInfo();
	        if(info == null) {
	            info = new UserInfo();
	        }
	        
	        Map<String,String> contact = info.getContact();
	        if(contact == null) {
	            contact = new HashMap<String,String>();
	        }
	        contact.put("UserName", ConfigApp.getTelephone());
	        contact.put("NickName", ConfigApp.getNickName());
	        contact.put("gender", "2.3");
	        
	        info.setContact(contact);
	        agent.setUserInfo(info);

	        agent.startFeedbackActivity();
	        break;
	    case R.id.r_text_8:
	        showDialTip(v);
	        break;
	    case R.id.r_btn_exit:
	    	// Logging out resets the stored token, expiry, login time, user nick and password to 0
	    	// or "". The login screen is then started and the host is finished, so Back does not
	    	// return to the menu.
	    	ConfigApp.setTaoBaoExpire(0L);
	    	ConfigApp.setTaoBaoAccessToken("");
	    	ConfigApp.setTaoBaoLoginTime(0L);
	    	ConfigApp.setTaoBaoUserNick("");
	    	ConfigApp.setPassword("");
	    	Intent intent = new Intent(context, LoginActivity.class);
	    	context.startActivity(intent);
	        ((HomeActivity) context).finish();
	    	((HomeActivity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	    	break;
		default:
			break;
		}
	}
    
    public void logout() {
    	
    }
    
    /**
     * After the update check starts, the listener reacts to status 0 by showing the update dialog
     * and to status 1 by showing a toast. Other statuses are ignored.
     */
    private void updateVersion() {
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.update(context);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener(){
		    @Override
		    public void onUpdateReturned(int arg0, UpdateResponse arg1) {
		        LogUtil.d("onUpdateReturned() arg0=" + arg0);
		        switch (arg0) {
				case 0:
					UmengUpdateAgent.showUpdateDialog(context, arg1);
					break;
				case 1:
					((HomeActivity) context).showMToast("已是最新版本");
					break;
				default:
					break;
				}
		    }
		});
	}
    
    private void download() {
		// The head-image URL is built from the stored uid, so it changes with the logged-in
		// account.
		String url = "http://api.service.example:8081/APIServer/v1/user/" + ConfigApp.getUid() + "/head";
		PhotoUtil.download(url, 1106, (MCallback) context);
	}
	
	@Override
	public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		// Only requestCode picks the branch, and resultCode is not checked.
		switch(requestCode){

        case CAMERA_WITH_DATA:
        	// The work runs 500 ms later through a Handler on the calling thread's looper. Any
        	// exception is logged and swallowed, which leaves the shown image unchanged.
        	new Handler().postDelayed(new Runnable() {
                public void run() {
	        		try {
	        			final BitmapFactory.Options options = new BitmapFactory.Options();
	        			options.inJustDecodeBounds = false;
	        			options.inInputShareable = true;
	        			options.inPurgeable = true;
	        			// RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, which
	        			// halves the memory of the decoded photo.
	        			options.inPreferredConfig = Bitmap.Config.RGB_565;
	        			Bitmap bitmap = BitmapFactory.decodeFile(FileUtils.getSDCardPath(context) + "/" + "dm_head.jpg", options);
	        			if (bitmap != null) {
		        			// The rotation read from the same file is passed to getSmallBitmap.
		        			// The gallery branch passes 0 instead.
		        			int degree = CompressImageUtil.readPictureDegree(FileUtils.getSDCardPath(context) + "/" + "dm_head.jpg");
		        			bitmap = CompressImageUtil.getSmallBitmap(bitmap, degree, (Activity) context);
		        			uploadPhoto(bitmap);
		        			// The cache is cleared only after a successful decode and upload
		        			// request.
		        			CompressImageUtil.clearSdcardCache();
	        			} 
	        		} catch (Exception e) {
	        			LogUtil.e("CAMERA_WITH_DATA e:" + e.toString());
	        			e.printStackTrace();
	        		}  		
                }
            }, 500);
        	
			break;

		case PHOTO_PICKED_WITH_DATA:
			// A null Intent, as on a cancelled pick, skips the whole branch.
			if (data != null) {
				new Handler().postDelayed(new Runnable() {
	                public void run() {
	                	Bitmap bitmap = null;
	                	final Uri selectedImageUri = data.getData();
	                	if (selectedImageUri != null) {
			        		try {
			        			
			        			BitmapFactory.Options options = new BitmapFactory.Options();
			        			options.inJustDecodeBounds = false;
			        			options.inInputShareable = true;
			        			options.inPurgeable = true;
			        			options.inPreferredConfig = Bitmap.Config.RGB_565;
			        			InputStream in = context.getContentResolver().openInputStream(selectedImageUri);
			        			bitmap = BitmapFactory.decodeStream(in, null, options);
			        			in.close();
			        			if (bitmap != null) {
			        			bitmap = CompressImageUtil.getSmallBitmap(bitmap, 0, (Activity) context);
				        			uploadPhoto(bitmap);
			        			} 
			        		} catch (Exception e) {
			        			LogUtil.e("PHOTO_PICKED_WITH_DATA e:" + e.toString());
			        			e.printStackTrace();
			        		} 	
	                	}
	                }
	            }, 500);	
	        }
			break;
		default:
    		break;
		}
	}
	
	/**
	 * Compresses the bitmap as JPEG at quality 50 into memory and posts the bytes with a
	 * "fileName" field to the same head URL that download() reads. The result reaches the host
	 * with code 1107, and this method does not touch imgView.
	 */
	private void uploadPhoto(Bitmap bitmap) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 50, os);
		LogUtil.d("bmp size=" + FileUtils.getBitmapsize(bitmap));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("fileName", "xx");
		byte[] bytes = os.toByteArray();
		LogUtil.d("uploadPhoto() len=" + bytes.length);
		String url = "http://api.service.example:8081/APIServer/v1/user/" + ConfigApp.getUid() + "/head"; 
		PhotoUtil.postRequestWithByte(url, map, bytes, 1107, (MCallback) context);
	}
	private void loadData() {
		// Uses the cached dm_temp.jpg when it decodes, and downloads only when the result is null.
		Bitmap bmp = PhotoUtil.getBitmapFromFile(context, "dm_temp.jpg");
		if (bmp == null) {
			download();
		} else {
			imgView.setImageBitmap(CircleImageUtil.toRoundBitmap(bmp));
		}
	}
	
	@SuppressWarnings("deprecation")
    private void showDialTip(View view) {
        // The popup offers OK and Cancel, and both dismiss it. OK then starts ACTION_CALL, which
        // places the call directly rather than opening the dialer, and this needs the CALL_PHONE
        // permission.
        final MyPopupMenu popup = new MyPopupMenu(context, MyPopupMenu.TYPE_FROM_REGISTER_DIAL, view);
        popup.setTitle(context.getString(R.string.boda_tip));
        popup.setOkText(context.getString(R.string.boda));
        popup.setContent(context.getString(R.string.boda_tip_2));
        popup.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                Uri telUri = Uri.parse("tel://4000000000");
                Intent intentDial = new Intent(Intent.ACTION_CALL, telUri);
                startActivity(intentDial);
            }
        });
        popup.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                
            }
        });
    }
}
