/*
 * Adapts a camera list owned by the caller to rows showing each camera's name, DID and connection
 * status as text. The list is held by reference, so the caller's changes and the status updates
 * made here act on the same beans. No method here notifies the view, so the caller has to refresh
 * it.
 */
package object.p2pipcam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import object.p2pipcam.bean.CameraParamsBean;
import object.vstc3.client.R;

/** The cameras, in the list's order, for picking pictures on the phone (mode 1) or camera (mode 2). */
public class PictureActivityAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<CameraParamsBean> cameras;
	/**
	 * Only stored and returned here; starts at 1.
	 */
	private int mode = 1;
	/** Status text per PPPP status code 0..8, as the camera list shows it. */
	private static final int[] STATUS_TEXT = { R.string.pppp_status_connecting, R.string.pppp_status_initialing,
			R.string.pppp_status_online, R.string.pppp_status_connect_failed, R.string.pppp_status_disconnect,
			R.string.pppp_status_invalid_id, R.string.device_not_on_line, R.string.pppp_status_connect_timeout,
			R.string.pppp_status_wrongpwd };

	public PictureActivityAdapter(Context context, ArrayList<CameraParamsBean> cameras) {
		this.inflater = LayoutInflater.from(context);
		this.cameras = cameras;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	/**
	 * Sets the status on every camera whose DID equals did, and a null did matches none. The
	 * caller must notify the adapter to redraw.
	 */
	public void changeCameraStatus(String did, int status) {
		for (CameraParamsBean bean : cameras) {
			if (did != null && did.equals(bean.getDid())) {
				bean.setStatus(status);
			}
		}
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return cameras == null ? 0 : cameras.size();
	}

	@Override
	public Object getItem(int position) {
		return cameras.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.pictureactivity_item, null);
		}
		CameraParamsBean bean = cameras.get(position);
		((TextView) convertView.findViewById(R.id.picture_camname)).setText(bean.getName());
		((TextView) convertView.findViewById(R.id.picture_camid)).setText(bean.getDid());
		// Codes 0 to 8 index STATUS_TEXT, so status 2 shows the online string. Any other value,
		// including the bean's default of -1, shows the unknown text.
		int status = bean.getStatus();
		((TextView) convertView.findViewById(R.id.picture_status)).setText(status >= 0 && status < STATUS_TEXT.length
				? STATUS_TEXT[status] : R.string.pppp_status_unknown);
		return convertView;
	}
}
