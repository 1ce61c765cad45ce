package com.norteren.ab;

import android.view.View;

public class SimpleActivity
{
	/**
	 * Called for each view of a walk over a view tree.
	 */
	public interface ViewHandler
	{
		void onView(View view);
	}
}
