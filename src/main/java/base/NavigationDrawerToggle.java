package base;

import android.app.Activity;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ellavia.R;

import com.ellavia.activities.DrawerActivity;

/**
 * The drawer toggle on the drawer screen's toolbar. The first argument is the screen that builds it.
 */
public class NavigationDrawerToggle extends ActionBarDrawerToggle {

	public NavigationDrawerToggle(DrawerActivity host, Activity activity, DrawerLayout drawerLayout, Toolbar toolbar) {
		super(activity, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
	}
}
