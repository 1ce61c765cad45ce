package com.norteren.ab;

import android.content.Context;

/**
 * The app's local store: its private SharedPreferences file "LocalStorage".
 */
public class LocalStorage
{
	/**
	 * Opens the store, so that it is loaded before any view reads it.
	 */
	static public void init(Context context)
	{
		context.getApplicationContext().getSharedPreferences("LocalStorage", Context.MODE_PRIVATE);
	}
}
