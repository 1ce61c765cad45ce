/*
 * Resolves the launcher activity from the manifest as the system does and builds it inside the
 * manifest's application, expecting setup to be refused by the lock's check before any web view
 * exists.
 */
package com.norteren.support7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.webkit.WebView;

import com.norteren.ab.Utils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as Android does: the manifest's launcher activity, in the manifest's app. */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void launcherIsRefusedByTheLock() throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		// The manifest's application class is the lock's, whose inform check throws
		// SecurityException.
		assertEquals("com.norteren.lock.LockedApp", app.getClass().getName());
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
			.setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
			Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main);
		Error refusal = assertThrows(Error.class, controller::setup);
		// Setup wraps the failure twice, so the SecurityException is the cause of the cause of the
		// thrown Error.
		assertTrue(refusal.getCause().getCause() instanceof SecurityException);
		List<View> webViews = new ArrayList<>();
		// Searching from the decor view covers the whole window, so any web view made before the
		// refusal would be found.
		Utils.findViews(controller.get().getWindow().getDecorView(), WebView.class, webViews);
		assertTrue(webViews.isEmpty());
	}
}
