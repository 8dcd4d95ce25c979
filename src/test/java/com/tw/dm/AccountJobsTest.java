package com.tw.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tw.dm.logic.ConfigApp;
import com.tw.dm.logic.MainLogic;
import com.tw.dm.network.PhotoUtil;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import cloud.CloudStandIn;

/** The account jobs as a user runs them, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	private static final String TEL = "13800000000", PASS = "123456";
	private CloudStandIn cloud;
	private final AppHost host = new AppHost();

	@Before
	public void setUp() throws Exception {
		cloud = AppHost.startCloud();
	}

	@After
	public void tearDown() {
		cloud.stop();
	}

	@Test
	public void startLogsInWithTheStoredAccount() throws Exception {
		ConfigApp.setTelephone(TEL);
		ConfigApp.setPassword(PASS);
		assertTrue(host.launch() instanceof LoginActivity);
		assertTrue(host.waitFor(() -> host.current() instanceof HomeActivity, 10000));
	}

	@Test
	public void logInOpensHomeWithTheAccountsDevices() throws Exception {
		logIn(host.launch(), TEL, PASS);
		assertTrue(host.waitFor(() -> host.current() instanceof HomeActivity, 10000));
		assertEquals(2, MainLogic.getIns().getDeviceList().size());
	}

	@Test
	public void loginChecksTelephonePasswordAndServerRefusal() throws Exception {
		Activity login = host.launch();
		logIn(login, "1380000000", PASS);
		host.run(1500);
		assertEquals(0, ShadowToast.shownToastCount());
		logIn(login, TEL, "12345");
		assertEquals(login.getString(R.string.pass_error_tip), toast());
		logIn(login, TEL, "654321");
		assertTrue(host.waitFor(() -> login.getString(R.string.rsp_code_104).equals(toast()), 5000));
		assertTrue(host.current() instanceof LoginActivity);
		// no server answers: the error shows in place of "logging in"
		cloud.stop();
		logIn(login, TEL, PASS);
		assertTrue(host.waitFor(() -> login.getString(R.string.device_error_2).equals(toast()), 5000));
	}

	@Test
	public void register() throws Exception {
		Activity login = host.launch();
		login.findViewById(R.id.login_top_right_btn).performClick();
		type(login, R.id.reg_rlayout1_edit1, TEL);
		login.findViewById(R.id.reg_rlayout1_btn1).performClick();
		assertTrue(host.waitFor(() -> login.getString(R.string.rsp_code_108).equals(toast()), 5000));
		type(login, R.id.reg_rlayout1_edit1, "13900000001");
		login.findViewById(R.id.reg_rlayout1_btn1).performClick();
		assertTrue(host.waitFor(() -> login.findViewById(R.id.reg_rlayout_x).isShown(), 5000));
		long log = logLength();
		login.findViewById(R.id.reg_rx_text_3).performClick();
		type(login, R.id.reg_rlayout2_edit1, smsCode(log, "13900000001"));
		login.findViewById(R.id.reg_rlayout2_btn1).performClick();
		assertTrue(host.waitFor(() -> login.findViewById(R.id.reg_rlayout3).isShown(), 5000));
		type(login, R.id.reg_rlayout3_edit1, "小红");
		type(login, R.id.reg_rlayout3_edit2, "abcdef");
		type(login, R.id.reg_rlayout3_edit3, "abcdef");
		login.findViewById(R.id.reg_rlayout3_btn1).performClick();
		// a new account has no device: the app goes on to add one
		assertTrue(host.waitFor(() -> host.current() instanceof CaptureActivity, 10000));
		assertEquals("小红", ConfigApp.getNickName());
	}

	@Test
	public void resetForgottenPassword() throws Exception {
		Activity login = host.launch();
		login.findViewById(R.id.find_pass_text).performClick();
		type(login, R.id.fp_rlayout2_edit1, TEL);
		long log = logLength();
		login.findViewById(R.id.fp_rlayout2_text4).performClick();
		type(login, R.id.fp_rlayout2_edit2, smsCode(log, TEL));
		// the countdown until a new code may be asked for
		assertTrue(host.waitFor(() -> ((TextView) login.findViewById(R.id.fp_rlayout2_text4)).getText().toString()
				.matches(login.getString(R.string.reg_hint_3).replace("%d", "\\d+")), 3000));
		type(login, R.id.fp_rlayout2_edit3, "654321");
		type(login, R.id.fp_rlayout2_edit4, "654321");
		login.findViewById(R.id.fp_ok_id).performClick();
		assertTrue(host.waitFor(() -> login.getString(R.string.find_pass_tip).equals(toast()), 5000));
		assertTrue(host.waitFor(() -> !login.findViewById(R.id.find_pass_view_id).isShown(), 3000));
		logIn(login, TEL, "654321");
		assertTrue(host.waitFor(() -> host.current() instanceof HomeActivity, 10000));
	}

	@Test
	public void profileComesBackFromTheServer() throws Exception {
		Activity home = openAccountPanel();
		home.findViewById(R.id.per_rlayout2).performClick();
		type(home, R.id.nick_edit, "大明");
		home.findViewById(R.id.per_ok_id).performClick();
		assertTrue(host.waitFor(() -> !home.findViewById(R.id.per_rlayout_nick).isShown(), 5000));
		home.findViewById(R.id.per_rlayout4).performClick();
		type(home, R.id.sign_edit, "天天好空气");
		home.findViewById(R.id.per_ok_id).performClick();
		assertTrue(host.waitFor(() -> !home.findViewById(R.id.per_rlayout_sign).isShown(), 5000));
		// head photo: the album's answer to the pick, a small picture
		home.findViewById(R.id.per_text1).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.text2)
				.performClick();
		IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File picture = new File(home.getCacheDir(), "album.png");
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertTrue(host.waitFor(() -> headHeight(home) == 30, 10000));
		// log out, and log in on a phone that has seen none of it
		home.findViewById(R.id.r_btn_exit).performClick();
		assertTrue(host.waitFor(() -> host.current() instanceof LoginActivity, 5000));
		ConfigApp.setNickName("");
		ConfigApp.setSign("");
		new File(ConfigApp.getSDCardPath() + PhotoUtil.FILES_DIR, PhotoUtil.FILE_NAME).delete();
		logIn(host.current(), TEL, PASS);
		Activity home2 = openAccountPanel();
		assertEquals("大明", ((TextView) home2.findViewById(R.id.r_nick)).getText().toString());
		assertEquals("天天好空气", ((TextView) home2.findViewById(R.id.per_rlayout4_text)).getText().toString());
		assertTrue(host.waitFor(() -> headHeight(home2) == 30, 5000));
	}

	@Test
	public void changePasswordLogInAgainLogOut() throws Exception {
		Activity home = openAccountPanel();
		home.findViewById(R.id.per_rlayout3).performClick();
		assertTrue(host.waitFor(() -> home.findViewById(R.id.pwd_btn).isShown(), 3000));
		type(home, R.id.pwd_edit1, "000000");
		type(home, R.id.pwd_edit2, "654321");
		type(home, R.id.pwd_edit3, "654321");
		home.findViewById(R.id.pwd_btn).performClick();
		assertTrue(host.waitFor(() -> home.getString(R.string.pwd_error_1).equals(toast()), 5000));
		// refused for another reason (a session key the server no longer knows): no success, no logout
		String key = ConfigApp.getAppKey();
		ConfigApp.setAppKey("stale");
		type(home, R.id.pwd_edit1, PASS);
		home.findViewById(R.id.pwd_btn).performClick();
		assertTrue(host.waitFor(() -> home.getString(R.string.device_error_2).equals(toast()), 5000));
		assertTrue(host.current() == home);
		assertEquals(TEL, ConfigApp.getTelephone());
		ConfigApp.setAppKey(key);
		home.findViewById(R.id.pwd_btn).performClick();
		assertTrue(host.waitFor(() -> host.current() instanceof LoginActivity, 5000));
		logIn(host.current(), TEL, "654321");
		openAccountPanel().findViewById(R.id.per_btn_exit).performClick();
		assertTrue(host.waitFor(() -> host.current() instanceof LoginActivity, 5000));
		assertEquals("", ((TextView) host.current().findViewById(R.id.login_edit_name)).getText().toString());
	}

	@Test
	public void settingsAboutFeedbackDial() throws Exception {
		Activity home = openRightMenu();
		home.findViewById(R.id.r_text_6).performClick();
		assertTrue(host.waitFor(() -> host.current() instanceof SettingActivity, 3000));
		Activity settings = host.current();
		settings.findViewById(R.id.rlayout2).performClick();
		assertTrue(host.waitFor(() -> settings.findViewById(R.id.rlayout_xieyi).isShown(), 3000));
		settings.findViewById(R.id.back_id).performClick();
		boolean[] checked = { false };
		UmengUpdateAgent.setUpdateListener((status, response) -> checked[0] = true);
		settings.findViewById(R.id.rlayout1).performClick();
		assertTrue(host.waitFor(() -> checked[0], 3000));
		settings.findViewById(R.id.back_id).performClick();
		assertTrue(host.waitFor(() -> host.current() == home, 3000));
		home.findViewById(R.id.r_text_5).performClick();
		assertTrue(host.waitFor(() -> host.current() instanceof SettingActivity, 3000));
		assertTrue(host.current().findViewById(R.id.rlayout_about).isShown());
		host.current().findViewById(R.id.back_id).performClick();
		assertTrue(host.waitFor(() -> host.current() == home, 3000));
		home.findViewById(R.id.r_text_7).performClick();
		assertEquals(TEL, new FeedbackAgent(home).getUserInfo().getContact().get("UserName"));
		home.findViewById(R.id.r_text_8).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.p_ok)
				.performClick();
		Intent call = shadowOf(home).getNextStartedActivityForResult().intent;
		assertTrue(call.getAction().equals(Intent.ACTION_CALL) || call.getAction().equals(Intent.ACTION_DIAL));
		assertEquals("tel", call.getData().getScheme());
	}

	/** Logs in (unless a login screen is open with its input given) and opens the home screen's right menu. */
	private Activity openRightMenu() throws Exception {
		if (!(host.current() instanceof LoginActivity)) {
			ConfigApp.setTelephone(TEL);
			ConfigApp.setPassword(PASS);
			host.launch();
		}
		assertTrue(host.waitFor(() -> host.current() instanceof HomeActivity, 10000));
		Activity home = host.current();
		home.findViewById(R.id.main_top_right_btn).performClick();
		assertTrue(host.waitFor(() -> home.findViewById(R.id.r_nick).isShown(), 3000));
		return home;
	}

	/** From the home screen's right menu to the account panel. */
	private Activity openAccountPanel() throws Exception {
		Activity home = openRightMenu();
		home.findViewById(R.id.r_text_2).performClick();
		assertTrue(host.waitFor(() -> home.findViewById(R.id.per_rlayout2).isShown(), 3000));
		return home;
	}

	/** The height of the head picture the right menu shows. */
	private static int headHeight(Activity home) {
		return ((BitmapDrawable) ((ImageView) home.findViewById(R.id.r_head_img)).getDrawable()).getBitmap().getHeight();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void logIn(Activity login, String tel, String pass) {
		type(login, R.id.login_edit_name, tel);
		type(login, R.id.login_edit_pass, pass);
		login.findViewById(R.id.login_btn).performClick();
	}

	private static String toast() {
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
	}

	private static long logLength() {
		return new File(System.getProperty("cloud.log", "target/cloud.log")).length();
	}

	/** The SMS code the stand-in wrote to its log after the given length, waiting for it. */
	private String smsCode(long from, String tel) throws Exception {
		Pattern p = Pattern.compile("sms telephone=" + tel + " code=(\\d+)");
		String[] code = new String[1];
		assertTrue(host.waitFor(() -> {
			try (RandomAccessFile f = new RandomAccessFile(System.getProperty("cloud.log", "target/cloud.log"), "r")) {
				byte[] b = new byte[(int) (f.length() - from)];
				f.seek(from);
				f.readFully(b);
				Matcher m = p.matcher(new String(b, "UTF-8"));
				code[0] = m.find() ? m.group(1) : null;
			}
			return code[0] != null;
		}, 5000));
		return code[0];
	}
}
