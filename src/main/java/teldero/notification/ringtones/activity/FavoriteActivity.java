/*
 * Shows the ringtones kept in the favorites database in one unpaged list, with a navigation
 * drawer, a search box that hands queries to SearchActivity, and MoPub banner and native ads.
 * onCreate builds the views and wraps AdapterRingtones in a MoPubAdAdapter. onResume reloads the
 * whole favorites array from DataBaseFavorite and pushes it into the adapter. Item clicks map the
 * tapped position back to that array and open RingtoneViewActivity with the chosen item.
 */
package teldero.notification.ringtones.activity;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.MoPubAdAdapter;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;

import teldero.notification.ringtones.DataBaseFavorite;
import teldero.notification.ringtones.R;
import teldero.notification.ringtones.adapters.AdapterRingtones;
import teldero.notification.ringtones.fragments.SlideMenuFragment;
import teldero.notification.ringtones.struct.RingtonesStuct;

public class FavoriteActivity extends ActionBarActivity {
	/**
	 * Replaced by a fresh array on every resume; the adapter and the click handler both read this
	 * same array.
	 */
	private RingtonesStuct[] ringtoneList;
	private AdapterRingtones adapterRingtones;
	private ListView listRingtone;
	private MoPubView moPubView;
	private MoPubAdAdapter mAdAdapter;
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle toggle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ringtones_list_slide);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close){
			@SuppressLint("NewApi")
			@Override
			public void onDrawerClosed(View drawerView) {
				setTitle(R.string.favorites);
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) invalidateOptionsMenu();
			}

			@SuppressLint("NewApi")
			@Override
			public void onDrawerOpened(View drawerView) {
				setTitle(R.string.app_name);
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) invalidateOptionsMenu();
			}
		};
		toggle.setDrawerIndicatorEnabled(true);
		drawerLayout.setDrawerListener(toggle);
		SlideMenuFragment menuFragment = SlideMenuFragment.newInstance(2, drawerLayout);
		getSupportFragmentManager().beginTransaction().add(R.id.lv_navigation_drawer, menuFragment).commit();

		listRingtone = (ListView) findViewById(R.id.RINGTONES_LIST);
		listRingtone.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Headers and inserted ads are taken out of the position before indexing
				// ringtoneList, so the index matches the array the adapter shows.
				position = position  - listRingtone.getHeaderViewsCount();
				position = mAdAdapter.getOriginalPosition(position);
				Intent intent = new Intent(getApplicationContext(), RingtoneViewActivity.class);
				intent.putExtra("item", ringtoneList[position]);
				startActivity(intent);
			}
		});
		final ViewBinder viewBinder = new ViewBinder.Builder(R.layout.admob_banner)
			    .iconImageId(R.id.AD_ICON)
			    .titleId(R.id.AD_TEXT)
			    .callToActionId(R.id.AD_BUTTON)
			    .build();
		// ringtoneList is still unset at this point; the rows reach the adapter through updateList
		// in onResume, which runs before the list is first shown.
		adapterRingtones = new AdapterRingtones(FavoriteActivity.this, ringtoneList, false);
		MoPubNativeAdPositioning.MoPubServerPositioning myAdPositioning = MoPubNativeAdPositioning.serverPositioning();
		MoPubNativeAdRenderer adRenderer = new MoPubNativeAdRenderer(viewBinder); 
		// The ListView gets the ad wrapper, which places native ads where the server's positioning
		// says.
		mAdAdapter = new MoPubAdAdapter(this, adapterRingtones,myAdPositioning);
		mAdAdapter.registerAdRenderer(adRenderer);
		listRingtone.setAdapter(mAdAdapter);
		moPubView = (MoPubView) findViewById(R.id.adview);
		 moPubView.setAdUnitId("YOUR_MOPUB_BANNER_AD_UNIT_ID");
	     moPubView.loadAd();
	}

	@Override
	protected void onResume() {
		// Reading the table on every resume means favorites added or removed while another screen
		// was in front show up on return; the query runs on the main thread.
		DataBaseFavorite baseFavorite = new DataBaseFavorite(getApplicationContext());
		ringtoneList = baseFavorite.SELECT_favorites();
		adapterRingtones.updateList(ringtoneList);
		// Native ads are requested again on each resume.
		mAdAdapter.loadAds("YOUR_MOPUB_NATIVE_AD_UNIT_ID");
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Releases the banner and the native ad adapter created in onCreate.
		moPubView.destroy();
		mAdAdapter.destroy();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home, menu);
		final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView =  (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.ACTION_SEARCH));
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(false);
		searchView.setSubmitButtonEnabled(true);
		SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
			// Returning true marks typing as handled, so no default action runs per keystroke.
			public boolean onQueryTextChange(String newText) {
				return true;
			}
			// Opens SearchActivity with the query in the "search" extra; CLEAR_TOP closes
			// activities above an existing SearchActivity in the task instead of stacking another.
			public boolean onQueryTextSubmit(String query) {
				Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
				intent.putExtra("search", query);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;
			}
		};
		searchView.setOnQueryTextListener(queryTextListener);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The drawer callbacks call invalidateOptionsMenu, which reruns this and hides search
		// while the drawer is open.
		boolean drawerOpen = drawerLayout.isDrawerOpen(Gravity.LEFT);
		menu.findItem(R.id.ACTION_SEARCH).setVisible(!drawerOpen);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Taps on the home icon open or close the drawer through the toggle.
		if (toggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Matches the drawer indicator to the drawer's restored open or closed state.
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
		// The analytics session spans onStart to onStop, logging one page view per visible period.
		FlurryAgent.onStartSession(getApplicationContext(), "YOUR_FLURRY_API_KEY");
		FlurryAgent.onPageView();
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getApplicationContext());
	}

}
