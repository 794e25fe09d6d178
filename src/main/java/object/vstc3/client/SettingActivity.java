/*
 * Shows one camera's settings screen: an edit/delete list that is always present and, when status
 * is 2, a list of setting entries that each start their own screen with the camera ID and name.
 * For status 2, onCreate shows a spinner, asks for the camera status through NativeCaller after
 * one second and waits up to ten seconds. DecodeCallback checks the reported system version and
 * posts PARAMS, whose handler builds the list with or without the decode entry, while the timeout
 * builds the plain list. Every exit by back key, back button or confirmed deletion goes through
 * setBackData.
 */
package object.vstc3.client;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import object.p2pipcam.adapter.SettingListAdapter;
import object.p2pipcam.utils.DatabaseUtil;

import vstc2.nativecaller.NativeCaller;

/**
 * Implements DecodeInterface so it can be handed to BridgeService.setDecodeInterface, which
 * happens only for status 2 and is undone in onDestroy.
 */
public class SettingActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener,
		BridgeService.DecodeInterface {

	private static final String LOG_TAG = "SettingActivity";

	private TextView tvCameraName;
	private TextView tvSet;
	private Button back;

	private String strDID;
	private String cameraName;
	private String user;
	private String pwd;
	/**
	 * Parsed from the "status" extra. Only the value 2 turns on the version query, the tvSet label
	 * and the setting entries; any other value leaves the settings list empty.
	 */
	private int status;
	Context context;
	/**
	 * Put under the "temp" key only when leaving by back key or back button, not after a deletion.
	 */
	private String temp = "temp";
	Bundle resultBundle = new Bundle();
	Intent resultIntent = new Intent();
	/**
	 * List position of the decode entry, the seventh item that only initItemDe adds. onItemClick
	 * matches it alongside WIFI to OTHERS, which are positions 0 to 5 in the order both builders
	 * add them.
	 */
	private static final int DECODE = 6;
	private static final int TIMEOUT = 10 * 1000;
	private ProgressDialog progressDialog = null;
	private static final int GET = 0;
	private static final int PARAMS = 1;

	/**
	 * Acts only while the spinner still shows, so once PARAMS has dismissed it this does nothing.
	 * Otherwise it builds the list without the decode entry.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Log.e("demodebug", "setting : runnable");
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				initItem();
			}
		}
	};

	@Override
	public void DecodeCallback(String strDID, String sysver, String appver, String extra) {
		choiceH264visi = getIsH264(sysver);
		Log.e("demodebug", "setting : DecodeCallback strDID=" + strDID + ", sysver=" + sysver + ", appver=" + appver
				+ ", choiceH264visi=" + choiceH264visi);
		// Handing the list building to the handler keeps view changes on the handler's thread,
		// whatever thread delivers this callback.
		handler.sendEmptyMessage(PARAMS);
	}

	public void setCallBackTransCMDString(String cameraID, String jsonString) {
		Log.e("demodebug", "setting : setCallBackTransCMDString strDID=" + cameraID + ", state=" + jsonString);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET:
				Log.e("demodebug", "setting : NativeCaller.TransferMessage h264 strDID=" + strDID);
				NativeCaller.TransferMessage(strDID, "get_status.cgi?loginuse=admin&loginpas=" + pwd + "&user=admin&pwd="
						+ pwd, 1);
				break;
			case PARAMS:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (choiceH264visi) {
					initItemDe();
				} else {
					initItem();
				}
				break;
			default:
				break;
			}
		}

	};

	private final int RESULT_CODE = 200;
	private ListView mListView = null;
	private ListView editListView = null;
	private final int WIFI = 0;// wifi
	private final int USER = 1;// 用户管理
	private final int ALARM = 2;// 报警管理
	private final int DATETIME = 3;// 时间设置
	private final int SDCard = 4;// SD卡管理
	private final int OTHERS = 5;// 其他设置
	private DatabaseUtil dbUtil = null;

	private List<String> listItems;
	private List<String> elistItems;

	/**
	 * Position of this camera in the calling screen, returned as "backPosition" after a deletion;
	 * it is 0 when the extra is absent.
	 */
	private int selectPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getDataFromOther();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);
		initData();
		findView();

		if (status == 2) {
			BridgeService.setDecodeInterface(this);
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
			//开始计算超时
			handler.postDelayed(runnable, TIMEOUT);
			// The request goes out one second after the timeout starts, so the camera has nine
			// seconds left to answer.
			handler.sendEmptyMessageDelayed(GET, 1 * 1000);
		} else {
			initItem();
		}

		SettingListAdapter adapter = new SettingListAdapter(this, elistItems);
		editListView.setAdapter(adapter);
		editListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					Intent intent = new Intent(SettingActivity.this, AddCameraActivity.class);
					intent.putExtra("camera_option", 2);
					intent.putExtra("camera_name", cameraName);
					intent.putExtra("cameraid", strDID);
					intent.putExtra("camera_user", user);
					intent.putExtra("camera_pwd", pwd);
					startActivity(intent);
					break;
				case 1:
					showDelSureDialog(strDID);
					break;
				}
			}

		});

		tvCameraName.setText(cameraName + " " + getResources().getString(R.string.setting));

	}

	/** Back from an entry (the User screen may have changed the password), the entries get the saved one. */
	@Override
	protected void onResume() {
		super.onResume();
		pwd = savedPassword(strDID);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending timeout runnable and any GET message so neither runs against a
		// destroyed activity, then hands null to BridgeService in place of this activity.
		handler.removeCallbacksAndMessages(null);
		BridgeService.setDecodeInterface(null);
	}

	/**
	 * 删除对应摄像头的确认框
	 * 
	 * @param id
	 *            摄像头ID
	 */
	private void showDelSureDialog(final String id) {
		// 创建自定义对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.del_alert);

		// 为对话框设置一个正数按钮
		builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.i("info", "@@@@@@@@@__did" + strDID);
				// The database is opened and closed around the single delete. isDismiss is then
				// set so setBackData adds the position and ID before the screen finishes.
				dbUtil.open();
				dbUtil.deleteCamera(id);
				dbUtil.close();
				isDismiss = true;
				setBackData();

			}
		});
		// 为对话框设置一个负数按钮
		builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.show();
	}

	private void getDataFromOther() {

		Intent intent = this.getIntent();
		selectPosition = intent.getIntExtra("selectPosition", 0);
		strDID = intent.getStringExtra("cameraid");
		Log.i("info", "DID-----" + strDID);
		cameraName = intent.getStringExtra("camera_name");
		user = intent.getStringExtra("camera_user");
		pwd = intent.getStringExtra("camera_pwd");
		// The caller must pass "status" as a decimal string; a missing or non-numeric extra makes
		// parseInt throw and onCreate fail.
		status = Integer.parseInt(intent.getStringExtra("status"));
	}

	private void initData() {
		dbUtil = new DatabaseUtil(this);
		elistItems = new ArrayList<String>();
		Resources res = this.getResources();
		elistItems.add(res.getString(R.string.edit_camera));
		elistItems.add(res.getString(R.string.delete_camera));
	}

	/**
	 * Builds the settings list without the decode entry. Each call makes a new adapter, so a later
	 * call replaces the earlier list.
	 */
	private void initItem() {
		listItems = new ArrayList<String>();
		Resources res = this.getResources();
		if (status == 2) {
			listItems.add(res.getString(R.string.setting_wifi));
			listItems.add(res.getString(R.string.setting_user));
			listItems.add(res.getString(R.string.setting_alerm));
			listItems.add(res.getString(R.string.setting_time));
			listItems.add(res.getString(R.string.setting_sdcard));
			listItems.add(res.getString(R.string.setting_other));
		}

		SettingListAdapter adapter = new SettingListAdapter(this, listItems);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
	}

	private void initItemDe() {
		listItems = new ArrayList<String>();
		Resources res = this.getResources();
		if (status == 2) {
			listItems.add(res.getString(R.string.setting_wifi));
			listItems.add(res.getString(R.string.setting_user));
			listItems.add(res.getString(R.string.setting_alerm));
			listItems.add(res.getString(R.string.setting_time));
			listItems.add(res.getString(R.string.setting_sdcard));
			listItems.add(res.getString(R.string.setting_other));
			listItems.add(res.getString(R.string.setting_decode));
		}

		SettingListAdapter adapter = new SettingListAdapter(this, listItems);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
	}

	private void findView() {
		editListView = (ListView) findViewById(R.id.editcameralist);
		mListView = (ListView) findViewById(R.id.settinglist);
		tvCameraName = (TextView) findViewById(R.id.tv_camera_setting);
		tvSet = (TextView) findViewById(R.id.tvset);
		if (status == 2) {
			tvSet.setVisibility(View.VISIBLE);
		} else {
			tvSet.setVisibility(View.GONE);
		}
		back = (Button) this.findViewById(R.id.back);
		back.setOnClickListener(this);
		RelativeLayout top = (RelativeLayout) this.findViewById(R.id.top);
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.top_bg);
		BitmapDrawable bd = new BitmapDrawable(bm);
		bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		bd.setDither(true);
		top.setBackgroundDrawable(bd);

	}

	/**
	 * Dispatches by list position. Only ALARM and DECODE also get pwd, which onResume refreshes,
	 * and positions with no matching case are ignored.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
		case WIFI:
			Intent intent = new Intent(SettingActivity.this, SettingWifiActivity.class);
			intent.putExtra("cameraid", strDID);
			intent.putExtra("camera_name", cameraName);
			startActivity(intent);
			break;
		case USER:
			Intent intent1 = new Intent(SettingActivity.this, SettingUserActivity.class);
			intent1.putExtra("cameraid", strDID);
			intent1.putExtra("camera_name", cameraName);
			startActivity(intent1);
			break;
		case ALARM:
			Intent intent2 = new Intent(SettingActivity.this, SettingAlarmActivity.class);
			intent2.putExtra("cameraid", strDID);
			intent2.putExtra("camera_name", cameraName);
			intent2.putExtra("camera_pwd", pwd);
			startActivity(intent2);
			break;
		case DATETIME:
			Intent intent3 = new Intent(SettingActivity.this, SettingDateActivity.class);
			intent3.putExtra("cameraid", strDID);
			intent3.putExtra("camera_name", cameraName);
			startActivity(intent3);
			break;
		case SDCard:
			Intent intent4 = new Intent(SettingActivity.this, SettingSDCardActivity.class);
			intent4.putExtra("cameraid", strDID);
			intent4.putExtra("camera_name", cameraName);
			startActivity(intent4);
			break;
		case OTHERS:
			Intent intent5 = new Intent(SettingActivity.this, OthersSettingActivity.class);
			intent5.putExtra("camera_name", cameraName);
			intent5.putExtra("cameraid", strDID);
			startActivity(intent5);
			break;
		case DECODE:
			Intent intent6 = new Intent(SettingActivity.this, SettingDecodeActivity.class);
			intent6.putExtra("cameraid", strDID);
			intent6.putExtra("camera_name", cameraName);
			intent6.putExtra("camera_pwd", pwd);
			startActivity(intent6);
			break;
		default:
			break;
		}

	}

	/**
	 * isDismiss is set only by a confirmed deletion, so after back navigation the result carries
	 * only "temp". Result code 200 is used in both cases, and the activity finishes either way.
	 */
	public void setBackData() {
		if (isDismiss) {
			resultBundle.putInt("backPosition", selectPosition);
			resultBundle.putString("DID", strDID);
		}
		resultIntent.putExtras(resultBundle);
		this.setResult(RESULT_CODE, resultIntent);
		Log.i("info", "back\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdOK");
		this.finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acting only on the first event of a held back key keeps setBackData from running
		// repeatedly. Returning true consumes the key so the default back handling does not also
		// run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			resultBundle.putString("temp", temp);
			setBackData();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		resultBundle.putString("temp", temp);
		setBackData();
	}

	private boolean choiceH264visi = false;
	private boolean isDismiss = false;
	private boolean getIsH264(String sysver) {
		boolean h264 = false;
		int subV = 0;
		String strSubV = "";
		int subSub = 0;
		String strSubSub = "";
		try {
			String strs[] = sysver.split("\\.");
			for (int i = 0; i < strs.length; i++) {
				strSubV = strs[1];
				strSubSub = strs[2];
			}
			subV = Integer.parseInt(strSubV);
			subSub = Integer.parseInt(strSubSub);
		} catch (Exception e) {
			subV = subSub = 0;
		}
		h264 = subV == 53 && subSub == 210;
		return h264;
	}
}
