/*
 * Runs the app's activities under Robolectric as a small back stack, so tests can drive the app
 * the way a phone would. Each started activity's controller is kept in a stack, with its request
 * code at the same index in a second list. step() is the heartbeat: it lets real time pass for the
 * app's own threads, runs the main looper for the same span, picks up one recorded activity start,
 * tears down finishing activities (handing results to the one revealed) and draws the top screen.
 * waitFor and run repeat step; texts and screenshot read the current screen.
 */
package com.tw.dm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import cloud.CloudStandIn;

/**
 * The host's part of a phone, under Robolectric: starts the activities the app asks for (the first
 * one from the manifest's launcher), hands results back, runs the main looper in step with real
 * time (the app's requests run on their own threads) and draws each frame.
 */
public class AppHost {
	public static final int CLOUD_PORT = 8081;

	/**
	 * stack and requestCodes are parallel: index i of requestCodes is the code the activity at
	 * index i of stack was started with. start appends to both and finish removes from both at the
	 * same index, so they always have the same length.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<Integer> requestCodes = new ArrayList<Integer>();

	public static CloudStandIn startCloud() throws Exception {
		return CloudStandIn.start(CLOUD_PORT);
	}

	/** Starts the manifest's launcher activity. */
	public Activity launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		// -1 marks a start that expects no result, so finishing the launcher never calls
		// receiveResult, which needs a code of 0 or more.
		start(main, -1);
		return current();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T start(Intent intent, int requestCode) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			if (!stack.isEmpty()) {
				top().pause();
			}
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
			stack.add(controller);
			requestCodes.add(requestCode);
			controller.setup();
			if (stack.size() > 1) {
				stack.get(stack.size() - 2).stop();
			}
			return (T) controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private ActivityController<? extends Activity> top() {
		return stack.get(stack.size() - 1);
	}

	public Activity current() {
		return stack.isEmpty() ? null : top().get();
	}

	/** One step of the phone: run what is due, follow started and finished activities, draw. */
	public void step() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// The 20 ms of real sleep lets request threads make progress, and idleFor then moves the
		// looper clock 20 ms and runs whatever the app has posted that is now due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		// At most one recorded start is taken per step, and one without a component is dropped;
		// any further starts are picked up on later steps.
		IntentForResult next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
		if (next != null && next.intent.getComponent() != null) {
			start(next.intent, next.requestCode);
		}
		// Walking from the top down lets finish(i) remove an entry without shifting the indices
		// still to be visited.
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity a = stack.get(i).get();
			if (a.isFinishing() && !a.isDestroyed()) {
				finish(i);
			}
		}
		if (!stack.isEmpty()) {
			View decor = current().getWindow().getDecorView();
			// A decor view that has not been laid out has zero size, and createBitmap rejects a
			// zero width or height, so drawing is skipped until layout has happened.
			if (decor.getWidth() > 0 && decor.getHeight() > 0) {
				decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
			}
		}
	}

	private void finish(int index) {
		ActivityController<? extends Activity> gone = stack.remove(index);
		int requestCode = requestCodes.remove(index);
		// Checked after the removal: the finished entry was the top if its index now equals the
		// size, e.g. with three entries, finishing index 2 leaves size 2.
		boolean wasTop = index == stack.size();
		gone.pause().stop().destroy();
		if (wasTop && !stack.isEmpty()) {
			// Only when the finished activity was on top and was started for a result does the one
			// revealed get its result code and data.
			if (requestCode >= 0) {
				shadowOf(current()).receiveResult(gone.getIntent(), shadowOf(gone.get()).getResultCode(),
						shadowOf(gone.get()).getResultIntent());
			}
			// The revealed activity was stopped by start(), so it comes back through restart,
			// start and resume, as on a device.
			top().restart().start().resume();
		}
	}

	/** Runs the phone until the condition holds; false after the time runs out. */
	public boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
		// The deadline is in wall-clock time, and each step sleeps about 20 ms, so 3000 ms allows
		// roughly 150 steps. The condition is checked after every step, and with millis of 0 or
		// less the method returns false without stepping.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			step();
			if (condition.call()) {
				return true;
			}
		}
		return false;
	}

	public void run(long millis) throws Exception {
		// Steps for the whole span, because the condition never holds.
		waitFor(() -> false, millis);
	}

	/** The texts the user sees on the current screen. */
	public List<String> texts() {
		List<String> out = new ArrayList<String>();
		collect(current().getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A view that is not shown is skipped along with its whole subtree, so hidden panels add
		// nothing.
		if (!v.isShown()) {
			return;
		}
		// Empty texts are left out, and the order is depth-first with each parent before its
		// children.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	public void screenshot(String path) throws Exception {
		View decor = current().getWindow().getDecorView();
		// Unlike step, this has no size check, so it needs a screen that has already been laid
		// out.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
