/*
 * Binds an array of RingtonesStuct into ringtone_item rows and uses each ringtone's id as the row
 * id. The menu control shows only in adapters built with isDownloads true, and its broadcast goes
 * to any receiver registered for that action.
 */
package teldero.notification.ringtones.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import teldero.notification.ringtones.R;
import teldero.notification.ringtones.struct.RingtonesStuct;

/**
 * Ringtone rows: title and artist. In downloads mode each row's menu control sends the
 * "DOWNLOADACTIVITY" broadcast with COMMAND "itemmenu", the item and its POSITION in the list.
 */
public class AdapterRingtones extends BaseAdapter {
	private final Context context;
	private RingtonesStuct[] ringtones;
	private final boolean isDownloads;

	public AdapterRingtones(Context context, RingtonesStuct[] ringtones, boolean isDownloads) {
		this.context = context;
		this.ringtones = ringtones;
		this.isDownloads = isDownloads;
	}

	public void updateList(RingtonesStuct[] ringtones) {
		this.ringtones = ringtones;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null array reads as zero rows.
		return ringtones == null ? 0 : ringtones.length;
	}

	@Override
	public Object getItem(int position) {
		return ringtones[position];
	}

	@Override
	public long getItemId(int position) {
		return ringtones[position].id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its old texts and listener, so every field and the click handler
		// are set again on each bind.
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.ringtone_item, parent, false);
		final RingtonesStuct ringtone = ringtones[position];
		((TextView) view.findViewById(R.id.RINGTONE_TITLE)).setText(ringtone.title);
		((TextView) view.findViewById(R.id.RINGTONE_ARTIST)).setText(ringtone.artist);
		View menu = view.findViewById(R.id.RINGTONE_MENU);
		menu.setVisibility(isDownloads ? View.VISIBLE : View.GONE);
		// A new listener per bind captures this position and ringtone; reusing the old one would
		// report the row the view showed before.
		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("DOWNLOADACTIVITY");
				intent.putExtra("COMMAND", "itemmenu");
				// putExtra only accepts the struct because it is Parcelable or Serializable.
				intent.putExtra("item", ringtone);
				intent.putExtra("POSITION", position);
				context.sendBroadcast(intent);
			}
		});
		return view;
	}
}
