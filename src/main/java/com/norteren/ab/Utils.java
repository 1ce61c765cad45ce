/*
 * Static helpers convert between Android objects and JSON. They resolve a Context to its Activity,
 * collect views of a given class from a view tree, and map Bundles to and from org.json objects.
 * jsonToIntent builds a whole Intent from a JSON description and passes its "extras" object to
 * jsonObjectToBundle. That Bundle conversion is the only one that takes a per-key type map. Each
 * method is stateless, so they can be called in any order.
 */
package com.norteren.ab;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utils
{
	/**
	 * Unwraps the ContextWrapper chain until an Activity is reached, and returns null if the chain
	 * ends without one. For example, a wrapper around a wrapper around an Activity takes two
	 * getBaseContext steps.
	 */
	static public Activity toActivity(Context context) {
		while ((!(context instanceof Activity)) && (context instanceof ContextWrapper))
			context = ((ContextWrapper)context).getBaseContext();
		if (context instanceof Activity)
			return (Activity)context;
		else
			return null;
	}

	/**
	 * Depth-first, parent before children, and the start view itself is tested. isInstance means
	 * subclasses of viewClass also match. Matches are appended to the caller's list, which is
	 * never cleared.
	 */
	static public void findViews(View view, Class viewClass, List<View> views) {
		if (viewClass.isInstance(view))
			views.add(view);
		if (view instanceof ViewGroup)
		{
			ViewGroup vg = (ViewGroup)view;
			int n = vg.getChildCount();
			for (int i = 0; i < n; i++)
				findViews(vg.getChildAt(i), viewClass, views);
		}
	}
  
  /**
   * Copies only scalars, CharSequences, nested Bundles (recursively), String[] and int[]; values
   * of any other type, including Long, are left out. Any failure, including a failure in a nested
   * Bundle, makes the whole result null.
   */
  static public JSONObject toJSON(Bundle b) {
    JSONObject jo;
    try {
      jo = new JSONObject();
      for (String key : b.keySet())
      {
        Object value = b.get(key);
        if ((value instanceof CharSequence) || (value instanceof Integer) || (value instanceof Boolean) ||
            (value instanceof Float) || (value instanceof Double) || (value instanceof Byte) || (value instanceof Character) || (value instanceof Short))
          jo.put(key, value);
        else if (value instanceof Bundle)
          jo.put(key, toJSON((Bundle)value));
        else if (value instanceof String[]) 
        {
          String[] arr = (String[])value;
          JSONArray ja = new JSONArray();
          for (int i = 0; i < arr.length; i++)
            ja.put(i, arr[i]);
          jo.put(key, ja);
        }
        else if (value instanceof int[]) 
        {
          int[] arr = (int[])value;
          JSONArray ja = new JSONArray();
          for (int i = 0; i < arr.length; i++)
            ja.put(i, arr[i]);
          jo.put(key, ja);
        } 
      }
    } catch (Throwable t) {
      jo = null;
    }
    return jo;
  }
  
  /**
   * types maps a key to a declared type name, and only "Uri" is accepted; any other name throws
   * Error. Keys without a declared type follow the value's JSON type, and JSONObject.NULL becomes
   * a null String. Nested objects recurse without a type map, and unsupported values are logged
   * and skipped.
   */
  static public Bundle jsonObjectToBundle(JSONObject obj, JSONObject types) throws org.json.JSONException {
    Bundle b = new Bundle();
		Iterator<String> keys = obj.keys();
		while (keys.hasNext())
		{
			String key = keys.next();
      Object o = obj.get(key);
			if ((types != null) && types.has(key))
      {
        String type = types.getString(key);
        if ("Uri".equals(type))
        {
          b.putParcelable(key, Uri.parse(o.toString()));
        }
        else throw new Error("Unknown type: " + type + " for key " + key);
      }
      else
      {
        if (o == JSONObject.NULL)
          b.putString(key, null);
        else if (o instanceof String)
          b.putString(key, (String)o);
        else if (o instanceof Integer)
          b.putInt(key, (Integer)o);
        else if (o instanceof Long)
          b.putLong(key, (Long)o);
        else if (o instanceof Float)
          b.putFloat(key, (Float)o);
        else if (o instanceof Double)
          b.putDouble(key, (Double)o);
        else if (o instanceof Boolean)
          b.putBoolean(key, (Boolean)o);
        else if (o instanceof JSONArray)
        {
          // Every element is read with getString, so a JSON array always becomes a String[]. For
          // example, [1,true] gives {"1","true"}.
          JSONArray ja = (JSONArray) o;
          int n = ja.length();
          String[] arr = new String[n];
          for (int i = 0; i < n; i++)
            arr[i] = ja.getString(i);
          b.putStringArray(key, arr);
        }
        else if (o instanceof JSONObject)
        {
          b.putBundle(key, jsonObjectToBundle((JSONObject)o, null));
        } else
        {
          android.util.Log.w("jsonObjectToBundle", "Cannot convert value of type " + o.getClass().getName());
        }
      }
		}
    return b;
  }
  
  static public Bundle jsonToBundle(String json) throws org.json.JSONException {
    JSONObject obj = new JSONObject(json);
    return jsonObjectToBundle(obj, null);
  }

  /**
   * Null input gives null. Integer, Long, Boolean, Double, Float and String[] keep their JSON
   * form, and every other value is stored as its toString(). A JSONException is rethrown as an
   * unchecked Error.
   */
  static public JSONObject bundleToJSONObject(Bundle b)
	{
    if (b == null) return null;
    try
    {
			JSONObject obj = new JSONObject();
			for (String key : b.keySet())
			{
        Object o = b.get(key);
        if (o == null)
          obj.put(key, JSONObject.NULL);
        else if (o instanceof Integer)
          obj.put(key, ((Integer)o).intValue());
        else if (o instanceof Long)
          obj.put(key, ((Long)o).longValue());
        else if (o instanceof Boolean)
          obj.put(key, ((Boolean)o).booleanValue());
        else if (o instanceof Double)
          obj.put(key, ((Double)o).doubleValue());
        else if (o instanceof Float)
          obj.put(key, o);
        else if (o instanceof String[])
        {
          JSONArray ar = new JSONArray();
          for (int i = 0; i < ((String[])o).length; i++)
            ar.put(i, ((String[])o)[i]);
          obj.put(key, ar);
        }
        else
				  obj.put(key, o.toString());
			}
			return obj;
    } catch (org.json.JSONException e) {
      throw new Error(e);
    }
	}
  
  /**
   * "action" is required, and getString throws if it is missing. Every other field is optional and
   * is applied only when present.
   */
  static public Intent jsonToIntent(String json) throws org.json.JSONException {
    JSONObject obj = new JSONObject(json);
    Intent intent = new Intent(obj.getString("action"));
    JSONArray cats = obj.optJSONArray("categories");
    if (cats != null)
    {
      int n = cats.length();
      for (int i = 0; i < n; i++)
      {
        String cat = cats.getString(i);
        if (cat != null) intent.addCategory(cat);
      }
    }
    String packName = obj.optString("package", null);
    if (packName != null) intent.setPackage(packName);
    JSONObject component = obj.optJSONObject("component");
    if (component != null)
    {
      String pack = component.getString("package");
      String cls = component.getString("className");
      intent.setComponent(new ComponentName(pack, cls));
    }
    String data = obj.optString("data", null);
    String type = obj.optString("type", null);
    // Data and type are set together when both are given, because Intent.setData clears the type
    // and setType clears the data.
    if ((data != null) && (type != null))
      intent.setDataAndType(Uri.parse(data), type);
    else
    {
      if (data != null) intent.setData(Uri.parse(data));
      if (type != null) intent.setType(type);
    }
    // A value of 0 is treated as "no flags" and leaves the Intent's flags untouched.
    int flags = obj.optInt("flags", 0);
    if (flags != 0) intent.setFlags(flags);
    JSONObject extras = obj.optJSONObject("extras");
    if (extras != null)
    {
      // "extras_types" gives per-key types for the extras, for example {"photo":"Uri"}, so that
      // string value is parsed into a Uri Parcelable.
      JSONObject extrasTypes = obj.optJSONObject("extras_types");
      Bundle b = jsonObjectToBundle(extras, extrasTypes);
      intent.putExtras(b);
    }
    return intent;
  }
}
