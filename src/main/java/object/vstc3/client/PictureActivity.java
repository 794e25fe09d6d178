/*
 * Shows the cameras passed in by the launching screen in a list, and two tab buttons switch
 * between browsing pictures stored on the phone or on the camera. onCreate reads the list before
 * building the adapter over it. It then registers a receiver for "camera_status_change" broadcasts
 * that pushes new status values into the adapter. A tap on a row acts on the adapter's current
 * mode: local mode opens the local picture list for that camera, and remote mode checks the
 * camera's status. onDestroy unregisters the receiver and empties the list.
 */
package object.vstc3.client;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import object.p2pipcam.adapter.PictureActivityAdapter;
import object.p2pipcam.bean.CameraParamsBean;

public class PictureActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private Button btnPhone;
	private Button btnRemote;
	private ListView listView;
	private PictureActivityAdapter mAdapter;
	/**
	 * This instance's cameras, taken in onCreate from the "listcamera" extra, then cleared and set
	 * to null in onDestroy.
	 */
	private ArrayList<CameraParamsBean> arrayList;
	private MyStatusBroadCast broadcast;//camera状态改变的广播接收者
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the adapter is created so that the adapter is given the camera list from
		// the intent.
		getDataFromOther();
		setContentView(R.layout.pictureactivity);
		findView();
		setListener();
		mAdapter = new PictureActivityAdapter(this, arrayList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		broadcast = new MyStatusBroadCast();
		// Only broadcasts with this action reach the receiver, and RECEIVER_NOT_EXPORTED limits
		// them to ones sent from within this app.
		IntentFilter filter = new IntentFilter("camera_status_change");
		registerReceiver(broadcast, filter, RECEIVER_NOT_EXPORTED) ;
	}

	private void setListener() {
		btnPhone.setOnClickListener(this);
		btnRemote.setOnClickListener(this);
	}
	private void getDataFromOther() {
		Intent intent = getIntent();
		arrayList = (ArrayList<CameraParamsBean>) intent.getSerializableExtra("listcamera");
	}

	private void findView() {
		btnPhone = (Button) findViewById(R.id.picture_phone);
		btnRemote = (Button) findViewById(R.id.picture_remote);
		listView = (ListView) findViewById(R.id.piclistview);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.picture_phone:
			// Swaps the two tab backgrounds so the pressed look marks the selected source, then
			// records the mode in the adapter.
			btnPhone.setBackgroundResource(R.drawable.checktopleft_pressed);
			btnRemote.setBackgroundResource(R.drawable.checkright_normal);
			// 1: local pictures on the phone
			mAdapter.setMode(1);
			break;
		case R.id.picture_remote:
			btnRemote.setBackgroundResource(R.drawable.checkright_pressed);
			btnPhone.setBackgroundResource(R.drawable.checkleft_normal);
			// 2: remote pictures on the camera
			mAdapter.setMode(2);
			break;
		}
		// Runs after either button so the rows are redrawn for the newly chosen mode.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped position is used directly as an index into arrayList to read that camera's
		// id, name and status.
		CameraParamsBean cameraParamsBean = arrayList.get(position);
		String did = cameraParamsBean.getDid();
		String camera_name = cameraParamsBean.getName();
		int status = cameraParamsBean.getStatus();
		switch(mAdapter.getMode()){
		case 1:
			Intent intent = new Intent(PictureActivity.this,LocalPicOrVedioList.class);
			// LocalPicOrVedioList receives the camera by name and id under these extra keys.
			intent.putExtra("camera_name", camera_name);
			intent.putExtra("cameraid", did);
			startActivity(intent);
			break;
		case 2:
			// status 2: camera is online
			if(status != 2){
				showToast(R.string.remote_pic_offline);
			}
			break;
		}
	}
	public void showToast(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	public void showToast(int resId){
		Toast.makeText(this, getResources().getString(resId), Toast.LENGTH_LONG).show();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate before the list is cleared and dropped.
		unregisterReceiver(broadcast);
		arrayList.clear();
		arrayList = null;
	}
	private class MyStatusBroadCast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is checked again here even though the filter already limits which
			// broadcasts arrive.
			if("camera_status_change".equals(intent.getAction())){
				String cameraid = intent.getStringExtra("cameraid");
				// -1 is used when the broadcast carries no status value; the status is handed to
				// the adapter together with the camera id it belongs to.
				int pppp_status = intent.getIntExtra("pppp_status", -1);
				mAdapter.changeCameraStatus(cameraid, pppp_status);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
