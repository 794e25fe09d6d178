/*
 * Backs an Android list of cameras in which each row is a string-keyed map in listItems, and
 * getView turns one map into a row showing a snapshot, name, id, mode, status text and a
 * password-risk icon. The add, update and delete methods change those maps while holding the
 * adapter's lock. None of them calls notifyDataSetChanged, so the caller must get the list redrawn
 * before a change shows. While drawing, getView also keeps the static statuslist in step: a status
 * of 2 adds a five-key copy of the row, and every other status removes it. Touches on the setting
 * button or the row are passed on to IpcamClientActivity.
 */
package object.p2pipcam.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.utils.DatabaseUtil;
import object.vstc3.client.IpcamClientActivity;
import object.vstc3.client.R;
import object.vstc3.client.SettingUserActivity;

public class CameraListAdapter extends BaseAdapter {
	private static final String LOG_TAG = "CameraListAdapter";
	private LayoutInflater listContainer = null;
	private Context context = null;
	private DatabaseUtil dbUtil;
	/**
	 * firstPic and picNumber are scratch results that getFirstPic overwrites for every row drawn,
	 * so they only describe the row that getView is drawing at that moment.
	 */
	private Drawable firstPic;
	private int picNumber;
	/**
	 * Holds one map per camera in display order, and the list position indexes it. Rows built by
	 * AddCamera have the keys camera_snapshot, camera_name, cameraid, camera_user, camera_pwd,
	 * camera_type and pppp_status.
	 */
	public ArrayList<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
	// Cameras currently online, kept in sync while the list is drawn
	public static List<Map<String, Object>> statuslist = new ArrayList<Map<String, Object>>();
	private IpcamClientActivity ipcamClientActivity;

	public CameraListAdapter(Context context, IpcamClientActivity icActivity) {
		this.ipcamClientActivity = icActivity;
		this.context = context;
		listContainer = LayoutInflater.from(context);
		dbUtil = new DatabaseUtil(this.context);
		// statuslist is static and shared by every adapter instance, so building a new adapter
		// empties the online list that earlier instances filled.
		statuslist.clear();
	}

	@Override
	public int getCount() {
		// Locks on the adapter, like every method that adds or removes rows, so the count matches
		// the list at the moment it is read.
		synchronized (this) {
			return listItems.size();
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the row map; getItemCamera or getItemContent give the
		// row data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		synchronized (this) {
			CameraListItem cameraListItem = null;
			final Map<String, Object> mapItem;
			// Inflates and looks up the child views only for a new row, then caches them in the
			// tag. A recycled view skips all the findViewById calls.
			if (convertView == null) {
				cameraListItem = new CameraListItem();
				convertView = listContainer.inflate(R.layout.camera_list_item,
						null);
				cameraListItem.imgSnapShot = (ImageView) convertView
						.findViewById(R.id.imgSnapshot);
				cameraListItem.devName = (TextView) convertView
						.findViewById(R.id.cameraDevName);
				cameraListItem.devID = (TextView) convertView
						.findViewById(R.id.cameraDevID);
				cameraListItem.devType = (TextView) convertView
						.findViewById(R.id.textPPPPMode);
				cameraListItem.devStatus = (TextView) convertView
						.findViewById(R.id.textPPPPStatus);
				cameraListItem.imgBtnSetting = (ImageButton) convertView
						.findViewById(R.id.imgBtnPPPPSetting);
				cameraListItem.tv_risk = (ImageView) convertView
						.findViewById(R.id.tv_risk);
				convertView.setTag(cameraListItem);
			} else {
				cameraListItem = (CameraListItem) convertView.getTag();
			}
			// Gets a new listener on every draw because a recycled view may now stand for a
			// different position.
			MyOnTouchListener l = new MyOnTouchListener(position);
			cameraListItem.imgBtnSetting.setOnTouchListener(l);

			// A snapshot stored on the row wins over the stored picture. getFirstPic must run
			// before the fallback below, since it sets picNumber and firstPic, which that
			// fallback reads.
			Drawable drawable = (Drawable) listItems.get(position).get(
					"camera_snapshot");
			getFirstPic((String) listItems.get(position).get("cameraid"));

			if (drawable != null) {
				cameraListItem.imgSnapShot.setBackgroundDrawable(drawable);
			} else {
				if (picNumber != 0) {
					cameraListItem.imgSnapShot.setBackgroundDrawable(firstPic);
				} else {
					cameraListItem.imgSnapShot
							.setBackgroundResource(R.drawable.vidicon);
				}
			}
			mapItem = listItems.get(position);
			cameraListItem.devName.setText((CharSequence) mapItem
					.get("camera_name"));
			cameraListItem.devID.setText((CharSequence) mapItem.get("cameraid"));
			// camera_type must be an Integer. Rows from AddCamera or UpdateCamera hold -1, which
			// falls to the unknown text until UpdateCameraType stores 1 or 2.
			int cameraType = (Integer) mapItem.get("camera_type");
			int typeStr_id;
			switch (cameraType) {

			case 1:
				typeStr_id = R.string.pppp_mode_p2p_normal;
				break;
			case 2:
				typeStr_id = R.string.pppp_mode_p2p_relay;
				break;
			default:
				typeStr_id = R.string.pppp_mode_unknown;
				break;
			}
			cameraListItem.devType.setText(typeStr_id);
			// Like the setting button, the row's listener is replaced on each draw so that it
			// carries this position.
			convertView.setOnTouchListener(new RowStatusTouchListener(position));
			int status = (Integer) mapItem.get("pppp_status");
			// camera_pwd must be non-null, because the equals call on the next line would throw on
			// a null password.
			String dev_pwd = (String) mapItem.get("camera_pwd");
			// Warn when an online camera still uses the default password
			if (dev_pwd.equals("888888") && status == 2) {
				cameraListItem.tv_risk.setVisibility(View.VISIBLE);
			} else {
				cameraListItem.tv_risk.setVisibility(View.GONE);
			}
			// mapItem is the live row map and is not a copy, so at click time the dialog passes
			// the id and name the row holds then. An in-place edit by UpdateCamera therefore shows
			// up in the extras.
			cameraListItem.tv_risk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(context)
							.setMessage(
									context.getResources().getString(
											R.string.tip_pwd))
							.setPositiveButton(
									context.getResources().getString(
											R.string.str_ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// OK opens SettingUserActivity for this camera with
											// its id and name as extras, and Cancel only closes
											// the dialog.
											Intent intent = new Intent(context,
													SettingUserActivity.class);
											intent.putExtra("cameraid",
													(String) mapItem
															.get("cameraid"));
											intent.putExtra("camera_name",
													(String) mapItem
															.get("camera_name"));
											context.startActivity(intent);
										}
									})
							.setNegativeButton(
									context.getResources().getString(
											R.string.str_cancel),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();
				}
			});

			// An entry of this camera under an old name, user, password or type goes first, so that
			// statuslist holds each online camera once, under its current values.
			synchronized (this) {
				// Walks backwards so that removing index i does not shift an entry that has not
				// been checked yet.
				for (int i = statuslist.size() - 1; i >= 0; i--) {
					Map<String, Object> online = statuslist.get(i);
					if (online.get("cameraid").equals(mapItem.get("cameraid"))
							&& !mapItem.entrySet().containsAll(online.entrySet())) {
						statuslist.remove(i);
					}
				}
			}
			int statusStr_id;
			// Each case builds the same five-key map from the row, leaving out camera_snapshot and
			// pppp_status, so an entry stays equal while those two change. HashMap equality
			// compares contents, so contains and remove find an equal entry even though it is a
			// different object.
			switch (status) {
			case 0:
				statusStr_id = R.string.pppp_status_connecting;
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("camera_name", listItems.get(position).get(
						"camera_name"));
				map.put("cameraid", listItems.get(position).get("cameraid"));
				map.put("camera_user", listItems.get(position).get(
						"camera_user"));
				map.put("camera_pwd", listItems.get(position).get("camera_pwd"));
				map.put("camera_type", listItems.get(position).get(
						"camera_type"));
				synchronized (this) {
					if (statuslist.contains(map)) {
						statuslist.remove(map);
						System.out.println(statuslist.size() + "***************");
					}
				}
				break;
			case 1:
				statusStr_id = R.string.pppp_status_initialing;
				Map<String, Object> map1 = new HashMap<String, Object>();
				map1.put("camera_name", listItems.get(position).get(
						"camera_name"));
				map1.put("cameraid", listItems.get(position).get("cameraid"));
				map1.put("camera_user", listItems.get(position).get(
						"camera_user"));
				map1.put("camera_pwd", listItems.get(position).get("camera_pwd"));
				map1.put("camera_type", listItems.get(position).get(
						"camera_type"));
				synchronized (this) {
					if (statuslist.contains(map1)) {
						statuslist.remove(map1);
						System.out.println(statuslist.size() + "***************");
					}
				}
				break;
			case 2:
				// Only this status adds to statuslist, and the contains check keeps redraws of an
				// online row from adding it again.
				statusStr_id = R.string.pppp_status_online;
				Map<String, Object> map2 = new HashMap<String, Object>();
				map2.put("camera_name", listItems.get(position).get(
						"camera_name"));
				map2.put("cameraid", listItems.get(position).get("cameraid"));
				map2.put("camera_user", listItems.get(position).get(
						"camera_user"));
				map2.put("camera_pwd", listItems.get(position).get("camera_pwd"));
				map2.put("camera_type", listItems.get(position).get(
						"camera_type"));
				synchronized (this) {
					if (!statuslist.contains(map2)) {
						statuslist.add(map2);
						System.out.println(statuslist.size() + "***************");
					}
				}
				break;
			case 3:
				statusStr_id = R.string.pppp_status_connect_failed;
				Map<String, Object> map3 = new HashMap<String, Object>();
				map3.put("camera_name", listItems.get(position).get(
						"camera_name"));
				map3.put("cameraid", listItems.get(position).get("cameraid"));
				map3.put("camera_user", listItems.get(position).get(
						"camera_user"));
				map3.put("camera_pwd", listItems.get(position).get("camera_pwd"));
				map3.put("camera_type", listItems.get(position).get(
						"camera_type"));
				synchronized (this) {
					if (statuslist.contains(map3)) {
						statuslist.remove(map3);
						System.out.println(statuslist.size() + "***************");
					}
				}
				break;
			case 4:
				statusStr_id = R.string.pppp_status_disconnect;
				Map<String, Object> map4 = new HashMap<String, Object>();
				map4.put("camera_name", listItems.get(position).get(
						"camera_name"));
				map4.put("cameraid", listItems.get(position).get("cameraid"));
				map4.put("camera_user", listItems.get(position).get(
						"camera_user"));
				map4.put("camera_pwd", listItems.get(position).get("camera_pwd"));
				map4.put("camera_type", listItems.get(position).get(
						"camera_type"));
				synchronized (this) {
					if (statuslist.contains(map4)) {
						statuslist.remove(map4);
						System.out.println(statuslist.size() + "***************");
					}
				}
				break;
			case 5:
				statusStr_id = R.string.pppp_status_invalid_id;
				Map<String, Object> map5 = new HashMap<String, Object>();
				map5.put("camera_name", listItems.get(position).get(
						"camera_name"));
				map5.put("cameraid", listItems.get(position).get("cameraid"));
				map5.put("camera_user", listItems.get(position).get(
						"camera_user"));
				map5.put("camera_pwd", listItems.get(position).get("camera_pwd"));
				map5.put("camera_type", listItems.get(position).get(
						"camera_type"));
				synchronized (this) {
					if (statuslist.contains(map5)) {
						statuslist.remove(map5);
						System.out.println(statuslist.size() + "***************");
					}
				}
				break;
			case 6:
				statusStr_id = R.string.device_not_on_line;
				Map<String, Object> map6 = new HashMap<String, Object>();
				map6.put("camera_name", listItems.get(position).get(
						"camera_name"));
				map6.put("cameraid", listItems.get(position).get("cameraid"));
				map6.put("camera_user", listItems.get(position).get(
						"camera_user"));
				map6.put("camera_pwd", listItems.get(position).get("camera_pwd"));
				map6.put("camera_type", listItems.get(position).get(
						"camera_type"));
				synchronized (this) {
					if (statuslist.contains(map6)) {
						statuslist.remove(map6);
						System.out.println(statuslist.size() + "***************");
					}
				}
				break;
			case 7:
				statusStr_id = R.string.pppp_status_connect_timeout;
				Map<String, Object> map7 = new HashMap<String, Object>();
				map7.put("camera_name", listItems.get(position).get(
						"camera_name"));
				map7.put("cameraid", listItems.get(position).get("cameraid"));
				map7.put("camera_user", listItems.get(position).get(
						"camera_user"));
				map7.put("camera_pwd", listItems.get(position).get("camera_pwd"));
				map7.put("camera_type", listItems.get(position).get(
						"camera_type"));
				synchronized (this) {
					if (statuslist.contains(map7)) {
						statuslist.remove(map7);
						System.out.println(statuslist.size() + "***************");
					}
				}
				break;
			case 8:
				statusStr_id = R.string.pppp_status_wrongpwd;
				Map<String, Object> map8 = new HashMap<String, Object>();
				map8.put("camera_name", listItems.get(position).get(
						"camera_name"));
				map8.put("cameraid", listItems.get(position).get("cameraid"));
				map8.put("camera_user", listItems.get(position).get(
						"camera_user"));
				map8.put("camera_pwd", listItems.get(position).get("camera_pwd"));
				map8.put("camera_type", listItems.get(position).get(
						"camera_type"));
				synchronized (this) {
					if (statuslist.contains(map8)) {
						statuslist.remove(map8);
						System.out.println(statuslist.size() + "***************");
					}
				}
				break;
			// Covers the -1 that AddCamera and UpdateCamera store until the first status update
			// arrives.
			default:
				statusStr_id = R.string.pppp_status_unknown;
				Map<String, Object> map9 = new HashMap<String, Object>();
				map9.put("camera_name", listItems.get(position).get(
						"camera_name"));
				map9.put("cameraid", listItems.get(position).get("cameraid"));
				map9.put("camera_user", listItems.get(position).get(
						"camera_user"));
				map9.put("camera_pwd", listItems.get(position).get("camera_pwd"));
				map9.put("camera_type", listItems.get(position).get(
						"camera_type"));
				synchronized (this) {
					if (statuslist.contains(map9)) {
						statuslist.remove(map9);
						System.out.println(statuslist.size() + "***************");
					}
				}
				break;
			}
			cameraListItem.devStatus.setText(statusStr_id);
		}
		return convertView;
	}

	/**
	 * Each returned row overwrites the bitmap, so the last row's file is the one used. The results
	 * are left in picNumber and firstPic for getView. With zero rows, firstPic wraps a null bitmap,
	 * but a picNumber of 0 keeps it from being shown.
	 */
	public Drawable getFirstPic(String cameraid) {
		// Opens and closes the database on each call, and getView calls it for every row it draws,
		// so each draw costs a query plus a file decode.
		dbUtil.open();
		Bitmap bitmap = null;
		Cursor cursor = dbUtil.queryFirstpic(cameraid);
		// Takes the row count before the loop, so picNumber is set even when the loop runs zero
		// times.
		picNumber = cursor.getCount();
		while (cursor.moveToNext()) {
			String path = cursor.getString(cursor
					.getColumnIndex("filepath"));
			bitmap = BitmapFactory.decodeFile(path);
		}
		cursor.close();
		dbUtil.close();
		firstPic = new BitmapDrawable(bitmap);
		return firstPic;
	}

	/**
	 * Shows the settings popup for the row position it was built with.
	 */
	private class MyOnTouchListener implements View.OnTouchListener {

		private int position;
		private Map<String, Object> map;
		public ImageButton imgBtn;

		public MyOnTouchListener(int pos) {
			this.position = pos;
		}

		/**
		 * Acts only on ACTION_DOWN, so one press opens the popup once. Returning false leaves the
		 * event unconsumed, so the button's own touch handling still runs.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			imgBtn = (ImageButton) v;
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				ipcamClientActivity.showSettingPopWindow(position);
			return false;
		}
	}

	/**
	 * Reports a row's connection status to IpcamClientActivity when the row is touched.
	 */
	private class RowStatusTouchListener implements View.OnTouchListener {
		private int position;

		public RowStatusTouchListener(int pos) {
			this.position = pos;
		}

		/**
		 * Reads pppp_status at touch time rather than at draw time, so it reports the latest
		 * status. It runs for every touch event on the row, not only ACTION_DOWN, and does not
		 * consume the event.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			IpcamClientActivity.changeCameraStatus((Integer) listItems.get(
					position).get("pppp_status"));
			return false;
		}

	}

	/**
	 * Caches a row's child views in the row's tag so that a recycled view can be refilled without
	 * new lookups.
	 */
	public final class CameraListItem {
		public ImageView imgSnapShot;
		public TextView devName;
		public TextView devID;
		public TextView devType;
		public TextView devStatus;
		public ImageButton imgBtnSetting;
		public ImageView tv_risk;
	}

	/**
	 * Returns the live map, so a caller's edits change the row directly and no lock is taken.
	 */
	public Map<String, Object> getItemCamera(int position) {
		return listItems.get(position);
	}

	/**
	 * Rejects an id that is already listed. The new row starts with no snapshot and with -1 for
	 * both type and status, so it draws as unknown until updates arrive.
	 */
	public boolean AddCamera(String camera_name, String cameraid,
			String camera_user, String camera_pwd) {
		if (false == CheckCameraInfo(cameraid)) {
			return false;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("camera_snapshot", null);
		map.put("camera_name", camera_name);
		map.put("cameraid", cameraid);
		map.put("camera_user", camera_user);
		map.put("camera_pwd", camera_pwd);
		map.put("camera_type", -1);
		map.put("pppp_status", -1);
		synchronized (this) {
			listItems.add(map);
		}
		return true;
	}

	/**
	 * Returns true only when a stored value changed, so a caller can skip a redraw. An unknown id
	 * or an unchanged status gives false. Only the first row with the id is looked at.
	 */
	public boolean UpdateCameraStatus(String cameraid, int status) {
		synchronized (this) {
			int count = listItems.size();

			for (int index = 0; index < count; index++) {
				Map<String, Object> map = listItems.get(index);
				if (cameraid.equals(map.get("cameraid"))) {
					if (((Integer) map.get("pppp_status")).intValue() == status)
						return false;
					map.put("pppp_status", status);
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Same contract as UpdateCameraStatus, for camera_type. The type is part of the statuslist
	 * match key, so a changed type no longer matches an entry built with the old one.
	 */
	public boolean UpdateCameraType(String cameraid, int type) {
		synchronized (this) {
			int count = listItems.size();

			for (int index = 0; index < count; index++) {
				Map<String, Object> map = listItems.get(index);
				if (cameraid.equals(map.get("cameraid"))) {
					if (((Integer) map.get("camera_type")).intValue() == type)
						return false;
					map.put("camera_type", type);
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Scans every row without taking the lock, and the last row with a matching id wins. With no
	 * match, the returned bean has none of its fields set. The camera type is not copied.
	 */
	public CameraParamsBean getCameraParams(String did) {
		CameraParamsBean item = new CameraParamsBean();
		for (int i = 0; i < listItems.size(); i++) {
			Map<String, Object> map = listItems.get(i);
			if (((String) map.get("cameraid")).equals(did)) {
				String name = (String) map.get("camera_name");
				String user = (String) map.get("camera_user");
				String pwd = (String) map.get("camera_pwd");
				item.setDid(did);
				item.setName(name);
				item.setUser(user);
				item.setPwd(pwd);

			}
		}
		return item;
	}

	/**
	 * Returns true when no row holds this id, which is the only case in which AddCamera may
	 * insert.
	 */
	private boolean CheckCameraInfo(String cameraid) {
		synchronized (this) {
			int count = listItems.size();

			for (int index = 0; index < count; index++) {
				Map<String, Object> map = listItems
						.get(index);
				if (((String) map.get("cameraid")).equals(cameraid))
					return false;
			}
			return true;
		}
	}

	/**
	 * Returns a new map with the six text and number fields and no snapshot, so edits to it leave
	 * the row alone. A position past the end gives null, while a negative one makes listItems.get
	 * throw.
	 */
	public Map<String, Object> getItemContent(int position) {
		synchronized (this) {
			if (position >= listItems.size()) {
				return null;
			} else {
				Map<String, Object> map = listItems.get(position);
				String camera_name = (String) map.get("camera_name");
				String camera_id = (String) map.get("cameraid");
				String camera_user = (String) map.get("camera_user");
				String camera_pwd = (String) map.get("camera_pwd");
				int camera_type = (Integer) map.get("camera_type");
				int camera_status = (Integer) map.get("pppp_status");
				Map<String, Object> content = new HashMap<String, Object>();
				content.put("camera_name", camera_name);
				content.put("cameraid", camera_id);
				content.put("camera_user", camera_user);
				content.put("camera_pwd", camera_pwd);
				content.put("camera_type", camera_type);
				content.put("pppp_status", camera_status);
				return content;
			}
		}
	}

	/**
	 * Builds one bean per row with id, name, user, password and status but no type. The loop runs
	 * without the lock.
	 */
	public ArrayList<CameraParamsBean> getListItems() {

		ArrayList<CameraParamsBean> items = new ArrayList<CameraParamsBean>();
		for (int i = 0; i < listItems.size(); i++) {

			CameraParamsBean bean = new CameraParamsBean();
			Map<String, Object> item = listItems.get(i);
			String camera_name = (String) item.get("camera_name");
			String camera_id = (String) item.get("cameraid");
			String camera_user = (String) item.get("camera_user");
			String camera_pwd = (String) item.get("camera_pwd");
			int camera_status = (Integer) item.get("pppp_status");

			bean.setDid(camera_id);
			bean.setName(camera_name);
			bean.setPwd(camera_pwd);
			bean.setStatus(camera_status);
			bean.setUser(camera_user);
			items.add(bean);
		}
		return items;
	}

	/**
	 * Removes the first row with this id together with its online entry, and returns false when no
	 * row matches.
	 */
	public boolean delCamera(String cameraId) {

		Log.d(LOG_TAG, "Call delCamera");

		synchronized (this) {
			int count = listItems.size();
			for (int i = 0; i < count; i++) {
				String cameraId1 = (String) listItems.get(i).get("cameraid");
				// The key map is copied from the row before it is cleared below, since clear would
				// otherwise leave nothing to match in statuslist.
				Map<String, Object> cameraMap = new HashMap<String, Object>();
				cameraMap.put("camera_name",
						listItems.get(i).get("camera_name"));
				cameraMap.put("camera_user",
						listItems.get(i).get("camera_user"));
				cameraMap.put("cameraid", listItems.get(i).get("cameraid"));
				cameraMap.put("camera_pwd", listItems.get(i).get("camera_pwd"));
				cameraMap.put("camera_type",
						listItems.get(i).get("camera_type"));
				if (cameraId.equals(cameraId1)) {
					listItems.get(i).clear();
					listItems.remove(i);
					if (true == statuslist.contains(cameraMap)) {
						statuslist.remove(cameraMap);
					}

					// Returns right after the removal, so the shifted indexes and the stale count
					// are never used again.
					return true;
				}
			}
			return false;
		}

	}

	/**
	 * Edits the row in place and resets type and status to -1, so the old connection state is not
	 * shown, and drops the camera's online entry; the snapshot is kept. Returns false when oldid is
	 * not listed.
	 */
	public boolean UpdateCamera(String oldid, String newname, String newid,
			String newuser, String newpassword) {
		synchronized (this) {
			int count = listItems.size();
			for (int index = 0; index < count; index++) {
				Map<String, Object> cameramap = listItems.get(index);
				if (oldid.equals(cameramap.get("cameraid"))) {
					// Matches only on the old id, so the online entry goes no matter which of its
					// other values are stale.
					for (int i = statuslist.size() - 1; i >= 0; i--)
						if (oldid.equals(statuslist.get(i).get("cameraid")))
							statuslist.remove(i);
					cameramap.put("camera_name", newname);
					cameramap.put("cameraid", newid);
					cameramap.put("camera_user", newuser);
					cameramap.put("camera_pwd", newpassword);
					cameramap.put("camera_type", -1);
					cameramap.put("pppp_status", -1);

					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Stores the drawable under camera_snapshot, which getView then draws instead of the database
	 * picture. Returns false when the id is not listed.
	 */
	public boolean UpdateCameraImage(String cameraId, Drawable drawable) {
		synchronized (this) {
			int count = listItems.size();
			for (int index = 0; index < count; index++) {
				Map<String, Object> map = listItems.get(index);
				if (cameraId.equals(map.get("cameraid"))) {
					map.put("camera_snapshot", drawable);

					return true;
				}
			}
			return false;
		}
	}
}
