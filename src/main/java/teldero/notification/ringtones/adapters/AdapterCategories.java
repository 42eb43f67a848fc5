/*
 * Adapter that shows each CategoriesStruct as a single text line with its category_name, uses the
 * item's cat_id as the row id, and lets updateList swap the array and redraw.
 */
package teldero.notification.ringtones.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import teldero.notification.ringtones.struct.CategoriesStruct;

/**
 * Category rows, one name each.
 */
public class AdapterCategories extends BaseAdapter {
	private final Context context;
	private CategoriesStruct[] categories;

	public AdapterCategories(Context context, CategoriesStruct[] categories) {
		this.context = context;
		this.categories = categories;
	}

	public void updateList(CategoriesStruct[] categories) {
		this.categories = categories;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null array counts as empty, so the list shows nothing until updateList supplies one.
		return categories == null ? 0 : categories.length;
	}

	@Override
	public Object getItem(int position) {
		return categories[position];
	}

	@Override
	public long getItemId(int position) {
		return categories[position].cat_id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused; the cast holds because the root of simple_list_item_1 is a
		// TextView.
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		((TextView) view).setText(categories[position].category_name);
		return view;
	}
}
