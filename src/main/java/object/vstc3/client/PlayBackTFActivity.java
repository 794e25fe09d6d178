/*
 * Lists the recordings stored on a camera and plays one of them inside the screen. Binding to
 * BridgeService in onCreate leads to onServiceConnected, which asks the camera for its record
 * list. The reply reaches CallBackCgiResult off the UI thread and is passed to mHandler as message
 * 1, which refills the ListView. Tapping an entry starts playback through the bound service. Its
 * frames arrive in setVideoData, are turned into bitmaps and are handed to mHandler as message 2.
 * Stop, back and onDestroy all end playback for the same camera id.
 */
package object.vstc3.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import vstc2.nativecaller.NativeCaller;

/**
 * Remote (TF-card) playback: lists the recordings on the camera's SD card (get_record_file.cgi) and
 * plays the one tapped; its frames come through BridgeService.
 */
public class PlayBackTFActivity extends BaseActivity implements View.OnClickListener, BridgeService.CgiInterface {
	private static final String LOG_TAG = "PlayBackTFActivity";

	/**
	 * Stays null until the service connects. play and stop both check it, so a tap before binding
	 * only logs and changes nothing.
	 */
	private BridgeService mBridgeService;
	private String strDID, strName, strUser, strPwd;
	private Button back, btnStop;
	private TextView tvTitle, tvEmpty;
	private ListView listView;
	private ImageView imgPlay;
	private ArrayAdapter<String> adapter;
	/**
	 * This is the adapter's backing list. Only handleMessage changes it, in place, and then
	 * notifies the adapter, so edits stay on the UI thread.
	 */
	private ArrayList<String> records = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.playback_tf);
		getDataFromOther();
		findView();
		// Registered before binding, so the record-list reply finds this screen as its receiver.
		// That reply can only come after the request sent once the service connects.
		BridgeService.setCgiInterface(this);
		bindService(new Intent(this, BridgeService.class), mConn, Context.BIND_AUTO_CREATE);
	}

	private void getDataFromOther() {
		Intent intent = getIntent();
		strDID = intent.getStringExtra("cameraid");
		strName = intent.getStringExtra("camera_name");
		strUser = intent.getStringExtra("camera_user");
		strPwd = intent.getStringExtra("camera_pwd");
		Log.d(LOG_TAG, "did:" + strDID + " name:" + strName);
	}

	private void findView() {
		back = (Button) findViewById(R.id.back);
		btnStop = (Button) findViewById(R.id.playback_stop);
		tvTitle = (TextView) findViewById(R.id.playback_title);
		tvEmpty = (TextView) findViewById(R.id.playback_empty);
		listView = (ListView) findViewById(R.id.playback_list);
		imgPlay = (ImageView) findViewById(R.id.playback_image);
		back.setOnClickListener(this);
		btnStop.setOnClickListener(this);
		tvTitle.setText(strName);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, records);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				play(records.get(position));
			}
		});
		setTitleBarBg();
	}

	private ServiceConnection mConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mBridgeService = ((BridgeService.ControllerBinder) service).getBridgeService();
			// The list request waits until the service is bound. Its reply comes back in
			// CallBackCgiResult.
			NativeCaller.TransferMessage(strDID, "get_record_file.cgi?loginuse=" + strUser + "&loginpas=" + strPwd, 1);
		}
	};

	private void play(String filename) {
		// A return of 0 from startPlayBack counts as not started. The image and stop button then
		// stay hidden, which also keeps message 2 frames from being drawn.
		if (mBridgeService == null || mBridgeService.startPlayBack(this, strDID, filename) == 0) {
			Log.d(LOG_TAG, "playback not started: " + filename);
			return;
		}
		imgPlay.setVisibility(View.VISIBLE);
		btnStop.setVisibility(View.VISIBLE);
	}

	private void stop() {
		if (mBridgeService != null) {
			mBridgeService.stopPlayBack(strDID);
		}
		// Hiding the stop button is what mHandler checks. Frames still arriving after stop are
		// therefore dropped instead of drawn.
		imgPlay.setVisibility(View.GONE);
		btnStop.setVisibility(View.GONE);
	}

	/** The record list: var record_num=N; var record_name_i=...; (stand-in thread). */
	@Override
	public void CallBackCgiResult(String did, String cgi, String text) {
		// Replies for other cameras, or for any other CGI command, are ignored.
		if (!did.equals(strDID) || !"get_record_file.cgi".equals(cgi)) {
			return;
		}
		ArrayList<String> names = new ArrayList<String>();
		String num = BridgeService.value(text, "record_num");
		// A missing record_num yields an empty value and so zero entries. With record_num=3, the
		// names record_name_0 to record_name_2 are read in order.
		int count = num.length() == 0 ? 0 : Integer.parseInt(num);
		for (int i = 0; i < count; i++) {
			names.add(BridgeService.value(text, "record_name_" + i));
		}
		// The list is built off the UI thread and handed over whole as the message object, so
		// records is touched only in handleMessage.
		Message msg = mHandler.obtainMessage(1, names);
		mHandler.sendMessage(msg);
	}

	/** A frame of the clip being played (stand-in thread): type 1 is YUV420. */
	public void setVideoData(String did, byte[] data, int type, int len, int width, int height) {
		// Frames from other cameras, and any type other than 1, are dropped.
		if (!did.equals(strDID) || type != 1) {
			return;
		}
		// RGB_565 uses two bytes per pixel. A 640x480 frame therefore needs 614400 bytes, which is
		// what copyPixelsFromBuffer reads for a bitmap of that size.
		byte[] rgb = new byte[width * height * 2];
		NativeCaller.YUV4202RGB565(data, rgb, width, height);
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		bmp.copyPixelsFromBuffer(ByteBuffer.wrap(rgb));
		mHandler.sendMessage(mHandler.obtainMessage(2, bmp));
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				records.clear();
				records.addAll((ArrayList<String>) msg.obj);
				adapter.notifyDataSetChanged();
				tvEmpty.setText(R.string.playback_no_record);
				// The empty label shows only when the camera reported no recordings.
				tvEmpty.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
				break;
			case 2:
				// Frames are drawn only while the stop button is visible, that is, between a
				// started play and stop.
				if (btnStop.getVisibility() == View.VISIBLE) {
					imgPlay.setImageBitmap((Bitmap) msg.obj);
				}
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.playback_stop:
			stop();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static callback is cleared first, so replies arriving during teardown no longer
		// reach this activity. Playback is then stopped and the service unbound.
		BridgeService.setCgiInterface(null);
		if (mBridgeService != null) {
			mBridgeService.stopPlayBack(strDID);
		}
		unbindService(mConn);
	}
}
