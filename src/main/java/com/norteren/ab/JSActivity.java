package com.norteren.ab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The object that pages reach as "activity". It fires events to the pages of the activity's
 * AdvancedWebViews as DOM CustomEvents on their document, with the data as detail.
 */
public class JSActivity
{
	private final Activity activity;
	private int menuId;

	public JSActivity(Activity activity)
	{
		this.activity = activity;
	}

	/**
	 * Sets the menu resource shown as the options menu; 0 shows none.
	 */
	public void setMenuId(int menuId)
	{
		this.menuId = menuId;
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		if (menuId != 0)
			activity.getMenuInflater().inflate(menuId, menu);
		return onPrepareOptionsMenu(menu);
	}

	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return menuId != 0;
	}

	/**
	 * Fires optionsItemSelected with the entry name of the item's id, e.g. {id:'action_reload'}.
	 */
	public boolean onOptionsItemSelected(MenuItem item)
	{
		String itemName = activity.getResources().getResourceEntryName(item.getItemId());
		fireEvent("optionsItemSelected", "{id:'" + itemName + "'}");
		return true;
	}

	/** The AdvancedWebViews under the activity's content view. */
	private List<View> webViews()
	{
		List<View> views = new ArrayList<>();
		Utils.findViews(activity.findViewById(android.R.id.content), AdvancedWebView.class, views);
		return views;
	}

	/**
	 * Dispatches the event name to every page; data is set in as a JavaScript literal, e.g. a
	 * JSON text.
	 */
	public void fireEvent(String name, String data)
	{
		final String script = "document.dispatchEvent(new CustomEvent(" + JSONObject.quote(name) +
			", {detail: " + data + "}))";
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				for (View view : webViews())
					((AdvancedWebView)view).evaluateJavascript(script, null);
			}
		});
	}

	/**
	 * The activity takes the intent, and newIntent is fired with its action, data and extras.
	 */
	public void onNewIntent(Activity activity, Intent intent)
	{
		activity.setIntent(intent);
		JSONObject jo = new JSONObject();
		try
		{
			jo.put("action", intent.getAction());
			jo.put("data", intent.getDataString());
			jo.put("extras", Utils.bundleToJSONObject(intent.getExtras()));
		} catch (JSONException ex) {
		}
		fireEvent("newIntent", jo.toString());
	}

	public void hideKeyboard()
	{
		View view = activity.getCurrentFocus();
		if (view != null)
			((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE)).
				hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Goes back in the first page that can go back.
	 * @return true if a page went back
	 */
	public boolean onBackPressed()
	{
		for (View view : webViews())
		{
			AdvancedWebView webView = (AdvancedWebView)view;
			if (webView.canGoBack())
			{
				webView.goBack();
				return true;
			}
		}
		return false;
	}

	/**
	 * Asks the activity for the permissions named in a JSON array; the result comes back to the
	 * page as RequestPermissionsResult.
	 */
	@JavascriptInterface
	public void requestPermissions(String json) throws JSONException
	{
		JSONArray ja = new JSONArray(json);
		String[] permissions = new String[ja.length()];
		for (int i = 0; i < permissions.length; i++)
			permissions[i] = ja.getString(i);
		ActivityCompat.requestPermissions(activity, permissions, 0);
	}
}
