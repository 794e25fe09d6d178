/*
 * Collects cameras found by a search, one map per camera holding id, name and IP, and skips ids
 * already present. Every access to the list locks on the adapter, so the search thread can add
 * rows while the UI thread reads. getView binds from a copy of the row taken under that lock.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import object.vstc3.client.R;

/** Cameras found on the LAN; rows are added from the search thread. */
public class SearchListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

	public SearchListAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		synchronized (this) {
			return listItems.size();
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row; getItemContent returns the data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_list_item, null);
		}
		// If ClearAll runs between getCount and this call, the row comes back null and the view is
		// returned without rebinding.
		Map<String, Object> item = getItemContent(position);
		if (item != null) {
			((TextView) convertView.findViewById(R.id.searchDevName)).setText((String) item.get("camera_name"));
			((TextView) convertView.findViewById(R.id.searchDevID)).setText((String) item.get("cameraid"));
			((TextView) convertView.findViewById(R.id.searchDevIP)).setText((String) item.get("camera_ip"));
		}
		return convertView;
	}

	/** False when the id is already listed. */
	public boolean AddCamera(String id, String name, String ip) {
		// The duplicate scan is linear over all rows, and id must not be null because equals is
		// called on it. Adding does not notify the view.
		synchronized (this) {
			for (Map<String, Object> item : listItems) {
				if (id.equals(item.get("cameraid"))) {
					return false;
				}
			}
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("cameraid", id);
			item.put("camera_name", name);
			item.put("camera_ip", ip);
			listItems.add(item);
			return true;
		}
	}

	public void ClearAll() {
		synchronized (this) {
			listItems.clear();
		}
	}

	/** Null past the end. */
	public Map<String, Object> getItemContent(int position) {
		synchronized (this) {
			if (position < 0 || position >= listItems.size()) {
				return null;
			}
			// Returns a shallow copy, so the caller can read it after the lock is released even
			// while the list keeps changing.
			return new HashMap<String, Object>(listItems.get(position));
		}
	}
}
