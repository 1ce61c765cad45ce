package com.norteren.ab;

/**
 * An activity that holds a JSActivity, the object that pages reach as their "activity".
 */
public interface JSActivityProvider
{
	Object getJSActivity();
}
