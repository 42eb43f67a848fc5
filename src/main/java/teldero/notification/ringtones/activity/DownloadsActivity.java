/*
 * Lists the ringtones stored in the downloads content provider twenty at a time, sorted by title,
 * inside a drawer layout with a search box and MoPub banner and native ads. onCreate wires the
 * list through a MoPubAdAdapter that wraps AdapterRingtones, then calls addList. addList's
 * AsyncTask reads the next page on a worker thread and appends it to ringtoneList on the main
 * thread. The scroll listener calls addList again when scrolling stops near the end, and isUpdate
 * stops it from starting a load while one is pending. While resumed, a receiver handles broadcasts
 * that open a ringtone dialog or delete a download and drop it from the list.
 */
package teldero.notification.ringtones.activity;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.MoPubAdAdapter;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;

import java.util.ArrayList;
import java.util.List;

import teldero.notification.ringtones.R;
import teldero.notification.ringtones.adapters.AdapterRingtones;
import teldero.notification.ringtones.data.Downloads;
import teldero.notification.ringtones.dialog.RingtoneDialog;
import teldero.notification.ringtones.fragments.SlideMenuFragment;
import teldero.notification.ringtones.struct.RingtonesStuct;

public class DownloadsActivity extends ActionBarActivity {
	/**
	 * Index of the first row of the page being loaded; addList's onPreExecute resets it to the
	 * current list size before each query.
	 */
	private int start = 0;
	/**
	 * Page size: how many rows each addList call reads past start.
	 */
	private int num = 20;
    private AdapterRingtones adapterRingtones;
    private View footer;
    /**
     * True while a page load is pending; set before addList starts and cleared in onPostExecute,
     * so the scroll listener does not queue a second load.
     */
    private boolean isUpdate;
    private ListView listRingtone;
    /**
     * Every row loaded so far, in cursor order; item clicks and DELETE_RINGTONE positions index
     * into it, and the adapter gets a fresh array built from it after each change.
     */
    private List<RingtonesStuct> ringtoneList = new ArrayList<RingtonesStuct>();
    /**
     * How many rows short of the adapter's end the visible range must reach to trigger the next
     * page.
     */
    private int threshold = 2;
    private BroadcastReceiver commandReceiver;
    private MoPubView moPubView;
    private MoPubAdAdapter mAdAdapter;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle toggle;
    
    /**
     * Columns requested from the downloads provider; doInBackground reads them by position 0 to 9,
     * so reordering them changes which value fills which RingtonesStuct field, and the last two
     * are not read there.
     */
    public static final String[] PROJECTION = new String[] {
    	"ringtone_id", "title",
    	"artist", "ringtone", "icon",
    	"download_count", "rating",
    	"total_votes", "username", "category_name",
    	"my_rating", "my_comment"
    };
    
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
				setTitle(R.string.downloads);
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
		SlideMenuFragment menuFragment = SlideMenuFragment.newInstance(1, drawerLayout);
		getSupportFragmentManager().beginTransaction().add(R.id.lv_navigation_drawer, menuFragment).commit();

		listRingtone = (ListView) findViewById(R.id.RINGTONES_LIST);
		listRingtone.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The ListView position counts header views and interleaved ads; subtracting
				// headers and asking the ad adapter for the original position gives the index into
				// ringtoneList, so with one ad at position 2 a tap on position 3 opens ringtone 2.
				position = position  - listRingtone.getHeaderViewsCount();
				position = mAdAdapter.getOriginalPosition(position);
				Intent intent = new Intent(getApplicationContext(), RingtoneViewActivity.class);
				intent.putExtra("item", ringtoneList.get(position));
				startActivity(intent);
			}
		});

		footer = getLayoutInflater().inflate(R.layout.footer_loading, listRingtone, false);
		// The footer is added as not selectable and stays until a page comes back short, showing
		// that more rows may still load.
		listRingtone.addFooterView(footer, null, false);
		listRingtone.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int first = view.getFirstVisiblePosition();
				int count = view.getChildCount();
				int adapt = adapterRingtones.getCount();

				// Load the next page once scrolling stops near the end of the list
				if( scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE  && first + count >= adapt - threshold  && isUpdate == false){
					isUpdate = true;
					addList();
				}
			}
		});
		// The adapter starts with an empty array; rows arrive through updateList once the first
		// page finishes.
		adapterRingtones = new AdapterRingtones(DownloadsActivity.this, ringtoneList.toArray(new RingtonesStuct[ringtoneList.size()]),true);
		
		final ViewBinder viewBinder = new ViewBinder.Builder(R.layout.admob_banner)
			    .iconImageId(R.id.AD_ICON)
			    .titleId(R.id.AD_TEXT)
			    .callToActionId(R.id.AD_BUTTON)
			    .build();
		MoPubNativeAdRenderer adRenderer = new MoPubNativeAdRenderer(viewBinder);
		MoPubNativeAdPositioning.MoPubServerPositioning myAdPositioning = MoPubNativeAdPositioning.serverPositioning();
		// The wrapper inserts native ads at positions chosen by the server, so the ListView gets
		// this wrapper rather than the ringtone adapter.
		mAdAdapter = new MoPubAdAdapter(this, adapterRingtones, myAdPositioning);
		mAdAdapter.registerAdRenderer(adRenderer);
		listRingtone.setAdapter(mAdAdapter);
		isUpdate = false;
		moPubView = (MoPubView) findViewById(R.id.adview);
        moPubView.setAdUnitId("YOUR_MOPUB_BANNER_AD_UNIT_ID");
        moPubView.loadAd();
        // Starts the first page; onPreExecute sets start to 0 because ringtoneList is still empty.
        addList();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		IntentFilter intf = new IntentFilter("DOWNLOADACTIVITY");
		// A new receiver replaces the field on each resume, and onPause unregisters it.
		commandReceiver = new commandReceiver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From Android 13 a flag is required here; not exported means the receiver only gets
			// broadcasts sent by this app.
			registerReceiver(commandReceiver, intf, Context.RECEIVER_NOT_EXPORTED);
		} else registerReceiver(commandReceiver, intf);
		mAdAdapter.loadAds("YOUR_MOPUB_NATIVE_AD_UNIT_ID");
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Pairs with the registration in onResume, so commands are handled only while the activity
		// is in the foreground.
		unregisterReceiver(commandReceiver);
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session opens here and closes in onStop, logging one page view per visible
		// period.
		FlurryAgent.onStartSession(getApplicationContext(), "YOUR_FLURRY_API_KEY");
		FlurryAgent.onPageView();
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getApplicationContext());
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
		// invalidateOptionsMenu in the drawer callbacks reruns this, hiding the search item while
		// the drawer covers the list.
		boolean drawerOpen = drawerLayout.isDrawerOpen(Gravity.LEFT);
		menu.findItem(R.id.ACTION_SEARCH).setVisible(!drawerOpen);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes taps on the home icon to open or close the drawer.
		if (toggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncing after onCreate's state restore makes the drawer indicator match whether the
		// drawer is open.
		toggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		toggle.onConfigurationChanged(newConfig);
	}

	public class commandReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String command = intent.getStringExtra("COMMAND");
				if(command != null){
					// "itemmenu" shows a RingtoneDialog for the parcelled ringtone, with POSITION
					// defaulting to 0 when the extra is missing.
					if(command.equals("itemmenu")){
						int position = intent.getIntExtra("POSITION", 0);
						RingtonesStuct ringtone = intent.getParcelableExtra("item");
						RingtoneDialog ringtoneDialog = new RingtoneDialog(DownloadsActivity.this, ringtone, position);
						ringtoneDialog.show();
					}else if(command.equals("DELETE_RINGTONE")){
						// -1 is the missing-extra default and skips the delete; any other position
						// removes the provider row by its id, then the list entry, then pushes a
						// new array to the adapter.
						final int POSITION = intent.getIntExtra("POSITION", -1);
						if(POSITION != -1){
							// An out-of-range position throws here, before the delete, and the
							// catch below discards it, leaving list and provider unchanged.
							Uri uri = Uri.withAppendedPath(Downloads.Download.ALL_DOWNLOADS_URI, ringtoneList.get(POSITION).id+"");
							getContentResolver().delete(uri, null, null);
							ringtoneList.remove(POSITION);
							adapterRingtones.updateList(ringtoneList.toArray(new RingtonesStuct[ringtoneList.size()]));
						}
					}
				}
			} catch (Exception e) {

			}
		}
	}

	@SuppressLint("NewApi")
	private void addList(){
		AsyncTask<RingtonesStuct[], Void, RingtonesStuct[]> task = new AsyncTask<RingtonesStuct[], Void, RingtonesStuct[]>() {

			@Override
			protected void onPreExecute() {
				// Set again here because onCreate's first call does not go through the scroll
				// listener.
				isUpdate = true;
				// The next page starts after the rows already listed, so a removed row shifts it
				// back by one: 20 rows give start 20, one deleted gives start 19.
				start = ringtoneList.size();
				super.onPreExecute();
			}
			
			@Override
			protected RingtonesStuct[] doInBackground(RingtonesStuct[]... params) {
				RingtonesStuct[] data = null;
				Uri uri = Downloads.Download.ALL_DOWNLOADS_URI;
				
				// The query returns every download each time; paging happens by skipping rows in
				// the loop below, not in the query.
				Cursor cursor = getContentResolver().query(uri, PROJECTION, null, null, "title ASC");
				if(cursor != null && cursor.getCount()>0){
					cursor.moveToFirst();
					List<RingtonesStuct> res = new ArrayList<RingtonesStuct>();
					int count = 0;
					// Walk the rows up to the end of the current page, keeping only those inside it
					while (cursor.isAfterLast()==false && count < start+num) {
						// With start 20 and num 20, rows 0 to 19 are counted and skipped, rows 20
						// to 39 are kept, and the loop stops when count reaches 40.
						if(count>=start && count < start+num){
							// Numeric columns are read as strings and parsed; a value that does
							// not parse throws, and nothing in this task catches it.
							res.add(new RingtonesStuct(Long.parseLong(cursor.getString(0)), cursor.getString(1),
									cursor.getString(2), cursor.getString(3), cursor.getString(4),
									Integer.parseInt(cursor.getString(5)),Float.parseFloat(cursor.getString(6)), 
									Integer.parseInt(cursor.getString(7)), cursor.getString(8), cursor.getString(9)));
						}
						count++;
						cursor.moveToNext();
					}
					data = res.toArray(new RingtonesStuct[res.size()]);
					cursor.close();
					return data;
				}
				// A null or empty cursor yields null, which onPostExecute treats as no new rows.
				if (cursor != null) cursor.close();
				return data;
			}

			@Override
			protected void onPostExecute(RingtonesStuct[] result) {
				super.onPostExecute(result);
				// Skips touching the views once the activity is finishing, since the result may
				// arrive after it is gone.
				if(!isFinishing()){
					if(result != null){
						for(int i = 0; i< result.length; i++){
							ringtoneList.add(result[i]);
						}
						if(adapterRingtones == null){
							adapterRingtones = new AdapterRingtones(DownloadsActivity.this, ringtoneList.toArray(new RingtonesStuct[ringtoneList.size()]),true);					
							listRingtone.setAdapter(adapterRingtones);
						}else{
							adapterRingtones.updateList(ringtoneList.toArray(new RingtonesStuct[ringtoneList.size()]));
						}
					}
					// A short page means the end was reached: with start 20, a page of 15 leaves
					// 35 rows, below 40, so the footer goes; a null result leaves the size at
					// start and removes it too.
					if((result != null && result.length == 0) || (ringtoneList.size() < start + num)){
						try{listRingtone.removeFooterView(footer);}catch (Exception e) {}
					}
					isUpdate = false;
				}
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// The thread pool lets this task run alongside other AsyncTasks instead of waiting in
			// the serial queue that execute uses on Honeycomb and later.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else task.execute();
	}

}
