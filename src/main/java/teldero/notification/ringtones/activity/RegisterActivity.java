package teldero.notification.ringtones.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import teldero.notification.ringtones.R;
import teldero.notification.ringtones.Utils;

/**
 * Registers this device (ANDROID_ID) under a name and email. RESULT_OK once the server accepts,
 * RESULT_CANCELED when left.
 */
public class RegisterActivity extends ActionBarActivity {
	/**
	 * The server's answer to an accepted registration.
	 */
	private static final String REGISTER_OK = "register ok";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.register);
		setResult(RESULT_CANCELED);

		final EditText name = (EditText) findViewById(R.id.REGISTER_NAME);
		final EditText email = (EditText) findViewById(R.id.REGISTER_EMAIL);
		findViewById(R.id.REGISTER_BTN).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userName = name.getText().toString().trim();
				String userEmail = email.getText().toString().trim();
				if (userName.length() == 0 || userEmail.length() == 0) {
					Toast.makeText(getApplicationContext(), getString(R.string.error_register_empty), Toast.LENGTH_SHORT).show();
				} else {
					register(userName, userEmail);
				}
			}
		});
	}

	@SuppressLint("NewApi")
	private void register(final String userName, final String userEmail) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				return Utils.userRegister(userName, userEmail, android_id, getApplicationContext());
			}

			@Override
			protected void onPostExecute(String answer) {
				if (isFinishing())
					return;
				if (REGISTER_OK.equals(answer)) {
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(getApplicationContext(), answer != null ? answer : getString(R.string.error_internet_connecton),
							Toast.LENGTH_SHORT).show();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
