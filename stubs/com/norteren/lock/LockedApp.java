// Stand-in for the lock module, which is not here: an Application whose check never grants.
package com.norteren.lock;

import android.app.Application;
import android.content.Context;

public class LockedApp extends Application
{
	/**
	 * The lock's check, which this stand-in always refuses.
	 */
	public static void inform(Context context)
	{
		throw new SecurityException("The lock is not here: the app is not unlocked");
	}
}
