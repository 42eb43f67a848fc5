/*
 * Loads the list of ringtone categories from the server and shows it in a list, opening
 * CategoryViewActivity with the tapped category's name. onCreateView builds the list with a
 * non-selectable loading footer and an empty adapter, then starts getCategories. The background
 * task fetches JSON for the device language, parses it with Gson and stores the array in
 * categoriesStructs, which the click listener indexes. onPostExecute then hands the same array to
 * the adapter and removes the footer.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.net.URI;
import java.util.Locale;

import teldero.notification.ringtones.HttpRequest;
import teldero.notification.ringtones.R;
import teldero.notification.ringtones.activity.CategoryViewActivity;
import teldero.notification.ringtones.adapters.AdapterCategories;
import teldero.notification.ringtones.struct.CategoriesList;
import teldero.notification.ringtones.struct.CategoriesStruct;

public class CategoriesFragment extends Fragment
{
	private View footer;
	private ListView categoriesList; 

	private AdapterCategories adapterCategories;
	
	/**
	 * Null until a fetch succeeds. It is written on the background thread and read on the main
	 * thread by the click listener, which uses a row's list position directly as the array index.
	 */
	private CategoriesStruct[] categoriesStructs;
	
	public static CategoriesFragment newInstance()
	{
		return new CategoriesFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.ringtones_list_fragment, null);
		categoriesList = (ListView)view.findViewById(R.id.RINGTONES_LIST);
		
		categoriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				Intent i = new Intent(getActivity(), CategoryViewActivity.class);
				i.putExtra("category", categoriesStructs[position].category_name);
				startActivity(i);
			}
		});
		
		footer = getActivity().getLayoutInflater().inflate(R.layout.footer_loading, null);
		// Passing false for isSelectable keeps taps on the loading footer from reaching the click
		// listener, whose position would be one past the end of the array.
		categoriesList.addFooterView(footer, null, false);		
		// On first creation categoriesStructs is still null, so the adapter starts empty and is
		// filled by updateList after the fetch.
		adapterCategories = new AdapterCategories(getActivity(), categoriesStructs);
		categoriesList.setAdapter(adapterCategories);
		
		getCategories();
		return view;
	}
	
	@SuppressLint("NewApi")
	private void getCategories()
	{
		AsyncTask<CategoriesStruct[], Void, CategoriesStruct[]> task = new AsyncTask<CategoriesStruct[], Void, CategoriesStruct[]>()
 	    {
			@Override
 	        protected void onPreExecute() 
 	        {
	       	 	super.onPreExecute();
 	        }

			@Override
			protected CategoriesStruct[] doInBackground(CategoriesStruct[]... params) 
			{
				CategoriesStruct[] cl = null;
				try 
				{
					String loc = Locale.getDefault().getLanguage();
					
					HttpRequest httpRequest = new HttpRequest();
					// The address is three string resources joined with a language query; for
					// example, a device set to English requests base, tag and categories followed
					// by ?loc=en.
					String data = httpRequest.GET(URI.create(getString(R.string.url_base)
							+ getString(R.string.urlTag) + getString(R.string.urlCategories) + "?loc=" + loc));
					
					if (data != null)
					{
						Gson gson = new Gson();
						CategoriesList list = gson.fromJson(data, CategoriesList.class);
						categoriesStructs = list.categories;
						cl = list.categories;
					}
					
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				
				return cl;
			}
			
			@Override
			protected void onPostExecute(CategoriesStruct[] result) 
			{
				super.onPostExecute(result);   
				// Skips all UI work when the fragment has been detached or its activity is
				// closing, since getActivity() may then be null.
				if (getActivity() != null && !getActivity().isFinishing())
				{
					if (result == null)
					{
						Toast.makeText(getActivity(), getText(R.string.error_internet_connecton), Toast.LENGTH_SHORT).show();
					}
					
					// Reached even on failure, so after the toast the adapter receives null. The
					// footer is removed either way, which stops the spinner.
					adapterCategories.updateList(result);
					try
					{
						categoriesList.removeFooterView(footer);
					} 
					catch (Exception e)
					{
					}
				}
			}
	   };
	   
	   // On Honeycomb and later, execute() runs tasks one at a time, so the thread pool is used to
	   // let this fetch run alongside other tasks.
	   if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	   {
	  	  task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	   }
	   else
	  	   task.execute();
	}
}
