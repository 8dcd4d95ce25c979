package com.tw.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.widget.TextView;

import com.tw.dm.widget.ProgressDialogBuilder;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcePinTest {

	/** Every R.java constant that names a resource of the APK has the id R.java gives it. */
	@Test
	public void everyResourceHasItsRJavaId() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int pinned = 0;
		for (Class<?> type : R.class.getClasses()) {
			if (type == R.styleable.class) {
				continue;
			}
			for (Field f : type.getFields()) {
				int id = f.getInt(null);
				int byName = res.getIdentifier(f.getName(), type.getSimpleName(), "com.tw.dm");
				if (byName == 0) {
					continue; // not in the APK (a style is looked up by id below: its name has dots)
				}
				assertEquals(type.getSimpleName() + "/" + f.getName(), id, byName);
				assertEquals(type.getSimpleName() + "/" + f.getName(),
						f.getName(), res.getResourceEntryName(id).replace('.', '_'));
				pinned++;
			}
		}
		for (Field f : R.style.class.getFields()) {
			try {
				assertEquals(f.getName(), res.getResourceEntryName(f.getInt(null)).replace('.', '_'));
			} catch (Resources.NotFoundException absent) {
				// no such style in the APK
			}
		}
		assertTrue(pinned > 0);
	}

	/** Each styleable index points at the attr of its name. */
	@Test
	public void styleableIndicesMatchTheirAttrs() throws Exception {
		for (Field f : R.styleable.class.getFields()) {
			if (f.getType() != int.class) {
				continue;
			}
			String name = f.getName();
			int cut = name.indexOf('_');
			int[] group = (int[]) R.styleable.class.getField(name.substring(0, cut)).get(null);
			int attr = R.attr.class.getField(name.substring(cut + 1)).getInt(null);
			assertEquals(name, attr, group[f.getInt(null)]);
		}
	}

	@Test
	public void progressDialogShowsItsLoadingLayout() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		ProgressDialogBuilder dialog = new ProgressDialogBuilder(activity, R.style.loading_dialog);
		dialog.show(activity, "loading");
		assertTrue(dialog.isShowing());
		TextView text = (TextView) dialog.findViewById(R.id.load_text);
		assertEquals("loading", text.getText().toString());
	}
}
