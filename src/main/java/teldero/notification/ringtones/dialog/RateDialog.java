/*
 * Lets the user choose a star rating for one ringtone and sends it to a web service. The rating
 * bar's listener stores the latest value. The done button refuses a zero rating; otherwise it
 * starts a background thread that issues an HTTP GET built from string resources, the ringtone id,
 * the device ANDROID_ID and the rounded rating. Results return to the UI through a Handler as
 * toasts, and only a non-null reply closes the dialog.
 */
package teldero.notification.ringtones.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.Toast;

import java.net.URI;
import java.net.URISyntaxException;

import teldero.notification.ringtones.HttpRequest;
import teldero.notification.ringtones.R;
import teldero.notification.ringtones.struct.RingtonesStuct;

public class RateDialog extends AlertDialog {

	private Context context;
	private RingtonesStuct ringtone;
	/**
	 * Zero means no rating has been chosen yet, and the done button checks for it.
	 */
	private float ratingRingtone;
	/**
	 * Created when the dialog is constructed, so posted toasts run on the looper of the thread
	 * that built the dialog.
	 */
	private Handler handler = new Handler();

	public RateDialog(Context context, RingtonesStuct ringtone) {
		super(context);
		this.ringtone = ringtone;
		this.context = context;
		ratingRingtone = 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.rate_ringtone);

		RatingBar rating = (RatingBar) findViewById(R.id.DIALOG_RATING);
		rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// rating contains the new rating
				ratingRingtone = rating;
			}
		});

		Button done = (Button) findViewById(R.id.DIALOG_OK);
		done.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Zero means the user never moved the bar, so a prompt is shown and nothing is
				// sent.
				if (ratingRingtone == 0) {
					Toast.makeText(getContext(), context.getString(R.string.please_rate_ringtone), Toast.LENGTH_SHORT).show();
				} else {
					// The network call runs off the calling thread, and every UI change goes back
					// through handler.
					new Thread() {
						public void run() {
							String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
							HttpRequest httpRequest = new HttpRequest();
							String output = null;
							try {
								// Math.round turns a float rating into an int, so 3.5 stars is
								// sent as 4.
								output = httpRequest.GET(new URI(context.getString(R.string.url_base) + context.getString(R.string.urlTag) + context.getString(R.string.urlRate) + "?id=" + ringtone.id + "&ip=" + android_id + "&rating=" + Math.round(ratingRingtone)));
							} catch (URISyntaxException e) {
								e.printStackTrace();
							}

							// A null reply, which also covers a malformed URI, shows the
							// connection error and leaves the dialog open so the user can retry.
							if (output == null) {
								handler.post(new Runnable() {
									public void run() {
										Toast.makeText(getContext(), context.getString(R.string.error_internet_connecton), Toast.LENGTH_SHORT).show();
									}
								});
							} else {
								handler.post(new Runnable() {
									public void run() {
										Toast.makeText(getContext(), context.getString(R.string.toast_rate_ringtone), Toast.LENGTH_SHORT).show();
										// Dismisses only after a successful send.
										RateDialog.this.dismiss();
									}
								});
							}

						};
					}.start();

				}
			}
		});

		Button cancel = (Button) findViewById(R.id.DIALOG_CANCEL);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

}
