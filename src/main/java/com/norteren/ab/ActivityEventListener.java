/*
 * Callbacks for an activity's pause, resume, destroy, activity results and configuration changes;
 * each passes the activity that raised it, so a listener can act on that activity or unregister
 * from it.
 */
package com.norteren.ab;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * Receives the lifecycle events of an ActivityEventProvider.
 */
public interface ActivityEventListener
{
	void onActivityPause(Activity activity);
	void onActivityResume(Activity activity);
	void onActivityDestroy(Activity activity);
	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
	void onConfigurationChanged(Activity activity, Configuration newConfig);
}
