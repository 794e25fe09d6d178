/*
 * Lists alarm log entries for one camera from the local database and opens live view for it. The
 * camera's id, name, type, stream type and position come from the starting intent, are reloaded in
 * onNewIntent, and are passed unchanged to PlayActivity when any row is tapped. initData fills the
 * adapter with the first 30 rows the query returns, deletes the rows after them from the database,
 * and then the empty-state text or the list is shown.
 */
package object.vstc3.client;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import object.p2pipcam.adapter.AlarmLogAdapter;
import object.p2pipcam.bean.AlarmLogBean;
import object.p2pipcam.utils.DatabaseUtil;

public class AlarmLogActivity extends Activity implements OnClickListener {

	private Button btnBack;
	private ListView listView;
	private AlarmLogAdapter adapter;

	/**
	 * These come from the starting intent and are forwarded as they are to PlayActivity.
	 */
	private int cameraType;
	private int streamType;
	private String did, camName;
	private int pos;
	private TextView tvNoLog;

	private DatabaseUtil dbUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alarmlog);
		findView();
		
		setListener();
		// dbUtil and adapter must exist before getDataFromOther runs, because it calls initData,
		// which uses both.
		dbUtil = new DatabaseUtil(this);

		adapter = new AlarmLogAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Every row opens the same camera; the tapped position is not used, and pos goes
				// back as a string extra.
				Intent i = new Intent(AlarmLogActivity.this, PlayActivity.class);
				i.putExtra("stream_type", streamType);
				i.putExtra("camera_name", camName);
				i.putExtra("cameraid", did);
				i.putExtra("camera_type", cameraType);
				i.putExtra("position", pos + "");
				startActivity(i);
			}
		});
		getDataFromOther();
		
		// The choice is made after loading, so an empty log shows the no-log text instead of the
		// list.
		if (adapter.getCount() > 0) {
			listView.setVisibility(View.VISIBLE);
			tvNoLog.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			tvNoLog.setVisibility(View.VISIBLE);
		}
	}

	private void getDataFromOther() {
		Intent i = getIntent();
		cameraType = i.getIntExtra("camera_type", 0);
		streamType = i.getIntExtra("stream_type", 0);
		did = i.getStringExtra("cameraid");
		camName = i.getStringExtra("camera_name");
		// The extra is read as a decimal string; a missing extra gives 0, and text that is not a
		// number makes parseInt throw.
		pos = i.hasExtra("position") ? Integer.parseInt(i.getStringExtra("position")) : 0;
		
		Log.i("info", "AlarmLogActivity:---name:" + camName + "did:" + did
				+ "p2pMode:" + cameraType + "pos:" + pos + "!!!"+streamType);
		initData();
	}

	private void initData() {
		// Cleared first so that reloading from onNewIntent does not add duplicates.
		adapter.clearAllAlarmLog();
		dbUtil.open();
		Cursor cs = dbUtil.queryAllAlarmLog(did);
		if (null != cs) {
			int count = 0;
			while (cs.moveToNext()) {
				count++;
				// Only the first 30 rows are shown; later rows are deleted by camera id and
				// createtime. Example: 45 rows shows 30 and deletes 15, logging 1 to 15.
				if (count <= 30) {
					String createTime = cs.getString(cs
							.getColumnIndex("createtime"));
					String content = cs.getString(cs
							.getColumnIndex("content"));
					Log.d("tag", "createTime:" + createTime);
					AlarmLogBean bean = new AlarmLogBean();
					// Stored "Motion Alarm" is replaced by the localized string; other content is
					// shown as stored.
					if (content.equals("Motion Alarm")) {
						content = (String) getText(R.string.motionalarm);
					}
					bean.setContent(content);
					bean.setCreatetime(createTime);
					bean.setCamName(camName);
					adapter.addAlarmLog(bean);
				} else {
					// 超过30条的旧日志从数据库中删除
					String createTime = cs.getString(cs
							.getColumnIndex("createtime"));
					String content = cs.getString(cs
							.getColumnIndex("content"));
					dbUtil.delAlarmLog(did, createTime);
					Log.d("tag", "" + (count - 30));
				}
			}

			// A single refresh after all rows are added.
			adapter.notifyDataSetChanged();
			cs.close();
		}
		dbUtil.close();
	}

	private void setListener() {
		btnBack.setOnClickListener(this);
	}

	private void findView() {
		btnBack = (Button) findViewById(R.id.back);
		listView = (ListView) findViewById(R.id.listView1);
		tvNoLog = (TextView) findViewById(R.id.no_log);
		RelativeLayout r1 = (RelativeLayout) findViewById(R.id.linearLayout1);
		Bitmap b1 = BitmapFactory.decodeResource(getResources(),
				R.drawable.top_bg);
		BitmapDrawable bd = new BitmapDrawable(b1);
		bd.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
		bd.setDither(true);
		r1.setBackgroundDrawable(bd);
	}

	/**
	 * setIntent is needed so that getIntent in getDataFromOther returns this new intent rather
	 * than the first one.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		getDataFromOther();
		listView.setVisibility(adapter.getCount() > 0 ? View.VISIBLE : View.GONE);
		tvNoLog.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the references once the activity is gone.
		dbUtil = null;
		adapter = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}
}
