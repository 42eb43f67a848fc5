package teldero.notification.ringtones.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;

import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.ironsource.mobilcore.MobileCore;

import teldero.notification.ringtones.R;

public class SplashActivity extends ActionBarActivity {
	private Handler	handler	= new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passing 0, 0 turns off the transition animation for this screen.
		overridePendingTransition(0, 0);
		setContentView(R.layout.splash);

		AppEventsLogger.activateApp(getApplicationContext(), "YOUR_FACEBOOK_APP_ID");
		
		MobileCore.init(getApplicationContext(), "YOUR_MOBILECORE_DEV_HASH", MobileCore.LOG_TYPE.PRODUCTION, MobileCore.AD_UNITS.OFFERWALL);

		// After 3000 ms the splash opens HomeActivity and finishes itself. The isFinishing check
		// keeps Home from opening if the splash was already closed during the delay; a destroyed
		// instance, e.g. one rotated away, drops its pending task in onDestroy.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}, 3000);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each session opened here is closed in onStop.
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
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
