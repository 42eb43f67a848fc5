/*
 * Lets the user upload the audio file whose path arrives in the "url" extra, tagged with artist,
 * title, category and the "username" extra. On creation it prefills artist and title from the
 * intent, then loads the category list in a background task into the spinner; categoriesStructs,
 * filled by that task, is indexed by the spinner listener to set mCategory. The upload button
 * validates the three fields and, only if all pass, runs a second background task that calls
 * Utils.uploadMP3. Both tasks share progressDialog, which blocks input while they run, and a
 * successful upload deletes the local file and returns RESULT_OK to the caller.
 */
package teldero.notification.ringtones.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import teldero.notification.ringtones.R;
import teldero.notification.ringtones.Utils;
import teldero.notification.ringtones.struct.CategoriesStruct;

public class UploadActivity extends ActionBarActivity
{
	/**
	 * Snapshot of the form values taken when the upload button is pressed; the background task
	 * reads these rather than the live fields.
	 */
	private String							mArtist;
	private String							mTitle;
	/**
	 * Holds the selected category's cat_id as a string; empty means no category has been picked
	 * yet and blocks the upload.
	 */
	private String							mCategory;
	private ProgressDialog					progressDialog;
	private Spinner							edit_category;
	private List<String>					categoryList;
	/**
	 * Filled by the category task in the same order as categoryList, so one spinner position
	 * indexes both.
	 */
	private CategoriesStruct[]				categoriesStructs;
	/**
	 * Local path of the file to upload; the file there is deleted after a successful upload.
	 */
	private String							url;
	private String							mUserName;
	private Toolbar mToolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_view);
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Intent data = getIntent();
		final String artist = data.getStringExtra("artist");
		final String title = data.getStringExtra("title");
		mUserName = data.getStringExtra("username");
		url = data.getStringExtra("url");

		final EditText edit_title = (EditText) findViewById(R.id.UPLOAD_TITLE);
		final EditText edit_artist = (EditText) findViewById(R.id.UPLOAD_ARTIST);
		edit_category = (Spinner) findViewById(R.id.UPLOAD_CATEGORY);
		// Characters other than letters, digits and spaces are stripped so the prefilled text can
		// pass the validation pattern; e.g. "Rock & Roll!" becomes "Rock  Roll".
		edit_artist.setText((artist != null) ? artist.replaceAll("[^a-zA-Z0-9 ]+", "") : "");
		edit_title.setText((title != null) ? title.replaceAll("[^a-zA-Z0-9 ]+", "") : "");
		mCategory = "";

		edit_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				mCategory = String.valueOf(categoriesStructs[position].cat_id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}

		});

		Button upload = (Button) findViewById(R.id.UPLOAD_BTN);
		upload.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mArtist = edit_artist.getText().toString();
				mTitle = edit_title.getText().toString();
				// The pattern needs at least two letters, digits or spaces: "ab" passes, "a" or
				// "a-b" fail. Checks run artist, then title, then category, and only the first
				// failure is reported.
				if (!mArtist.matches("^([a-zA-Z0-9 ]{2,})$"))
				{
					Toast.makeText(getApplicationContext(), getString(R.string.error_artist), Toast.LENGTH_SHORT).show();
				}
				else if (!mTitle.matches("^([a-zA-Z0-9 ]{2,})$"))
				{
					Toast.makeText(getApplicationContext(), getString(R.string.error_title), Toast.LENGTH_SHORT).show();
				}
				else if (mCategory.equals(""))
				{
					Toast.makeText(getApplicationContext(), getString(R.string.error_category), Toast.LENGTH_SHORT).show();
				}
				else
				{
					Log.v("data", mArtist + " " + mTitle + " " + mCategory + " " + url);
					upload();
				}
			}
		});

		// Categories load after the spinner listener is attached, so any selection reported once
		// the adapter is set is already handled.
		getCategories();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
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
	protected void onDestroy()
	{
		// A request still running must not leave its dialog on the destroyed window.
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				// Up navigation tells the caller nothing was uploaded.
				setResult(RESULT_CANCELED);
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@SuppressLint("NewApi")
	private void getCategories()
	{
		AsyncTask<CategoriesStruct[], Void, CategoriesStruct[]> asyncTask = new AsyncTask<CategoriesStruct[], Void, CategoriesStruct[]>()
		{
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				progressDialog = new ProgressDialog(UploadActivity.this);
				progressDialog.setTitle(R.string.get_categories);
				// Not cancelable, so the user cannot dismiss it while categories load; it is
				// dismissed on completion or in onDestroy.
				progressDialog.setCancelable(false);
				progressDialog.setMessage(getString(R.string.please_wite));
				progressDialog.show();
			}

			@Override
			protected CategoriesStruct[] doInBackground(CategoriesStruct[]... params)
			{
				String loc = Locale.getDefault().getLanguage();
				// Stored in the field as well as returned, because the spinner listener reads
				// categoriesStructs directly.
				categoriesStructs = Utils.getUploadCatsList(loc, getApplicationContext());
				return categoriesStructs;
			}

			@Override
			protected void onPostExecute(CategoriesStruct[] result)
			{
				super.onPostExecute(result);
				if (!isFinishing())
				{
					if (progressDialog != null && progressDialog.isShowing())
					{
						progressDialog.dismiss();
					}
					if (result != null)
					{
						categoryList = new ArrayList<String>();
						for (int i = 0; i < result.length; i++)
						{
							categoryList.add(result[i].category_name);
						}
						ArrayAdapter<String> adapter_spinner = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_text, categoryList);
						adapter_spinner.setDropDownViewResource(R.layout.spinner_dropdown);
						edit_category.setAdapter(adapter_spinner);
					}
					else
					{
						// Without categories the form cannot be completed, so a null list closes
						// the screen.
						Toast.makeText(getApplicationContext(), getString(R.string.error_internet_connecton), Toast.LENGTH_SHORT).show();
						finish();
					}
				}
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else
		{
			asyncTask.execute();
		}
	}

	@SuppressLint("NewApi")
	private void upload()
	{
		AsyncTask<Integer, Void, Integer> asyncTask = new AsyncTask<Integer, Void, Integer>()
		{

			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				progressDialog = new ProgressDialog(UploadActivity.this);
				progressDialog.setTitle(R.string.upload);
				progressDialog.setCancelable(false);
				progressDialog.setMessage(getString(R.string.please_wite));
				progressDialog.show();
			}

			@Override
			protected Integer doInBackground(Integer... params)
			{
				// The device's ANDROID_ID is sent to uploadMP3 alongside the form fields.
				final String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				final String loc = Locale.getDefault().getLanguage();
				Integer status;
				try
				{
					// Status codes: 0 when uploadMP3 returns true, 1 when it returns false, 2 when
					// it throws; onPostExecute maps each to its own message.
					status = (Utils.uploadMP3(mArtist, mTitle, mCategory, mUserName, android_id, loc, url, getApplicationContext())) ? 0 : 1;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					status = 2;
				}
				return status;
			}

			@Override
			protected void onPostExecute(Integer status)
			{
				super.onPostExecute(status);
				if (!isFinishing())
				{
					switch (status)
					{
						case 0:
							// The local file is removed only after a confirmed upload; on status 1
							// or 2 it stays, and the button can start the upload again.
							final File file = new File(url);
							file.delete();
							Toast.makeText(getApplicationContext(), getString(R.string.complete_upload), Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);
							finish();
							break;
						case 1:
							Toast.makeText(getApplicationContext(), getString(R.string.error_upload), Toast.LENGTH_SHORT).show();
							break;
						case 2:
							Toast.makeText(getApplicationContext(), getString(R.string.error_internet_connecton), Toast.LENGTH_SHORT).show();
							break;
					}
					// Dismissed after the switch in every case, including after finish() on
					// success; if the activity was already finishing, onDestroy dismisses it
					// instead.
					if (progressDialog != null && progressDialog.isShowing())
					{
						progressDialog.dismiss();
					}
				}
			}
		};
		// On Honeycomb and later the thread pool is named explicitly so this task does not wait
		// behind other tasks on the default serial executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else
		{
			asyncTask.execute();
		}

	}
}
