/*
 * Shows the ringtones for one value and sort order as a paged list with native ads mixed in,
 * loading more rows as the user nears the end. onCreateView wraps AdapterRingtones in a
 * MoPubAdAdapter and calls addList for the first page. The scroll listener calls addList again
 * when the list stops within threshold rows of the end. Each addList task advances curPage and
 * start, fetches through Utils.getMoreRingtones, appends to ringtoneList and pushes a fresh array
 * to the adapter. The isUpdate flag keeps the scroll listener from starting a second page while
 * one is loading.
 */
package teldero.notification.ringtones.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mopub.nativeads.MoPubAdAdapter;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import teldero.notification.ringtones.R;
import teldero.notification.ringtones.Utils;
import teldero.notification.ringtones.activity.RingtoneViewActivity;
import teldero.notification.ringtones.adapters.AdapterRingtones;
import teldero.notification.ringtones.struct.RingtonesStuct;

public class CategoryFragment extends Fragment
{
	/**
	 * Bundle keys for mValue and mSort. newInstance sets these directly on fields, so without
	 * saving them they are lost when the system recreates the fragment through its no-argument
	 * constructor.
	 */
	private static final String KEY_CONTENT_mValue = "mValue";
	private static final String KEY_CONTENT_mSort = "mSort";
	
	private View footer;
	private ListView listRingtone; 

	private AdapterRingtones adapterRingtones;
		
	private boolean isUpdate;
	private int start = 0;
	private int num = 10;		
	private int curPage = -1;
	/**
	 * Distance from the end of the data at which more rows are requested. For example, with 20
	 * rows loaded, stopping with positions 12 to 17 visible gives 12+6 >= 20-2, so the next page
	 * loads.
	 */
	private int threshold = 2;
	
	private MoPubAdAdapter mAdAdapter; 
	
	private List<RingtonesStuct> ringtoneList = new ArrayList<RingtonesStuct>();
	
	private String mValue; 
	private String mSort; 
	
	public static CategoryFragment newInstance(String value, String sort)
	{
		CategoryFragment f = new CategoryFragment();
		f.mValue = value;
		f.mSort = sort;
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
		{
			if (savedInstanceState.containsKey(KEY_CONTENT_mValue))
			{
				mValue = savedInstanceState.getString(KEY_CONTENT_mValue);
			}
			if (savedInstanceState.containsKey(KEY_CONTENT_mSort))
			{
				mSort = savedInstanceState.getString(KEY_CONTENT_mSort);
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT_mValue, mValue);
		outState.putString(KEY_CONTENT_mSort, mSort);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.ringtones_list_fragment, container, false);
		listRingtone = (ListView)view.findViewById(R.id.RINGTONES_LIST);
		
		listRingtone.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// Converts the list position into an index in ringtoneList: header rows are
				// subtracted first, then getOriginalPosition removes any ad slots placed before
				// the tapped row.
				position -= listRingtone.getHeaderViewsCount();
				position = mAdAdapter.getOriginalPosition(position);
				Intent i = new Intent(getActivity(), RingtoneViewActivity.class);
				// putExtra with a RingtonesStuct compiles only if it is Parcelable or
				// Serializable; the viewer reads it under the item key.
				i.putExtra("item", ringtoneList.get(position));
				startActivity(i);
			}
		});
		
		footer = getActivity().getLayoutInflater().inflate(R.layout.footer_loading, null);
		listRingtone.addFooterView(footer, null, false);
	
		listRingtone.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				int firstVis = view.getFirstVisiblePosition();
				int numVis = view.getChildCount();
				// adapt counts only ringtone rows, while firstVis and numVis count list rows
				// including ads and the footer, so the check fires a little earlier once ads are
				// shown.
				int adapt = adapterRingtones.getCount();
				
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && ((firstVis + numVis) >= (adapt - threshold)) && (!isUpdate))
				{
					// Set before addList so that another idle event during the same load cannot
					// queue a further page.
					isUpdate = true;
					addList();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}
		});
		
		// Built from a copy of ringtoneList, which is empty on first creation. On a recreated view
		// it already holds earlier pages, and the next addList continues from the current curPage.
		adapterRingtones = new AdapterRingtones(getActivity(), ringtoneList.toArray(new RingtonesStuct[ringtoneList.size()]), false);
		ViewBinder viewBinder = new ViewBinder.Builder(R.layout.admob_banner)
		    .iconImageId(R.id.AD_ICON)
		    .titleId(R.id.AD_TEXT)
		    .callToActionId(R.id.AD_BUTTON)
		    .build();
		
		final MoPubNativeAdPositioning.MoPubServerPositioning myAdPositioning = MoPubNativeAdPositioning.serverPositioning();
		MoPubNativeAdRenderer adRenderer = new MoPubNativeAdRenderer(viewBinder);
		
		// The list is given the ad wrapper, not adapterRingtones, so ads appear at server-defined
		// positions.
		// A recreated view replaces the ad adapter, so the previous one is released first.
		if (mAdAdapter != null) mAdAdapter.destroy();
		mAdAdapter = new MoPubAdAdapter(getActivity(), adapterRingtones, myAdPositioning);
		mAdAdapter.registerAdRenderer(adRenderer);
		listRingtone.setAdapter(mAdAdapter);
		
		isUpdate = false;
		addList();
		return view;
	}
	
	@Override
	public void onResume()
	{
		mAdAdapter.loadAds("YOUR_MOPUB_AD_UNIT_ID");
		super.onResume();
	}
	
	@Override
	public void onDestroy() 
	{
		// Releases the ad adapter only when the fragment itself is destroyed, not when just its
		// view is torn down.
		mAdAdapter.destroy();
		super.onDestroy();
	}
	
	
	@SuppressLint("NewApi")
	public void addList()
	{
	    AsyncTask<RingtonesStuct[], Void, RingtonesStuct[]> task = new AsyncTask<RingtonesStuct[], Void, RingtonesStuct[]>()
    	{
			@Override
    	    protected void onPreExecute() 
    	    {
				// Also set here because onCreateView calls addList directly, without going through
				// the scroll check.
				isUpdate = true;
        	 	curPage++;
        		// Trace: curPage starts at -1, so the first call gets page 0 at start 0. The
        		// request asks for 20 rows, and curPage is then bumped to 1, so later calls start
        		// at 20, 30, 40 and so on.
        		start = num * curPage;
	       	 	super.onPreExecute();
    	    }

			@Override
			protected RingtonesStuct[] doInBackground(RingtonesStuct[]... params) 
			{
				
				String loc = Locale.getDefault().getLanguage();
				// The first page loads twice as many items, so it counts as two pages
				RingtonesStuct[] rt = Utils.getMoreRingtones(start, curPage == 0 ? num * 2 : num, mValue, null, mSort, loc, getActivity());
				if (curPage == 0)
				{
					curPage++;
				}
				return rt;
			}
			
			@Override
			protected void onPostExecute(RingtonesStuct[] result) 
			{
				super.onPostExecute(result);   
				if (getActivity() != null && !getActivity().isFinishing())
				{
					// A null result means the request failed, so nothing is appended. isUpdate is
					// still cleared below, which lets a later scroll request again.
					if (result != null)
					{
						for (int i = 0; i < result.length; i++)
						{
							ringtoneList.add(result[i]);
						}
						
						if (adapterRingtones == null)
						{
							adapterRingtones = new AdapterRingtones(getActivity(), ringtoneList.toArray(new RingtonesStuct[ringtoneList.size()]), false);
							listRingtone.setAdapter(adapterRingtones);
						}
						else
						{
							// The adapter receives a new array holding the whole accumulated list
							// each time, not just the new page.
							adapterRingtones.updateList(ringtoneList.toArray(new RingtonesStuct[ringtoneList.size()]));
						}
					}
					
					if (result != null)
					{
						if (result.length == 0)
						{
							// An empty page marks the end of the data, so the loading footer is
							// removed; the scroll listener can still request further pages.
							try {listRingtone.removeFooterView(footer);} catch (Exception e){}
						}
					}
					// Cleared only inside the activity check, after the results have been merged.
					isUpdate = false;
				}
			}
	   };
	   
	   if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	   {
	  	  task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	   }
	   else
	   {
	  	   task.execute();
	   }
	}
}
