package com.norteren.support7;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.norteren.ab.JSActivity;

/**
 * Adds navigation drawer support and fires drawerOpened, drawerClosed and
 * navigationDrawerItemSelected events.
 */
public class JSAppActivity extends JSActivity
	implements NavigationView.OnNavigationItemSelectedListener,
						 DrawerLayout.DrawerListener
{
	private DrawerLayout drawer;
	private NavigationView navView;
	private Activity activity;
  
  /**
   * Constructor of JSAppActivity class.
   * @param activity instance of Activity
   */
  public JSAppActivity(Activity activity) { super(activity); this.activity = activity; }

  /**
   * Searches the specified view and its children for a view of the specified class,
   * using a recursive search (depth-first). 
   * @param view view to be searched.
   * @param cls class of the view to be found.
   * @return View|null found view.
   */
  private View findViewByClass(View view, Class cls) {
    // Matches the exact class only; unlike findViewByType in AppActivity, subclasses of cls are
    // not found.
    if (view.getClass() == cls) return view;
    if (view instanceof ViewGroup) {
      ViewGroup vg = (ViewGroup)view;
      int n = vg.getChildCount();
      for (int i = 0; i < n; i++) {
        View v = findViewByClass(vg.getChildAt(i), cls);
        if (v != null) return v;
      }
    }
    return null;  
  }

	/**
	 * Sets the drawer associated with this activity.
	 */ 
	public void setDrawer(DrawerLayout drawer)
	{
  	android.util.Log.i("JSAppActivity", "setDrawer called");
		this.drawer = drawer;
		if (drawer != null)
		{
  		android.util.Log.i("JSAppActivity", "drawer is not null");
			drawer.addDrawerListener(this);
			// Child 0 is taken to be the main content and child 1 the drawer, so only child 1 is
			// searched for a NavigationView.
			if (drawer.getChildCount() >= 2)
			{
      	android.util.Log.i("JSAppActivity", "drawer children sufficient");
				View view = findViewByClass(drawer.getChildAt(1), NavigationView.class);
				if (view != null)
				{
        	android.util.Log.i("JSAppActivity", "NavigationView detected");
					navView = (NavigationView)view;
					navView.setNavigationItemSelectedListener(this);
				} else
        	android.util.Log.i("JSAppActivity", "Not a NavigationView");
			}
		}
	}
  
  /**
   * Returns true if drawer, if any, is open.
   * @return whether drawer is open
   */
  @JavascriptInterface
  public boolean isDrawerOpen(int gravity) {
		// False when no drawer has been set.
		return (drawer != null) && (drawer.isDrawerOpen(gravity));
  }
  
  /**
   * Closes drawer, if any, programmatically.
   */
  @JavascriptInterface
  public void closeDrawer(final int gravity) { 
		// JavascriptInterface calls arrive off the UI thread, so the drawer change is posted, and
		// the null check runs when the post executes.
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (drawer != null)
					drawer.closeDrawer(gravity);
			}
		});
  }
  
  /**
   * Opens drawer, if any, programmatically.
   */
  @JavascriptInterface
  public void openDrawer(final int gravity) { 
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (drawer != null)
					drawer.openDrawer(gravity);
			}
		});
  }

	/**
	 * This method is called when a drawer's position changes and slides.
	 * @param drawerView drawerView
	 * @param slideOffset offset
	 */
	public void onDrawerSlide(View drawerView, float slideOffset)
	{
	}

	/**
	 * This method is called when a drawer is opened.
	 * @param drawerView drawerView
	 */
	public void onDrawerOpened(View drawerView)
	{
		hideKeyboard();
		fireEvent("drawerOpened", "{}");
	}

	/**
	 * This method is called when a drawer is closed.
	 * @param drawerView drawerView
	 */
	public void onDrawerClosed(View drawerView)
	{
		fireEvent("drawerClosed", "{}");
	}

	/**
	 * This method is called when drawer's state changes.
	 * @param newState newState
	 */
	public void onDrawerStateChanged(int newState)
	{
	}

	/**
	 * This method is called when activity receives a BACK event. It closes opened drawer, if there is such.
	 * @return true if a drawer was closed, otherwise the inherited result
	 */
	@Override
	public boolean onBackPressed()
	{
		// closeDrawer only posts the close, so true is returned and back is consumed before the
		// drawer has actually closed.
		boolean ok = isDrawerOpen(GravityCompat.START);
		if (ok)
			closeDrawer(GravityCompat.START);
		else 
			ok = super.onBackPressed();
		return ok;
	}
  
	private String checkedNavItem;
  /**
   * This method is called when an item in a NavigationView is selected.
   * It fires an event with the selected item's id in JSON like `{id:'<item's id>'}`.
   * @param item menu item
   */
	public boolean onNavigationItemSelected(MenuItem item) {
		android.util.Log.i("JSAppActivity", "NavigationItemSelected");
		
    int id = item.getItemId();
    
    // Keeps the entry name after '/': "com.example:id/nav_home" gives "nav_home". The title is
    // used when the id has no resource name.
    String itemName;
    try {
      itemName = activity.getResources().getResourceName(id);
    } catch (android.content.res.Resources.NotFoundException e) {
      itemName = null;
    }
    if (itemName == null)
      itemName = item.getTitle().toString();
    else
      itemName = itemName.substring(itemName.indexOf('/') + 1);
    
    // Example payload: {id:'nav_home'}.
    fireEvent("navigationDrawerItemSelected", "{id:'" + itemName + "'}");

		// Highlight the selected item, then close the drawer

		navView.setCheckedItem(id);
    checkedNavItem = itemName;

		drawer.closeDrawer(GravityCompat.START);
    return true;
	}

	/**
	 * Sets the selected navigation item programmatically.
	 * @param name resource name of the item to be selected
	 */
  @JavascriptInterface
  public void setCheckedNavigationItem(final String name) { 
		if (navView != null)
		{
			// getIdentifier returns 0 for an unknown name, and then nothing changes.
			// checkedNavItem is updated only once the post runs on the UI thread.
			final int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
			if (id > 0)
				activity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						navView.setCheckedItem(id);
						checkedNavItem = name;
					}
				});
		}
	}

	/**
	 * Gets the selected navigation item name.
	 * @return name of the selected item
	 */
  @JavascriptInterface
  public String getCheckedNavigationItem() { 
		// null until an item is selected or set.
		return checkedNavItem;
	}
}
