/*
 * Ties a WebView to its hosting activity when it is built: JavaScript is on, links open in the
 * view, the JSActivity is bound when the activity provides one, and the view registers for events
 * when the activity sends them. A startURL layout attribute is loaded at once.
 */
package com.norteren.ab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView that runs JavaScript, opens pages inside itself, gives pages the activity's
 * JSActivity as "activity" and follows the activity's pause, resume and destroy.
 */
public class AdvancedWebView extends WebView implements ActivityEventListener
{
	public AdvancedWebView(Context context)
	{
		this(context, null);
	}

	public AdvancedWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient());
		// Utils.toActivity unwraps context wrappers and gives null for an application context, as
		// UtilsTest shows; null fails both instanceof checks, so the view then runs unbound and
		// unregistered.
		Activity activity = Utils.toActivity(context);
		if (activity instanceof JSActivityProvider)
			addJavascriptInterface(((JSActivityProvider)activity).getJSActivity(), "activity");
		if (activity instanceof ActivityEventProvider)
			((ActivityEventProvider)activity).addActivityEventListener(this);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AdvancedWebView);
		String url = a.getString(R.styleable.AdvancedWebView_startURL);
		// The typed array is recycled once the attribute is read; when startURL is absent, nothing
		// is loaded here.
		a.recycle();
		if (url != null) setStartURL(url);
	}

	public void setStartURL(String url)
	{
		loadUrl(url);
	}

	public void onActivityPause(Activity activity)
	{
		onPause();
	}

	public void onActivityResume(Activity activity)
	{
		onResume();
	}

	public void onActivityDestroy(Activity activity)
	{
		// The provider cast holds because this view registers only with activities that are
		// ActivityEventProviders.
		destroy();
		((ActivityEventProvider)activity).removeActivityEventListener(this);
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
	}

	public void onConfigurationChanged(Activity activity, Configuration newConfig)
	{
	}
}
