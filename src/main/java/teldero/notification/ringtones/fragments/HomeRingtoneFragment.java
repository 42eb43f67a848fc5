/*
 * Fetches one ready-made ringtone list from the URL given to newInstance and shows it with native
 * ads mixed in, opening RingtoneViewActivity for a tapped ringtone. onCreateView wraps
 * AdapterRingtones in a MoPubAdAdapter and posts getRingtones to the handler, so the fetch starts
 * after the view has been returned. The background task stores the parsed array in ringtoneList,
 * which the click listener indexes. onPostExecute passes the same array to the adapter and removes
 * the loading footer. Ads load on each resume and the ad adapter is released in onDestroy.
 */
package teldero.notification.ringtones.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mopub.nativeads.MoPubAdAdapter;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;

import java.net.URI;
import java.util.Locale;

import teldero.notification.ringtones.HttpRequest;
import teldero.notification.ringtones.R;
import teldero.notification.ringtones.activity.RingtoneViewActivity;
import teldero.notification.ringtones.adapters.AdapterRingtones;
import teldero.notification.ringtones.struct.RingtonesList;
import teldero.notification.ringtones.struct.RingtonesStuct;

public class HomeRingtoneFragment extends Fragment
{
	/**
	 * Key for mUrlList. newInstance sets it on a field, so without this key it would be null after
	 * the system recreates the fragment.
	 */
	private static final String KEY_CONTENT_mUrlList = "mUrlList";
	
	private View footer;
	
	private String mUrlList;

	private ListView listRingtone; 

	private AdapterRingtones adapterRingtones;
	
	/**
	 * Replaced in one step by the background task rather than appended to; null until the first
	 * successful fetch.
	 */
	private RingtonesStuct[] ringtoneList;
	
	/**
	 * Created along with the fragment, so it binds to the looper of the thread that constructs the
	 * fragment.
	 */
	private Handler handler = new Handler();
	
	private MoPubAdAdapter mAdAdapter; 
	
	
	public static HomeRingtoneFragment newInstance(String urlList)
	{
		HomeRingtoneFragment f = new HomeRingtoneFragment();
		f.mUrlList = urlList;
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
		{
			if (savedInstanceState.containsKey(KEY_CONTENT_mUrlList))
			{
				mUrlList = savedInstanceState.getString(KEY_CONTENT_mUrlList);
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT_mUrlList, mUrlList);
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
				position -= listRingtone.getHeaderViewsCount();
				// Header rows are subtracted, then getOriginalPosition removes the ad slots ahead
				// of the tap, so the result indexes ringtoneList.
				position = mAdAdapter.getOriginalPosition(position);
				Intent i = new Intent(getActivity(), RingtoneViewActivity.class);
				i.putExtra("item", ringtoneList[position]);
				startActivity(i);
			}
		});
		
		// The footer is inflated with listRingtone only for layout params. It is attached before
		// setAdapter, which older platform versions require, and is not selectable.
		footer = getActivity().getLayoutInflater().inflate(R.layout.footer_loading, listRingtone, false);
		listRingtone.addFooterView(footer, null, false);
		
		
		// ringtoneList is null on first creation, so the adapter starts empty. On a recreated view
		// it shows the last fetched array until the new fetch returns.
		adapterRingtones = new AdapterRingtones(getActivity(), ringtoneList, false);
		ViewBinder viewBinder = new ViewBinder.Builder(R.layout.admob_banner)
		    .iconImageId(R.id.AD_ICON)
		    .titleId(R.id.AD_TEXT)
		    .callToActionId(R.id.AD_BUTTON)
		    .build();
		
		final MoPubNativeAdPositioning.MoPubServerPositioning myAdPositioning = MoPubNativeAdPositioning.serverPositioning();
		MoPubNativeAdRenderer adRenderer = new MoPubNativeAdRenderer(viewBinder);
		
		// The list is bound to the ad wrapper, so list positions include ad slots.
		mAdAdapter = new MoPubAdAdapter(getActivity(), adapterRingtones, myAdPositioning);
		mAdAdapter.registerAdRenderer(adRenderer);
		listRingtone.setAdapter(mAdAdapter);
		
		
		// Posting defers the fetch to a later message on the handler's thread instead of starting
		// it while the view is still being built.
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				getRingtones();
			}
		});
		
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
		mAdAdapter.destroy();
		super.onDestroy();
	}
	
	@SuppressLint("NewApi")
	private void getRingtones()
	{
		AsyncTask<RingtonesStuct[], Void, RingtonesStuct[]> task = new AsyncTask<RingtonesStuct[], Void, RingtonesStuct[]>()
 	    {
			@Override
 	        protected void onPreExecute() 
 	        {
       	 		super.onPreExecute();
 	        }

			@Override
			protected RingtonesStuct[] doInBackground(RingtonesStuct[]... params) 
			{
				RingtonesStuct[] rt = null;
				try 
				{
					String loc = Locale.getDefault().getLanguage();
					
					HttpRequest httpRequest = new HttpRequest();
					// mUrlList must not already contain a query, since ?loc= is appended; for
					// example, a German device adds ?loc=de.
					String data = httpRequest.GET(URI.create(mUrlList + "?loc=" + loc));
					
					if (data != null)
					{
						Gson gson = new Gson();
						RingtonesList list = gson.fromJson(data, RingtonesList.class);
						// Written on the background thread; the click listener reads this field,
						// not the adapter.
						ringtoneList = list.ringtones;
						rt = list.ringtones;
					}
					
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				
				return rt;
			}
			
			@Override
			protected void onPostExecute(RingtonesStuct[] result) 
			{
				super.onPostExecute(result);  
				if (getActivity() != null && !getActivity().isFinishing())
				{
					if (result == null)
					{
						Toast.makeText(getActivity(), getString(R.string.error_internet_connecton), Toast.LENGTH_SHORT).show();
					}
					// The footer is removed after every outcome, including a failed fetch, because
					// this fragment loads its list only once.
					adapterRingtones.updateList(result);
					try {listRingtone.removeFooterView(footer);} catch (Exception e){}
				}
			}
	   };
	   
	   // On Honeycomb and later, executeOnExecutor lets this fetch run in parallel with other
	   // AsyncTasks instead of queuing behind them.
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
