/*
 * Non-cancelable progress dialog that is driven by broadcasts from elsewhere in the app. While it
 * is attached, an inner receiver listens for "DIALOG_DOWNLOAD" intents. A COMMAND extra of
 * "download_update" carries the byte counts in "download" and "size", which redraw the bar, the
 * percentage and the kilobyte text. A COMMAND of "download_compleate" fills the bar and relabels
 * the button. The button only dismisses the dialog.
 */
package teldero.notification.ringtones.dialog;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import teldero.notification.ringtones.R;

public class DownloadDialog extends AlertDialog {

	private BroadcastReceiver commandReceiver;
	private Context context;
	private ProgressBar progress;
	private TextView text_size;
	private TextView persent;
	private Button cancel;

	public DownloadDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.dialog_download);

		// Back and outside touches do nothing, so the button is the only way to close the dialog.
		setCancelable(false);
		cancel = (Button) findViewById(R.id.DIALOG_PROGRESS_CANCEL);
		progress = (ProgressBar) findViewById(R.id.DIALOG_PROGRESS_PROGRESS);
		text_size = (TextView) findViewById(R.id.DIALOG_PROGRESS_KB_SIZE);
		persent = (TextView) findViewById(R.id.DIALOG_PROGRESS_PERSENT);
		// Starts at 0% with a waiting message until the first update broadcast arrives.
		persent.setText("0%");
		progress.setProgress(0);

		text_size.setText(context.getString(R.string.dialog_waitings));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		IntentFilter intf = new IntentFilter("DIALOG_DOWNLOAD");
		// Registered on the context passed to the constructor, and paired with the unregister in
		// onDetachedFromWindow.
		commandReceiver = new commandReceiver();
		context.registerReceiver(commandReceiver, intf);

	}

	@Override
	public void onDetachedFromWindow() {
		// The window goes on dismiss and when the activity is destroyed, so the receiver
		// registered in onCreate is unregistered here.
		context.unregisterReceiver(commandReceiver);
		super.onDetachedFromWindow();
	}

	public class commandReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any exception raised while reading the extras or updating the views is caught and
			// dropped, leaving the display as it was.
			try {
				String command = intent.getStringExtra("COMMAND");
				if (command != null) {
					if (command.equals("download_update")) {
						int download = intent.getIntExtra("download", 0);
						int size = intent.getIntExtra("size", 0);

						// size -1 means the total length is unknown
						if (size == -1) {
							progress.setIndeterminate(true);
							persent.setText("");
							text_size.setText((download / 1024) + "kb");
						} else {
							// Assumes the bar's default max of 100; for example, download 512 of
							// size 2048 gives 25.0. Math.round returns an int, so the division by
							// 10 is an integer division and the label shows whole percents: 25.3
							// becomes 253 / 10 = 25.
							float prog = (100f / size) * download;
							progress.setProgress((int) prog);
							persent.setText(String.valueOf(Math.round(prog * 10) / 10) + "%");
							text_size.setText((download / 1024) + "kb of " + (size / 1024) + "kb");
						}
					} else if (command.equals("download_compleate")) {

						progress.setIndeterminate(false);
						// Fills to getMax() rather than to a fixed 100, and turns off
						// indeterminate mode, which an unknown size may have switched on.
						progress.setProgress(progress.getMax());
						persent.setText("100%");
						text_size.setText("Compleat");
						cancel.setText(DownloadDialog.this.context.getString(R.string.dialog_done));
					}
				}

			} catch (Exception e) {
			}

		}

	}

}
