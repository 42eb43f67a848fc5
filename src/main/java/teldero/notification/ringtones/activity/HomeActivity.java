package teldero.notification.ringtones.activity;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.mopub.mobileads.MoPubView;

import java.util.Locale;

import teldero.notification.ringtones.R;
import teldero.notification.ringtones.Utils;
import teldero.notification.ringtones.dialog.NewAppDialog;
import teldero.notification.ringtones.fragments.CategoriesFragment;
import teldero.notification.ringtones.fragments.HomeRingtoneFragment;
import teldero.notification.ringtones.fragments.SlideMenuFragment;
import teldero.notification.ringtones.struct.VersionStruct;

/**
 * Pages of the server's ringtone lists (top, newest) and its categories. Checks in the background
 * for an update of this app and for a new app, and shows each notice with NewAppDialog.
 */
public class HomeActivity extends DrawerActivity {
	private MoPubView moPubView;
	private String updateUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		setupDrawer(SlideMenuFragment.ID_HOME, R.string.home);

		final String base = getString(R.string.url_base) + getString(R.string.urlTag);
		final String[] lists = { base + getString(R.string.urlTop), base + getString(R.string.urlNew) };
		final int[] titles = { R.string.top, R.string.newest, R.string.categories };
		ViewPager pager = (ViewPager) findViewById(R.id.HOME_PAGER);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return position < lists.length ? HomeRingtoneFragment.newInstance(lists[position]) : CategoriesFragment.newInstance();
			}

			@Override
			public int getCount() {
				return titles.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return getString(titles[position]);
			}
		});

		moPubView = (MoPubView) findViewById(R.id.adview);
		moPubView.setAdUnitId("YOUR_MOPUB_BANNER_AD_UNIT_ID");
		moPubView.loadAd();
		checkNotices();
	}

	@Override
	protected void onDestroy() {
		moPubView.destroy();
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	private void checkNotices() {
		new AsyncTask<Void, Void, VersionStruct>() {
			@Override
			protected VersionStruct doInBackground(Void... params) {
				String loc = Locale.getDefault().getLanguage();
				updateUrl = Utils.isAppUpdate(loc, getApplicationContext());
				return Utils.isNewApp(loc, getApplicationContext());
			}

			@Override
			protected void onPostExecute(VersionStruct newApp) {
				if (isFinishing())
					return;
				if (newApp != null)
					showNotice(newApp.title, newApp.message, newApp.yesButton, newApp.noButton, newApp.marketUrl);
				if (updateUrl != null)
					showNotice(getString(R.string.update_title), getString(R.string.update_message),
							getString(R.string.update_yes), getString(R.string.update_no), updateUrl);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * NewAppDialog sets its texts when shown; its buttons get their listeners here.
	 */
	private void showNotice(String title, String message, String ok, String cancel, final String marketUrl) {
		final NewAppDialog dialog = new NewAppDialog(this, title, message, ok, cancel);
		dialog.show();
		dialog.findViewById(R.id.DIALOG_NEWAPP_OK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.DIALOG_NEWAPP_CANCEL).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home, menu);
		final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.ACTION_SEARCH));
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(false);
		searchView.setSubmitButtonEnabled(true);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			public boolean onQueryTextChange(String newText) {
				return true;
			}

			public boolean onQueryTextSubmit(String query) {
				Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
				intent.putExtra("search", query);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;
			}
		});
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.ACTION_SEARCH).setVisible(!drawerLayout.isDrawerOpen(Gravity.LEFT));
		return super.onPrepareOptionsMenu(menu);
	}
}
