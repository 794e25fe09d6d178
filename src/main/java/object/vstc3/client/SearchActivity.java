/*
 * Runs a timed search for cameras, lists what is found, and lets the user pick one to add.
 * onCreate builds the spinner dialog and the list, then binds BridgeService. Only once the binding
 * connects does the activity hand itself to the service and start the first search. Each search
 * starts the native scan and shows the spinner; after SEARCH_TIME milliseconds it stops the scan,
 * hides the spinner and redraws the list. Found cameras enter the adapter through
 * setSearchResultData, and a refresh clears the adapter before searching again.
 */
package object.vstc3.client;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Map;

import object.p2pipcam.adapter.SearchListAdapter;

import vstc2.nativecaller.NativeCaller;

public class SearchActivity extends Activity {
	private static final String LOG_TAG = "SearchActivity";
	private static final int MENU_ID_REFRESH = 0x1;
	/**
	 * Length of each search in milliseconds: 3000, so the spinner shows for three seconds before
	 * the results are drawn.
	 */
	private static final int SEARCH_TIME = 3000;

	private BridgeService mServiceBridge;
	private ListView searchList = null;
	private SearchListAdapter listAdapter = null;
	private ImageView imgRefresh = null;
	private ProgressDialog progressdlg = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(LOG_TAG, "SearchActivity onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.search);
		progressdlg = new ProgressDialog(this);
		progressdlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressdlg.setMessage(getString(R.string.searching_tip));
		findView();
		setControlListener();
		listAdapter = new SearchListAdapter(this);
		searchList.setAdapter(listAdapter);

		Intent intent = new Intent();
		intent.setClass(this, BridgeService.class);
		// BIND_AUTO_CREATE starts the service if needed; the search itself waits for
		// onServiceConnected rather than starting here.
		bindService(intent, mConn, Context.BIND_AUTO_CREATE);
	}

	public void setSearchResultData(int nCameraCount, String strID,
			String strName, String strIP, String strPort, int port) {
		// Only the id, name and IP are passed to the adapter; the count and both port values are
		// not used.
		if (!listAdapter.AddCamera(strID, strName, strIP))
			return;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item;
		item = menu.add(Menu.NONE, MENU_ID_REFRESH, Menu.NONE,
				R.string.refresh);
		item.setIcon(R.drawable.refresh);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (item.getItemId() == MENU_ID_REFRESH) {
			RefreshSearchList();
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	private void startSearch() {
		NativeCaller.StartSearch();
		progressdlg.show();
		// The delayed runnable ends the search, so each search stops itself after SEARCH_TIME
		// without further user action.
		handler.postDelayed(updateThread, SEARCH_TIME);
	}

	@Override
	protected void onStop() {
		// Stops the native scan whenever the activity is no longer visible.
		NativeCaller.StopSearch();
		super.onStop();
	}

	private void setControlListener() {
		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, Object> item = listAdapter.getItemContent(position);
				// A null item means nothing is at that position, so the tap is ignored.
				if (item == null)
					return;

				String cameraname = (String) item.get("camera_name");
				String cameraid = (String) item.get("cameraid");
				Intent intent = new Intent(SearchActivity.this,
						AddCameraActivity.class);
				// option 1: add a camera
				intent.putExtra("camera_option", 1);
				intent.putExtra("camera_name", cameraname);
				// The add screen is prefilled with the user name admin and an empty password.
				intent.putExtra("camera_user", "admin");
				intent.putExtra("camera_pwd", "");
				intent.putExtra("cameraid", cameraid);

				startActivity(intent);
			}

		});

		imgRefresh.setOnClickListener(new ImageView.OnClickListener() {
			@Override
			public void onClick(View v) {
				RefreshSearchList();
			}
		});

		progressdlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Consuming BACK keeps the spinner up until the timed runnable dismisses it, so
				// the search cannot be cut short from the dialog.
				if (keyCode == KeyEvent.KEYCODE_BACK)
					return true;
				else
					return false;
			}
		});
	}

	private void RefreshSearchList() {
		// Stops any running scan and clears the list first, so the list is empty when the new
		// search begins.
		NativeCaller.StopSearch();
		listAdapter.ClearAll();
		listAdapter.notifyDataSetChanged();
		startSearch();
	}

	private void findView() {
		searchList = (ListView) findViewById(R.id.cameralist);
		imgRefresh = (ImageView) findViewById(R.id.imgRefresh);
	}

	private ServiceConnection mConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mServiceBridge = ((BridgeService.ControllerBinder) service)
					.getBridgeService();
			// Registers this activity with the service before the first scan starts.
			mServiceBridge.setSearchActivity(SearchActivity.this);

			startSearch();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending runnable stops it from touching the dialog and the list after the
		// activity is gone.
		handler.removeCallbacks(updateThread);
		progressdlg.dismiss();
		unbindService(mConn);
	}

	/**
	 * Created during construction on the main thread, so runnables posted to it run on that
	 * thread.
	 */
	Handler handler = new Handler();
	Runnable updateThread = new Runnable() {
		public void run() {
			NativeCaller.StopSearch();
			progressdlg.dismiss();
			// The redraw is requested through a second handler with what set to 1, the only value
			// that handler acts on.
			Message msg = updateListHandler.obtainMessage();
			msg.what = 1;
			updateListHandler.sendMessage(msg);
		}
	};

	Handler updateListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				listAdapter.notifyDataSetChanged();
			}
		}
	};
}
