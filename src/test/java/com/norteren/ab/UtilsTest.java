/*
 * Checks the Utils conversions between Bundles, JSON and Intents, and its context and view-tree
 * helpers, under Robolectric so that real Bundle, Intent and View classes run. Each test builds
 * small inputs and asserts the exact keys, types and order that come back.
 */
package com.norteren.ab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest
{
	@Test
	public void bundleToJsonKeepsKnownTypes() throws Exception
	{
		Bundle inner = new Bundle();
		inner.putInt("n", 1);
		Bundle b = new Bundle();
		b.putString("s", "text");
		b.putBundle("inner", inner);
		b.putStringArray("names", new String[] {"a", "b"});
		b.putIntArray("numbers", new int[] {3, 4});
		b.putLong("long", 5L);
		b.putParcelable("uri", Uri.parse("http://localhost/"));
		// toJSON keeps only four of the six keys (s, inner, names and numbers); the long and the
		// Uri are left out, so the length is 4.
		JSONObject jo = Utils.toJSON(b);
		assertEquals(4, jo.length());
		assertEquals("text", jo.getString("s"));
		assertEquals(1, jo.getJSONObject("inner").getInt("n"));
		assertEquals("[\"a\",\"b\"]", jo.getJSONArray("names").toString());
		assertEquals("[3,4]", jo.getJSONArray("numbers").toString());
		b.remove("inner");
		b.remove("numbers");
		b.putString("none", null);
		// bundleToJSONObject keeps more types: s, names, long, uri and the null string give five
		// keys, with the long kept as a Long, the Uri as its string and the null as JSON null.
		jo = Utils.bundleToJSONObject(b);
		assertEquals(5, jo.length());
		assertEquals(5L, jo.get("long"));
		assertTrue(jo.isNull("none"));
		assertEquals("[\"a\",\"b\"]", jo.getJSONArray("names").toString());
		assertEquals("http://localhost/", jo.get("uri"));
		// A null Bundle yields null rather than an empty object.
		assertNull(Utils.bundleToJSONObject(null));
	}

	@Test
	public void jsonToBundleMapsValueTypesAndTypeHints() throws Exception
	{
		// Each JSON value type maps to a Bundle type: string, int, double and boolean as
		// themselves, null as a present key, an array as a String array of its items' texts, and
		// an object as a nested Bundle.
		Bundle b = Utils.jsonToBundle("{\"s\":\"x\",\"i\":1,\"d\":1.5,\"t\":true,\"n\":null,"
			+ "\"a\":[1,true],\"o\":{\"k\":\"v\"}}");
		assertEquals("x", b.getString("s"));
		assertEquals(1, b.getInt("i"));
		assertEquals(1.5, b.getDouble("d"), 0);
		assertTrue(b.getBoolean("t"));
		assertTrue(b.containsKey("n"));
		assertArrayEquals(new String[] {"1", "true"}, b.getStringArray("a"));
		assertEquals("v", b.getBundle("o").getString("k"));
		JSONObject obj = new JSONObject("{\"u\":\"http://localhost/\"}");
		// The second JSONObject gives type hints by key; "Uri" turns the string into a parsed Uri
		// parcelable.
		assertEquals(Uri.parse("http://localhost/"),
			Utils.jsonObjectToBundle(obj, new JSONObject("{\"u\":\"Uri\"}")).getParcelable("u"));
		// A hint naming an unhandled type throws an Error, not a JSONException.
		assertThrows(Error.class, () -> Utils.jsonObjectToBundle(obj, new JSONObject("{\"u\":\"Date\"}")));
	}

	@Test
	public void jsonToIntent() throws Exception
	{
		Intent intent = Utils.jsonToIntent("{\"action\":\"android.intent.action.VIEW\","
			+ "\"categories\":[\"android.intent.category.BROWSABLE\"],"
			+ "\"component\":{\"package\":\"com.norteren.ab\",\"className\":\"com.norteren.ab.Main\"},"
			+ "\"data\":\"http://localhost/a.pdf\",\"type\":\"application/pdf\",\"flags\":268435456,"
			+ "\"extras\":{\"page\":\"2\",\"from\":\"http://localhost/\"},\"extras_types\":{\"from\":\"Uri\"}}");
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertEquals("com.norteren.ab.Main", intent.getComponent().getClassName());
		assertEquals(Uri.parse("http://localhost/a.pdf"), intent.getData());
		assertEquals("application/pdf", intent.getType());
		// flags is given as a plain number, and the assertion requires it to equal
		// FLAG_ACTIVITY_NEW_TASK exactly, with no other bits set.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
		assertEquals("2", intent.getStringExtra("page"));
		// extras_types works as in jsonObjectToBundle: "from" becomes a Uri, while "page" stays a
		// String.
		assertEquals(Uri.parse("http://localhost/"), intent.getParcelableExtra("from"));
		// An empty object throws JSONException rather than giving an empty Intent.
		assertThrows(org.json.JSONException.class, () -> Utils.jsonToIntent("{}"));
	}

	@Test
	public void toActivityAndFindViews()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		assertSame(activity, Utils.toActivity(new ContextWrapper(new ContextWrapper(activity))));
		assertNull(Utils.toActivity(RuntimeEnvironment.getApplication()));
		LinearLayout root = new LinearLayout(activity);
		FrameLayout frame = new FrameLayout(activity);
		TextView first = new TextView(activity);
		TextView second = new TextView(activity);
		root.addView(frame);
		frame.addView(first);
		root.addView(second);
		List<View> views = new ArrayList<>();
		Utils.findViews(root, TextView.class, views);
		assertEquals(List.of(first, second), views);
		Utils.findViews(root, View.class, views);
		// findViews appends without clearing, puts each parent before its children, and matches by
		// type, so View.class adds all four views after the two already found.
		assertEquals(List.of(first, second, root, frame, first, second), views);
	}
}
