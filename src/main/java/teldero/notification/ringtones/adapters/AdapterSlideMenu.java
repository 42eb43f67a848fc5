/*
 * Adapter over a fixed list of MenuStruct entries that inflates slide_menu_item rows, sets each
 * row's icon and title, and uses the entry's ID both as the row id and to decide the highlight
 * against currentId.
 */
package teldero.notification.ringtones.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import teldero.notification.ringtones.R;
import teldero.notification.ringtones.struct.MenuStruct;

/**
 * Drawer entries with icon and title; the entry of the current screen is highlighted.
 */
public class AdapterSlideMenu extends BaseAdapter {
	private final Context context;
	private final List<MenuStruct> items;
	private final int currentId;

	public AdapterSlideMenu(Context context, List<MenuStruct> items, int currentId) {
		this.context = context;
		this.items = items;
		this.currentId = currentId;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).ID;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.slide_menu_item, parent, false);
		MenuStruct item = items.get(position);
		((ImageView) view.findViewById(R.id.MENU_ICON)).setImageResource(item.image);
		((TextView) view.findViewById(R.id.MENU_TITLE)).setText(item.title);
		// Both branches set a background so a recycled row that once held the current entry loses
		// its highlight; e.g. with currentId 0, only the entry whose ID is 0 gets menu_current.
		view.setBackgroundResource(item.ID == currentId ? R.color.menu_current : android.R.color.transparent);
		return view;
	}
}
