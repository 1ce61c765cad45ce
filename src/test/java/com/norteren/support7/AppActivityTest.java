/*
 * Registers Unlocked under a copy of the manifest's AppActivity entry, optionally with replacement
 * meta-data, and sets it up through Robolectric. Each test then drives the activity or its
 * JSAppActivity and checks the last script the web view evaluated, the views under the content
 * view, or the drawer state once its animation has settled. Together the tests cover the content
 * web view, the zoom and title options, listener forwarding, menu and drawer events, back
 * handling, new intents, permission results and lifecycle following.
 */
package com.norteren.support7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.norteren.ab.ActivityEventListener;
import com.norteren.ab.AdvancedWebView;
import com.norteren.ab.R;
import com.norteren.ab.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The app's jobs, behind the lock's check. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest
{
	/** AppActivity without the lock's check, which no test may pass. */
	public static class Unlocked extends AppActivity
	{
		/**
		 * The empty body lets setup go ahead without the lock's check throwing.
		 */
		@Override
		protected void checkApp()
		{
		}

		/** Zoom starts off, as on Android; Robolectric's web views start with it on. */
		@Override
		public void setContentView(View view)
		{
			// The cast is unchecked, so any View passed here must be an AdvancedWebView.
			super.setContentView(view);
			((AdvancedWebView)view).getSettings().setBuiltInZoomControls(false);
		}
	}

	/**
	 * The page the content web view loads when the meta-data names no URL.
	 */
	private static final String INIT = "file:///android_asset/init.html";

	/** Registers Unlocked with the given meta-data, or the manifest's AppActivity's when none. */
	private ActivityController<Unlocked> build(String... metaData) throws Exception
	{
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// Copying AppActivity's manifest entry gives Unlocked the same settings; only the name is
		// changed.
		ActivityInfo info = new ActivityInfo(pm.getActivityInfo(new ComponentName(
			RuntimeEnvironment.getApplication(), AppActivity.class), PackageManager.GET_META_DATA));
		info.name = Unlocked.class.getName();
		// Any meta-data argument replaces the whole manifest Bundle, so unlisted keys are absent;
		// the arguments are key, value pairs, and an odd count throws
		// ArrayIndexOutOfBoundsException at the last key.
		if (metaData.length > 0)
			info.metaData = new Bundle();
		for (int i = 0; i < metaData.length; i += 2)
			info.metaData.putString(metaData[i], metaData[i + 1]);
		// Registering the edited info lets buildActivity resolve Unlocked as if it were in the
		// manifest.
		shadowOf(pm).addOrUpdateActivity(info);
		return Robolectric.buildActivity(Unlocked.class);
	}

	private Unlocked start(String... metaData) throws Exception
	{
		// setup runs create, start, postCreate, resume and visible, so the returned activity is
		// resumed with its views attached.
		return build(metaData).setup().get();
	}

	private static <T extends View> List<T> views(Activity activity, Class<T> type)
	{
		List<View> views = new ArrayList<>();
		Utils.findViews(activity.findViewById(android.R.id.content), type, views);
		// The unchecked cast holds because findViews adds only instances of the given type, as
		// UtilsTest shows.
		return (List<T>)views;
	}

	private static AdvancedWebView webView(Activity activity)
	{
		// Takes the first AdvancedWebView in walk order, and throws IndexOutOfBoundsException when
		// there is none.
		return views(activity, AdvancedWebView.class).get(0);
	}

	private static String lastScript(Activity activity)
	{
		// Fired events end in evaluateJavascript, so this returns the script of the latest event.
		return shadowOf(webView(activity)).getLastEvaluatedJavascript();
	}

	private static JSAppActivity js(AppActivity activity)
	{
		return (JSAppActivity)activity.getJSActivity();
	}

	/** Runs the drawer's animation until it settles, as Robolectric draws nothing. */
	private static DrawerLayout settle(Activity activity)
	{
		DrawerLayout drawer = views(activity, DrawerLayout.class).get(0);
		// One hundred rounds of 20 ms move the main looper two seconds ahead, with computeScroll
		// called each round so the drawer's scroller steps forward.
		for (int i = 0; i < 100; i++)
		{
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			drawer.computeScroll();
		}
		return drawer;
	}

	@Test
	public void withoutLayoutTheContentIsOneWebViewOnTheUrlOrInitHtml() throws Exception
	{
		// The content view holds a single child, a web view that loads INIT when no URL is given;
		// "menu" alone gives no layout.
		Unlocked activity = start("menu", "menu/main");
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertEquals(1, content.getChildCount());
		assertEquals(INIT, shadowOf((AdvancedWebView)content.getChildAt(0)).getLastLoadedUrl());
		// A URL meta-data value takes the place of INIT.
		activity = start("URL", "http://localhost/app.html");
		assertEquals("http://localhost/app.html", shadowOf(webView(activity)).getLastLoadedUrl());
	}

	@Test
	public void allowZoomAndShowTitle() throws Exception
	{
		assertTrue(webView(start("allowZoom", "yes")).getSettings().getBuiltInZoomControls());
		assertFalse(webView(start("allowZoom", "no")).getSettings().getBuiltInZoomControls());
		// showTitle "no" clears DISPLAY_SHOW_TITLE; with no meta-data the bit stays set.
		Unlocked activity = start("layout", "layout/main", "showTitle", "no");
		assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);
		assertTrue((start().getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE) != 0);
	}

	@Test
	public void resultsAndConfigurationChangesReachListeners() throws Exception
	{
		Unlocked activity = start();
		final List<String> events = new ArrayList<>();
		activity.addActivityEventListener(new ActivityEventListener()
		{
			public void onActivityPause(Activity a) {}
			public void onActivityResume(Activity a) {}
			public void onActivityDestroy(Activity a) {}
			public void onActivityResult(Activity a, int request, int result, Intent data)
			{
				events.add("result " + request + " " + result + " " + data.getAction());
			}
			public void onConfigurationChanged(Activity a, Configuration config)
			{
				events.add("config " + config.orientation);
			}
		});
		// The calls go straight to the activity's overrides, which must forward them to the added
		// listener; in the expected strings, -1 is RESULT_OK and 2 is ORIENTATION_LANDSCAPE.
		activity.onActivityResult(7, Activity.RESULT_OK, new Intent("done"));
		Configuration config = new Configuration(activity.getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		activity.onConfigurationChanged(config);
		assertEquals(List.of("result 7 -1 done", "config 2"), events);
	}

	@Test
	public void optionsMenuFiresItsItemToThePage() throws Exception
	{
		Unlocked activity = start();
		// Pending main-thread work runs first, so the toolbar's menu is in place before the item
		// is looked up.
		ShadowLooper.idleMainLooper();
		Toolbar toolbar = views(activity, Toolbar.class).get(0);
		assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_reload, 0));
		// The item's id resolves to its entry name, giving the detail {id:'action_reload'} that
		// JSActivity.onOptionsItemSelected builds.
		assertEquals("document.dispatchEvent(new CustomEvent(\"optionsItemSelected\", {detail: " +
			"{id:'action_reload'}}))", lastScript(activity));
	}

	@Test
	public void backGoesBackInThePageOrFinishes() throws Exception
	{
		Unlocked activity = start("menu", "menu/main");
		// With history, back goes back once in the page and the activity stays; without history,
		// back finishes the activity.
		shadowOf(webView(activity)).setCanGoBack(true);
		activity.onBackPressed();
		assertEquals(1, shadowOf(webView(activity)).getGoBackInvocations());
		assertFalse(activity.isFinishing());
		shadowOf(webView(activity)).setCanGoBack(false);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void newIntentReachesThePage() throws Exception
	{
		ActivityController<Unlocked> controller = build().setup();
		Intent intent = new Intent("open").putExtra("page", "about");
		// The new intent replaces getIntent, and the fired detail has no "data" key, because
		// JSONObject.put with a null value removes the key.
		controller.newIntent(intent);
		assertSame(intent, controller.get().getIntent());
		assertEquals("document.dispatchEvent(new CustomEvent(\"newIntent\", {detail: " +
			"{\"action\":\"open\",\"extras\":{\"page\":\"about\"}}}))", lastScript(controller.get()));
	}

	@Test
	public void pagePermissionRequestAndItsResult() throws Exception
	{
		Unlocked activity = start();
		// The request uses code 0, so a result with request code 0 carries the grant back to the
		// page as a map from permission to granted.
		js(activity).requestPermissions("[\"android.permission.CAMERA\"]");
		assertEquals("android.permission.CAMERA",
			shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		activity.onRequestPermissionsResult(0, new String[] {"android.permission.CAMERA"},
			new int[] {PackageManager.PERMISSION_GRANTED});
		assertTrue(lastScript(activity).contains("\"RequestPermissionsResult\", {detail: " +
			"{\"android.permission.CAMERA\":true}}"));
	}

	@Test
	public void pageReachesTheJSAppActivityAsActivity() throws Exception
	{
		Unlocked activity = start("menu", "menu/main");
		// The object that getJSActivity returns is the one bound, so page calls reach this
		// activity's JSAppActivity.
		assertSame(activity.getJSActivity(), shadowOf(webView(activity)).getJavascriptInterface("activity"));
	}

	@Test
	public void webViewsFollowPauseResumeAndDestroy() throws Exception
	{
		// create alone leaves the web view unresumed; resume and pause then reach it through the
		// registration made in its constructor.
		ActivityController<Unlocked> controller = build().create();
		AdvancedWebView webView = webView(controller.get());
		assertFalse(shadowOf(webView).wasOnResumeCalled());
		controller.start().resume();
		assertTrue(shadowOf(webView).wasOnResumeCalled());
		assertFalse(shadowOf(webView).wasOnPauseCalled());
		controller.pause();
		assertTrue(shadowOf(webView).wasOnPauseCalled());
		// A web view built after creation registers itself in its constructor, so destroy reaches
		// it too, though it was never added to the layout.
		AdvancedWebView second = new AdvancedWebView(controller.get());
		controller.stop().destroy();
		assertTrue(shadowOf(webView).wasDestroyCalled());
		assertTrue(shadowOf(second).wasDestroyCalled());
	}

	@Test
	public void layoutIsShownWithToolbarAndDrawerToggle() throws Exception
	{
		Unlocked activity = start();
		Toolbar toolbar = views(activity, Toolbar.class).get(0);
		activity.getSupportActionBar().setTitle("Shown");
		assertEquals("Shown", toolbar.getTitle());
		assertEquals(INIT, shadowOf(webView(activity)).getLastLoadedUrl());
		((View)toolbar.getNavigationIcon().getCallback()).performClick();
		assertTrue(settle(activity).isDrawerOpen(GravityCompat.START));
	}

	@Test
	public void pageOpensAndClosesTheDrawer() throws Exception
	{
		Unlocked activity = start();
		// Opening and closing from the page fire drawerOpened and drawerClosed, with empty detail,
		// once the animation settles.
		js(activity).openDrawer(GravityCompat.START);
		settle(activity);
		assertTrue(js(activity).isDrawerOpen(GravityCompat.START));
		assertTrue(lastScript(activity).contains("\"drawerOpened\", {detail: {}}"));
		js(activity).closeDrawer(GravityCompat.START);
		settle(activity);
		assertFalse(js(activity).isDrawerOpen(GravityCompat.START));
		assertTrue(lastScript(activity).contains("\"drawerClosed\", {detail: {}}"));
	}

	@Test
	public void drawerItemSelectionAndCheckedItem() throws Exception
	{
		Unlocked activity = start();
		NavigationView nav = views(activity, NavigationView.class).get(0);
		js(activity).openDrawer(GravityCompat.START);
		settle(activity);
		// No item is checked until one is selected, so the page reads null.
		assertNull(js(activity).getCheckedNavigationItem());
		// Selecting an item fires its entry name, checks the item and closes the drawer.
		nav.getMenu().performIdentifierAction(R.id.nav_home, 0);
		assertTrue(lastScript(activity).contains("\"navigationDrawerItemSelected\", {detail: {id:'nav_home'}}"));
		assertEquals(R.id.nav_home, nav.getCheckedItem().getItemId());
		assertFalse(settle(activity).isDrawerOpen(GravityCompat.START));
		assertEquals("nav_home", js(activity).getCheckedNavigationItem());
		js(activity).setCheckedNavigationItem("nav_about");
		assertEquals(R.id.nav_about, nav.getCheckedItem().getItemId());
		// An unknown entry name leaves the checked item as it was.
		js(activity).setCheckedNavigationItem("nav_unknown");
		assertEquals("nav_about", js(activity).getCheckedNavigationItem());
		assertEquals(R.id.nav_about, nav.getCheckedItem().getItemId());
		nav.getMenu().add("Extra");
		// An item added without an id has id 0, and the detail then carries its title, Extra, in
		// place of an entry name.
		nav.getMenu().performIdentifierAction(0, 0);
		assertTrue(lastScript(activity).contains("{detail: {id:'Extra'}}"));
	}

	@Test
	public void backClosesTheOpenDrawerAndKeepsTheActivity() throws Exception
	{
		Unlocked activity = start();
		js(activity).openDrawer(GravityCompat.START);
		settle(activity);
		// With the drawer open, back closes the drawer instead of finishing the activity.
		activity.onBackPressed();
		assertFalse(settle(activity).isDrawerOpen(GravityCompat.START));
		assertFalse(activity.isFinishing());
	}
}
