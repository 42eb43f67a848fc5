/*
 * Logs the device in by its Android ID and shows the account's login name, sending unregistered
 * devices to RegisterActivity first. login runs Utils.userLogin in the background and, when that
 * succeeds, Utils.userGetLogin. It encodes the outcome as a name, the "-1" marker or null.
 * onActivityResult repeats login after a successful registration and closes the host activity
 * otherwise.
 */
package teldero.notification.ringtones.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import teldero.notification.ringtones.R;
import teldero.notification.ringtones.Utils;
import teldero.notification.ringtones.activity.RegisterActivity;

public class ProfileInfoFragment extends Fragment
{
	/**
	 * Request code for RegisterActivity. Support-library fragments accept only codes that fit in
	 * 16 bits, and 10110 does.
	 */
	private static final int REG_RESULT = 10110;
	
	private TextView text_login;
	private ProgressBar progress;
	private String android_id;
	
	public static ProfileInfoFragment newInstance()
	{
		return new ProfileInfoFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.profile, container, false);
		text_login = (TextView)view.findViewById(R.id.PROFILE_LOGIN);
		progress = (ProgressBar)view.findViewById(R.id.PROFILE_PROGRESS);

		// Serves as the user identity for both the login check and the name lookup.
		android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID); 
		
		login();
		return view;
	}
	
	@SuppressLint("NewApi")
	private void login()
	{
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>()
 	    {

			@Override
			protected String doInBackground(String... params) 
			{
				// "-1" means the user is not registered yet
				String login = null;
				// If an exception is thrown, login stays null and is shown as a connection error.
				try
				{
					boolean res = Utils.userLogin(android_id, getActivity());
					if (res == true)
					{
						login = Utils.userGetLogin(android_id, getActivity());
					}
					else
					{
						login = "-1";
					}
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				return login;
			}
			
			@Override
			protected void onPostExecute(String result) 
			{
				super.onPostExecute(result);   
				if (getActivity() != null && !getActivity().isFinishing())
				{
					// There are three outcomes: null for any failure, "-1" to open registration,
					// and anything else as the login to show. The progress bar is hidden only in
					// the last case.
					if (result == null)
					{
						Toast.makeText(getActivity(), getString(R.string.error_internet_connecton), Toast.LENGTH_SHORT).show();
					}
					else if (result.equals("-1"))
					{
						Intent i = new Intent(getActivity(), RegisterActivity.class);
						// Started from the fragment, so the result comes back to this fragment's
						// onActivityResult under REG_RESULT.
						startActivityForResult(i, REG_RESULT);
					}
					else
					{
				        text_login.setText(result);
						progress.setVisibility(View.GONE);	
					}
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
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    switch(requestCode) 
	    {
	        case REG_RESULT:
	        	// Any other result, including backing out of registration, closes the host
	        	// activity rather than leaving the profile screen without a login.
	        	if (resultCode == Activity.RESULT_OK)
	        	{
	        		login();
	        	}
	        	else
	        	{
	        		getActivity().finish();
	        	}
	            break;
	    }
	    super.onActivityResult(requestCode, resultCode, data);
	}
}
