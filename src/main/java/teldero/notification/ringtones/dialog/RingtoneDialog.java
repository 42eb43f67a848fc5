/*
 * Menu dialog for one downloaded ringtone that shows "title - artist". Remove does not delete
 * anything itself: it broadcasts a "DOWNLOADACTIVITY" intent with COMMAND "DELETE_RINGTONE", the
 * ringtone and its list position, leaving the deletion to whichever receiver handles that action.
 */
package teldero.notification.ringtones.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import teldero.notification.ringtones.R;
import teldero.notification.ringtones.struct.RingtonesStuct;

public class RingtoneDialog extends AlertDialog {

	private RingtonesStuct ringtone;
	private Context context;
	/**
	 * The list position is only passed through to the broadcast, so the receiver can find the item
	 * to remove.
	 */
	private int position;

	public RingtoneDialog(Context context, RingtonesStuct ringtone, int position) {
		super(context);
		this.ringtone = ringtone;
		this.context = context;
		this.position = position;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.dialog_menu_ringtone);

		TextView title = (TextView) findViewById(R.id.DIALOG_TITLE);
		title.setText(ringtone.title + " - " + ringtone.artist);

		Button remove = (Button) findViewById(R.id.DIALOG_RINGTONE_REMOVE);
		remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("DOWNLOADACTIVITY");
				intent.putExtra("COMMAND", "DELETE_RINGTONE");
				// The whole ringtone object travels as an extra, so its type must be serializable
				// or parcelable for putExtra to accept it.
				intent.putExtra("item", ringtone);
				intent.putExtra("POSITION", position);
				// sendBroadcast returns without waiting for the receiver, so the dialog closes
				// before the delete is handled.
				context.sendBroadcast(intent);
				dismiss();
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
