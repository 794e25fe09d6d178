/*
 * Keeps alarm log beans in the order they are added and binds them to recycled row views by
 * position.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import object.p2pipcam.bean.AlarmLogBean;
import object.vstc3.client.R;

/** Alarm log rows: time, content and camera name. */
public class AlarmLogAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<AlarmLogBean> logs = new ArrayList<AlarmLogBean>();

	public AlarmLogAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Neither clearing nor adding notifies the list, so the caller must call notifyDataSetChanged
	 * afterwards for the view to refresh.
	 */
	public void clearAllAlarmLog() {
		logs.clear();
	}

	public void addAlarmLog(AlarmLogBean bean) {
		logs.add(bean);
	}

	@Override
	public int getCount() {
		return logs.size();
	}

	@Override
	public Object getItem(int position) {
		return logs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled row is offered; every text field is overwritten below, so
		// a reused row keeps no stale text.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.alarmlog_item, null);
		}
		AlarmLogBean bean = logs.get(position);
		((TextView) convertView.findViewById(R.id.alarm_time)).setText(bean.getCreatetime());
		((TextView) convertView.findViewById(R.id.alarm_content)).setText(bean.getContent());
		((TextView) convertView.findViewById(R.id.alarm_camname)).setText(bean.getCamName());
		return convertView;
	}
}
