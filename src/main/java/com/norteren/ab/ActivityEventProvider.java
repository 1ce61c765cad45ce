package com.norteren.ab;

/**
 * An activity that tells its registered listeners of its lifecycle events.
 */
public interface ActivityEventProvider
{
	void addActivityEventListener(ActivityEventListener listener);
	void removeActivityEventListener(ActivityEventListener listener);
}
