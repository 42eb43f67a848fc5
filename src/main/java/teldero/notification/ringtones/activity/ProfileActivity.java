package teldero.notification.ringtones.activity;

import android.os.Bundle;

import teldero.notification.ringtones.R;
import teldero.notification.ringtones.fragments.ProfileInfoFragment;
import teldero.notification.ringtones.fragments.ProfileRingtoneFragment;
import teldero.notification.ringtones.fragments.SlideMenuFragment;

/**
 * The user's login (ProfileInfoFragment) above the ringtones uploaded from this device
 * (ProfileRingtoneFragment).
 */
public class ProfileActivity extends DrawerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_activity);
		setupDrawer(SlideMenuFragment.ID_PROFILE, R.string.profile);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.PROFILE_INFO, ProfileInfoFragment.newInstance())
					.add(R.id.PROFILE_RINGTONES, ProfileRingtoneFragment.newInstance()).commit();
		}
	}
}
