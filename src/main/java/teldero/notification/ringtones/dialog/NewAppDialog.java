/*
 * Non-cancelable dialog that shows the title, message and two button labels passed to its
 * constructor in the dialog_new_app layout; this class sets only the texts.
 */
package teldero.notification.ringtones.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import teldero.notification.ringtones.R;

public class NewAppDialog extends AlertDialog {  
	
	private String tx_title;
	private String tx_message;
	private String tx_ok;
	private String tx_cancel;

	public NewAppDialog(Context context, String title ,String message , String ok, String cancel) {
		super(context);
		this.tx_title = title;
		this.tx_message = message;
		this.tx_ok = ok;
		this.tx_cancel= cancel;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.dialog_new_app);

		// The back key and outside touches do not close this dialog.
		setCancelable(false);
		
		// Views are looked up only after setContentView, because before it findViewById has no
		// layout to search.
		TextView title = (TextView) findViewById(R.id.DIALOG_NEWAPP_TITLE);
		TextView text = (TextView) findViewById(R.id.DIALOG_NEWAPP_TEXT);
		Button ok = (Button) findViewById(R.id.DIALOG_NEWAPP_OK);
		Button cancel = (Button) findViewById(R.id.DIALOG_NEWAPP_CANCEL);
		
		title.setText(tx_title);
		text.setText(tx_message);
		ok.setText(tx_ok);
		cancel.setText(tx_cancel);

		
	}
	
}
