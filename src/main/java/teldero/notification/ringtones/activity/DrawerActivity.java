package teldero.notification.ringtones.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.flurry.android.FlurryAgent;

import teldero.notification.ringtones.R;
import teldero.notification.ringtones.fragments.SlideMenuFragment;

/**
 * The toolbar, drawer and slide menu shared by Home, Profile and Upload; the layout holds
 * toolbar, drawer_layout and lv_navigation_drawer.
 */
public abstract class DrawerActivity extends ActionBarActivity {
	protected DrawerLayout drawerLayout;
	private ActionBarDrawerToggle toggle;

	protected void setupDrawer(int menuId, final int titleRes) {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		setTitle(titleRes);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
			@Override
			public void onDrawerClosed(View drawerView) {
				setTitle(titleRes);
				supportInvalidateOptionsMenu();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				setTitle(R.string.app_name);
				supportInvalidateOptionsMenu();
			}
		};
		drawerLayout.addDrawerListener(toggle);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.lv_navigation_drawer, SlideMenuFragment.newInstance(menuId, drawerLayout)).commit();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		toggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		toggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(getApplicationContext(), "YOUR_FLURRY_API_KEY");
		FlurryAgent.onPageView();
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getApplicationContext());
	}
}
