/*
 * Hosts the app's JavaScript-driven screen, delegating most UI behaviour to a JSAppActivity
 * created in onCreate. onCreate first verifies the Application class and initialises LocalStorage.
 * It then reads the activity's manifest meta-data to choose between a bare AdvancedWebView and a
 * layout whose Toolbar and DrawerLayout are wired up. Menu, back, new-intent and permission
 * callbacks are forwarded to jsActivity. Pause, resume, destroy, result and configuration
 * callbacks fan out to listeners registered through ActivityEventProvider.
 */
package com.norteren.support7;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.norteren.ab.ActivityEventListener;
import com.norteren.ab.ActivityEventProvider;
import com.norteren.ab.AdvancedWebView;
import com.norteren.ab.JSActivityProvider;
import com.norteren.ab.LocalStorage;
import com.norteren.ab.SimpleActivity;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends AppCompatActivity
	implements JSActivityProvider, ActivityEventProvider
{
  private JSAppActivity jsActivity;
	/**
	 * A HashSet, so registering the same listener twice has no extra effect and notification order
	 * is unspecified.
	 */
	private final Set<ActivityEventListener> listeners =
		new HashSet<>();

	/**
	 * Looks up a meta-data reference with no default type, in this app's package. It returns 0
	 * when ref is null or the resource is not found, and callers treat 0 as "not configured".
	 */
	private int resolve(String ref)
	{
		return ref == null ? 0 : getResources().getIdentifier(ref, null, getPackageName());
	}

	protected void checkApp()
	{
		Application theApp = getApplication();
		// The Application class is compared by exact name, so a subclass fails the check. Its
		// static inform(Context) method is then called by reflection, with a null receiver, and
		// any failure becomes an Error.
		if (!theApp.getClass().getName().equals("com.norteren.lock.LockedApp"))
		{
			android.util.Log.i("AppActivity", "Wrong app class");
			throw new Error("Wrong app class");
		}
		try
		{
			theApp.getClass().getMethod("inform", Context.class).
				invoke(null, this);
			android.util.Log.i("AppActivity", "Checked ok");
		} catch (Throwable ex) {
			throw new Error(ex);
		}
	}

  @Override
   protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
		checkApp();
		LocalStorage.init(this);

    // Created before meta-data is read, because a configured menu id is handed to it.
    jsActivity = createJSAppActivity();
		android.util.Log.i("AppActivity", "jsActivity.class=" + jsActivity.getClass().getName());

		int layoutId = 0;
		String url = null;
		boolean allowZoom = false;
		boolean hideTitle = false;
		try
		{
			android.content.pm.ActivityInfo ai = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null)
			{
				layoutId = resolve(ai.metaData.getString("layout"));
				int menuId = resolve(ai.metaData.getString("menu"));
				if (menuId != 0) jsActivity.setMenuId(menuId);
				url = ai.metaData.getString("URL");
				allowZoom = "yes".equals(ai.metaData.getString("allowZoom"));
				hideTitle = "no".equals(ai.metaData.getString("showTitle"));
			}
		} catch (android.content.pm.PackageManager.NameNotFoundException ex) {
		}

		if (layoutId == 0)
		{
			AdvancedWebView webView = new AdvancedWebView(this);
			if (url == null) url = "file:///android_asset/init.html";
			setContentView(webView);
			webView.setStartURL(url);
		} else {
			setContentView(layoutId);

			// Searches below the content frame, so the Toolbar and DrawerLayout must be inside the
			// inflated layout.
			ViewGroup root = findViewById(android.R.id.content);
			Toolbar toolbar = (Toolbar) findViewByType(root, Toolbar.class);

			if (toolbar != null)
			{
				setSupportActionBar(toolbar);
				android.util.Log.i("AppActivity", "Found toolbar");
			} else
				android.util.Log.i("AppActivity", "Toolbar not found");

			DrawerLayout drawer = (DrawerLayout) findViewByType(root, DrawerLayout.class);

			if (drawer != null)
			{
				jsActivity.setDrawer(drawer);
				android.util.Log.i("AppActivity", "Found drawer");
			} else
				android.util.Log.i("AppActivity", "Drawer not found");

			// The drawer toggle needs both views. It is synced at once so the toolbar icon matches
			// the drawer's current state.
			if ((drawer != null) && (toolbar != null))
			{
				ActionBarDrawerToggle toggle =
					new ActionBarDrawerToggle(this, drawer, toolbar,
						0, 0);
				drawer.setDrawerListener(toggle);
				toggle.syncState();
				android.util.Log.i("AppActivity", "Toggle set up");
			}
		}

		// Runs after either branch has set the content, so WebViews found in a custom layout also
		// get zoom controls.
		if (allowZoom)
			walkViews(findViewById(android.R.id.content), new SimpleActivity.ViewHandler()
			{
				@Override
				public void onView(android.view.View view)
				{
					if (view instanceof AdvancedWebView)
						((AdvancedWebView)view).getSettings().setBuiltInZoomControls(true);
				}
			});

		// Done after setSupportActionBar, so it applies to the layout's Toolbar when one was
		// found.
		if (hideTitle)
		{
			ActionBar ab = getSupportActionBar();
			if (ab != null)
				ab.setDisplayShowTitleEnabled(false);
		}
	}

	private void walkViews(android.view.View view, SimpleActivity.ViewHandler handler)
	{
		handler.onView(view);
		if (view instanceof ViewGroup)
		{
			ViewGroup vg = (ViewGroup)view;
			int n = vg.getChildCount();
			for (int i = 0; i < n; i++)
				walkViews(vg.getChildAt(i), handler);
		}
	}

	/**
	 * Only the group's descendants are tested, not the group itself. The search is depth-first and
	 * returns the first match, and subclasses of type also match.
	 */
	private View findViewByType(ViewGroup group, Class type) {
		int n = group.getChildCount();
		for (int i = 0; i < n; i++)
		{
			View v = group.getChildAt(i);
			if (type.isAssignableFrom(v.getClass()))
				return v;
			if (v instanceof ViewGroup)
			{
				v = findViewByType((ViewGroup)v, type);
				if (v != null) return v;
			}
		}
		return null;
	}

  public boolean onCreateOptionsMenu(Menu menu) {
    return jsActivity.onCreateOptionsMenu(menu);
  }
  
  public boolean onPrepareOptionsMenu(Menu menu) {
    return jsActivity.onPrepareOptionsMenu(menu);
  }
  
   public boolean onOptionsItemSelected(MenuItem item) {
     return jsActivity.onOptionsItemSelected(item);
   }
  
  @Override 
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    jsActivity.onNewIntent(this, intent);
  }

  /**
   * Override point for subclasses that need their own JSAppActivity subtype. It is called once in
   * onCreate.
   */
  public JSAppActivity createJSAppActivity() { return new JSAppActivity(this); }

	// JSActivityProvider and ActivityEventProvider interfaces

  public Object getJSActivity() { return jsActivity; }
	
  public void addActivityEventListener(ActivityEventListener listener) {
    listeners.add(listener);
  }
  public void removeActivityEventListener(ActivityEventListener listener) {
    listeners.remove(listener);
  }
	
  protected void onPause()
  {
    super.onPause();
    for (ActivityEventListener l : listeners)
      l.onActivityPause(this);
  }

  protected void onResume()
  {
    super.onResume();
    for (ActivityEventListener l : listeners)
      l.onActivityResume(this);
  }

  protected void onDestroy()
  {
    super.onDestroy();
    // A copy is walked, so a listener may remove itself on destroy.
    for (ActivityEventListener l : new HashSet<>(listeners))
      l.onActivityDestroy(this);
  }
	
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
		android.util.Log.i("AppActivity", "onActivityResult");
    super.onActivityResult(requestCode, resultCode, data);
    for (ActivityEventListener l : listeners)
      l.onActivityResult(this, requestCode, resultCode, data);
  }

  public void onBackPressed()
  {
    // The default back behaviour runs only when jsActivity reports that it did not handle the
    // press, for example when no drawer was open.
    if(!jsActivity.onBackPressed())
      super.onBackPressed();
  }

  public void onConfigurationChanged(Configuration newConfig)
  {
		super.onConfigurationChanged(newConfig);
    for (ActivityEventListener l : listeners)
      l.onConfigurationChanged(this, newConfig);
  }
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
  	android.util.Log.i("AppActivity", "Permissions Result");
		// Builds a map from permission name to granted flag, for example
		// {"android.permission.CAMERA":true}. An entry that fails to be added is skipped without
		// stopping the loop.
		JSONObject jo = new JSONObject();
		for (int i = 0; i < permissions.length; i++)
		{
			try
			{
				jo.put(permissions[i], (grantResults[i] == PackageManager.PERMISSION_GRANTED));
			} catch (JSONException ex) {
			}
		}
		jsActivity.fireEvent("RequestPermissionsResult", jo.toString());
	}
}
