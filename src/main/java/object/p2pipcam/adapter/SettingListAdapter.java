/*
 * Shows a caller-supplied list of strings as text rows. The list is held by reference, so changes
 * the caller makes appear after notifyDataSetChanged.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import object.vstc3.client.R;

/** One text row per entry, in the order given. */
public class SettingListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<String> items;

	public SettingListAdapter(Context context, List<String> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list makes this throw.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.setting_list_item, null);
		}
		TextView text = (TextView) convertView.findViewById(R.id.setting_item_text);
		text.setText(items.get(position));
		return convertView;
	}
}
