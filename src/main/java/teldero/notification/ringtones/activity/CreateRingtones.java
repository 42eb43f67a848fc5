package teldero.notification.ringtones.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;

import teldero.notification.ringtones.Utils;

/**
 * Records a clip with the device's sound recorder and hands its file to UploadActivity.
 */
public class CreateRingtones extends ActionBarActivity {
	private static final int RECORD_RESULT = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			startActivityForResult(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION), RECORD_RESULT);
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RECORD_RESULT && resultCode == RESULT_OK && data != null) {
			final Uri recording = data.getData();
			new AsyncTask<Void, Void, String[]>() {
				@Override
				protected String[] doInBackground(Void... params) {
					String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
					return new String[] { Utils.getRealPathFromURI(getApplicationContext(), recording),
							Utils.userGetLogin(android_id, getApplicationContext()) };
				}

				@Override
				protected void onPostExecute(String[] pathAndUser) {
					startActivityForResult(UploadListActivity.uploadIntent(CreateRingtones.this, null, null, pathAndUser[0], pathAndUser[1]),
							UploadListActivity.UPLOAD_RESULT);
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			finish();
		}
	}
}
