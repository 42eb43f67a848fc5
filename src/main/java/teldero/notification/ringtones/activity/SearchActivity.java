/*
 * Shows ringtone search results for the query passed in the "search" extra, loading them page by
 * page from Utils.search in a background task and appending each page to ringtoneList. The list
 * view is fed through a MoPub ad adapter wrapping AdapterRingtones, so list positions mix ad rows
 * with ringtones and clicks are mapped back before indexing. A scroll listener starts the next
 * page when the user stops scrolling near the end, and the isUpdate flag stops it from starting a
 * load while another is in flight. Submitting a new query from the toolbar search view starts a
 * fresh SearchActivity instead of reusing this list.
 */
package teldero.notification.ringtones.activity;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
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
import java.util.Locale;

import teldero.notification.ringtones.R;
import teldero.notification.ringtones.Utils;
import teldero.notification.ringtones.adapters.AdapterRingtones;
import teldero.notification.ringtones.struct.RingtonesStuct;

public class SearchActivity extends ActionBarActivity
{
	/**
	 * Holds every result loaded so far, in load order; the adapter always receives a full array
	 * copy of it, never just the new page.
	 */
	private List<RingtonesStuct>	ringtoneList;
	private AdapterRingtones		adapterRingtones;
	/**
	 * True from the moment a page load is requested until its results are applied, so scrolling
	 * does not start a second load.
	 */
	private boolean					isUpdate;
	private Toolbar					mToolbar;
	private ListView				listRingtone;
	private String					searchValue;
	/**
	 * Paging state: start is the offset sent to the server, num the page size and curPage the last
	 * page index requested, which starts at -1 so the first increment yields page 0.
	 */
	private int						start	= 0;
	private int						num		= 10;
	private int						curPage	= -1;
	/**
	 * How many rows before the end of the list the next load is triggered.
	 */
	private int						threshold;
	private View					footer;
	private MoPubView				moPubView;
	private MoPubAdAdapter			mAdAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ringtones_list);
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ringtoneList = new ArrayList<RingtonesStuct>();
		searchValue = getIntent().getStringExtra("search");
		threshold = 2;
		// Without a query there is nothing to search, so the activity closes before any view or
		// adapter is set up.
		if (searchValue == null)
		{
			finish();
		}
		else
		{
			setTitle(this.getString(R.string.title_search) + " " + searchValue);
			listRingtone = (ListView) findViewById(R.id.RINGTONES_LIST);
			listRingtone.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int index, long id)
				{
					// List positions include header views, so the header count is subtracted,
					// and the position is mapped past ad rows before indexing ringtoneList.
					index -= listRingtone.getHeaderViewsCount();
					index = mAdAdapter.getOriginalPosition(index);
					Intent intent = new Intent(getApplicationContext(), RingtoneViewActivity.class);
					intent.putExtra("item", ringtoneList.get(index));
					startActivity(intent);
				}
			});
			footer = getLayoutInflater().inflate(R.layout.footer_loading, listRingtone, false);
			listRingtone.addFooterView(footer, null, false);
			listRingtone.setOnScrollListener(new AbsListView.OnScrollListener()
			{
				@Override
				public void onScrollStateChanged(AbsListView absListView, int scrollState)
				{
					// lastItem is one past the last visible position; e.g. first visible 15 with 6
					// children gives 21, and against an adapter count of 20, 21 + 2 >= 20 starts
					// the next page.
					final int lastItem = absListView.getFirstVisiblePosition() + absListView.getChildCount();
					final int adapt = adapterRingtones.getCount();
					// Loading only when scrolling settles avoids firing on every frame of a fling.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
					{
						if (lastItem + threshold >= adapt && !isUpdate)
						{
							isUpdate = true;
							addList();
						}
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
				{
				}
			});
			// The adapter starts empty; the first addList call below fills it.
			adapterRingtones = new AdapterRingtones(this, ringtoneList.toArray(new RingtonesStuct[ringtoneList.size()]), false);
			
			// Set up a native ad template.
			final ViewBinder viewBinder = new ViewBinder.Builder(R.layout.admob_banner).iconImageId(R.id.AD_ICON).titleId(R.id.AD_TEXT).callToActionId(R.id.AD_BUTTON).build();

			// Set up server side ad placement.
			final MoPubNativeAdPositioning.MoPubServerPositioning myAdPositioning = MoPubNativeAdPositioning.serverPositioning();

			// Create/bind your ad renderer.
			final MoPubNativeAdRenderer adRenderer = new MoPubNativeAdRenderer(viewBinder);
			
			// Set up the ad adapter with original adapter and positioning logic.
			mAdAdapter = new MoPubAdAdapter(this, adapterRingtones, myAdPositioning);
			mAdAdapter.registerAdRenderer(adRenderer);
			
			// Set the ListView adapter.
			listRingtone.setAdapter(mAdAdapter);
			// Cleared here and set again by onPreExecute, so the initial load below also blocks
			// scroll-triggered loads.
			isUpdate = false;
			
			// Banner ad view from the layout
            moPubView = (MoPubView)findViewById(R.id.adview);
            moPubView.setAdUnitId("YOUR_MOPUB_BANNER_AD_UNIT_ID");
            moPubView.loadAd();
			
			addList();
		}
	}
	
	/**
	 * Native ads are requested on every resume, using the mAdAdapter created in onCreate.
	 */
	@Override
    protected void onResume() {
        // Load the native ads for the list.
        mAdAdapter.loadAds("YOUR_MOPUB_NATIVE_AD_UNIT_ID");
        super.onResume();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.home, menu);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.ACTION_SEARCH));
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(false);
		SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener()
		{
			@Override
			public boolean onQueryTextChange(String newText)
			{
				// Typing alone does nothing; results change only on submit.
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query)
			{
				Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
				intent.putExtra("search", query);
				// NEW_TASK is required because the intent is started from the application context,
				// not from this activity.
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
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// The toolbar up arrow just closes the results.
			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@SuppressLint("NewApi")
	public void addList()
	{
		AsyncTask<RingtonesStuct[], Void, RingtonesStuct[]> asyncTask = new AsyncTask<RingtonesStuct[], Void, RingtonesStuct[]>()
		{
			@Override
			protected void onPreExecute()
			{
				isUpdate = true;
				// Worked paging with num 10: the first call moves curPage from -1 to 0 with start
				// 0, doInBackground fetches 20 rows and bumps curPage to 1; the next call moves it
				// to 2, so start is 20 and 10 rows are fetched, and later pages follow in steps of
				// 10.
				curPage++;
				start = num * curPage;
				super.onPreExecute();
			}

			@Override
			protected RingtonesStuct[] doInBackground(RingtonesStuct[]... params)
			{
				String loc = Locale.getDefault().getLanguage();
				RingtonesStuct[] data = Utils.search(start, (curPage == 0) ? num * 2 : num, searchValue, loc, getApplicationContext());
				if (curPage == 0) curPage++;
				return data;
			}

			@Override
			protected void onPostExecute(RingtonesStuct[] result)
			{
				super.onPostExecute(result);
				// Results arriving after the activity started closing are dropped, so no views of
				// a closing window are touched.
				if (!isFinishing())
				{
					if (result != null)
					{
						for (int i = 0; i < result.length; i++)
						{
							ringtoneList.add(result[i]);
						}

						if (adapterRingtones == null)
						{
							adapterRingtones = new AdapterRingtones(SearchActivity.this, ringtoneList.toArray(new RingtonesStuct[ringtoneList.size()]), false);
							listRingtone.setAdapter(adapterRingtones);
						}
						else
						{
							adapterRingtones.updateList(ringtoneList.toArray(new RingtonesStuct[ringtoneList.size()]));
						}
					}
					// Read as (empty result) or (fewer rows than start + num); either way no
					// further page is expected, so the loading footer is removed, and any
					// exception from removing it again is swallowed.
					if (result != null && result.length == 0 || ringtoneList.size() < start + num)
					{
						try
						{
							listRingtone.removeFooterView(footer);
						}
						catch (Exception e)
						{
						}
					}
					// Reset even after a null result, which adds nothing, so a later scroll can
					// request another page.
					isUpdate = false;
				}
			}
		};
		// From Honeycomb on, execute() runs tasks one at a time, so the thread pool is named
		// explicitly to let this load run alongside other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else
		{
			asyncTask.execute();
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// The analytics session spans onStart to onStop, covering only the visible period.
		FlurryAgent.onStartSession(getApplicationContext(), "YOUR_FLURRY_API_KEY");
		FlurryAgent.onPageView();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		// Destroy the MoPubView.
		if (moPubView != null) {
			moPubView.destroy();
		}
		// Both ad objects are released here; either may be null if onCreate finished early for a
		// missing query.
		if (mAdAdapter != null) {
			mAdAdapter.destroy();
		}
		super.onDestroy();
	}
}
