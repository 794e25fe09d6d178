/*
 * Shows which network a camera is on and which networks it can see, and joins one of them.
 * onCreate sends the current-network and scan requests together. Replies come through
 * CallBackCgiResult, are tagged WIFI, SCAN or SET, and are handled on the UI thread. Scan results
 * fill three lists kept at matching indexes, one of which backs the ListView, so a tapped position
 * also selects the SSID and security type. After a set reply with result 0, the current network is
 * read again.
 */
package object.vstc3.client;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import vstc2.nativecaller.NativeCaller;

/**
 * Shows the network the camera uses and the networks it sees; a tapped network, with its password, is set on
 * the camera (set_wifi.cgi).
 */
public class SettingWifiActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		BridgeService.CgiInterface {

	private static final String LOG_TAG = "SettingWifiActivity";
	private static final int WIFI = 0;
	private static final int SCAN = 1;
	private static final int SET = 2;

	private String strDID = null;
	private String strPwd = null;
	private Button btnBack = null;
	private TextView tvSsid = null;
	private ListView wifiList = null;
	/**
	 * ssidList, securityList and itemList are cleared and refilled together, so index i means the
	 * same network in all three.
	 */
	private List<String> ssidList = new ArrayList<String>();
	private List<String> securityList = new ArrayList<String>();
	/**
	 * Backs the adapter. Its entries are display labels, not SSIDs, which is why taps read
	 * ssidList.
	 */
	private List<String> itemList = new ArrayList<String>();
	private ArrayAdapter<String> adapter = null;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String text = (String) msg.obj;
			switch (msg.what) {
			case WIFI:
				String ssid = getCgiValue(text, "wifi_ssid=");
				// A value of -1 or an empty SSID is shown as no network.
				if (ssid.equals("-1") || ssid.length() == 0) {
					tvSsid.setText(R.string.wifi_none);
				} else {
					tvSsid.setText(ssid);
				}
				break;
			case SCAN:
				// The progress is dismissed on the scan reply, not on the current-network reply.
				dismissProgress();
				ssidList.clear();
				securityList.clear();
				itemList.clear();
				int count = 0;
				try {
					// A missing or non-numeric ap_number gives an empty list.
					count = Integer.parseInt(getCgiValue(text, "ap_number="));
				} catch (NumberFormatException e) {
					count = 0;
				}
				for (int i = 0; i < count; i++) {
					String apSsid = getCgiValue(text, "ap_ssid[" + i + "]=");
					ssidList.add(apSsid);
					securityList.add(getCgiValue(text, "ap_security[" + i + "]="));
					// The label joins SSID and signal: Home with signal 80 reads "Home  80%".
					itemList.add(apSsid + "  " + getCgiValue(text, "ap_signal[" + i + "]=") + "%");
				}
				adapter.notifyDataSetChanged();
				break;
			case SET:
				if ("0".equals(getCgiValue(text, "result="))) {
					Toast.makeText(SettingWifiActivity.this, R.string.wifi_set_ok, Toast.LENGTH_SHORT).show();
					// Refreshes the top label so it shows the network just set.
					NativeCaller.TransferMessage(strDID, "get_wifi.cgi?loginuse=admin&loginpas=" + strPwd, 1);
				} else {
					Toast.makeText(SettingWifiActivity.this, R.string.wifi_set_fail, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getDataFromOther();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_wifi);
		findView();
		waitForReply(this);
		NativeCaller.TransferMessage(strDID, "get_wifi.cgi?loginuse=admin&loginpas=" + strPwd, 1);
		NativeCaller.TransferMessage(strDID, "get_wifi_scan.cgi?loginuse=admin&loginpas=" + strPwd, 1);
	}

	private void getDataFromOther() {
		Intent intent = getIntent();
		strDID = intent.getStringExtra("cameraid");
		strPwd = savedPassword(strDID);
	}

	private void findView() {
		btnBack = (Button) findViewById(R.id.back);
		btnBack.setOnClickListener(this);
		tvSsid = (TextView) findViewById(R.id.wifi_ssid);
		wifiList = (ListView) findViewById(R.id.wifi_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, itemList);
		wifiList.setAdapter(adapter);
		wifiList.setOnItemClickListener(this);
		setTitleBarBg();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final String ssid = ssidList.get(position);
		// Networks whose security is none are set at once with an empty key, without a dialog.
		if ("none".equals(securityList.get(position))) {
			setWifi(ssid, "");
			return;
		}
		final EditText editPwd = new EditText(this);
		// The password input type hides the typed characters.
		editPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		new AlertDialog.Builder(this).setTitle(ssid).setMessage(R.string.wifi_pwd).setView(editPwd)
				.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// editPwd is read when OK is pressed, not when the dialog opens.
						setWifi(ssid, editPwd.getText().toString());
					}
				}).setNegativeButton(R.string.str_cancel, null).show();
	}

	private void setWifi(String ssid, String key) {
		try {
			// SSID and key are URL-encoded as UTF-8, so a space or & in either does not break the
			// query.
			NativeCaller.TransferMessage(strDID, "set_wifi.cgi?ssid=" + URLEncoder.encode(ssid, "UTF-8") + "&key="
					+ URLEncoder.encode(key, "UTF-8") + "&loginuse=admin&loginpas=" + strPwd, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void CallBackCgiResult(String did, String cgi, String text) {
		Log.d(LOG_TAG, "CallBackCgiResult did:" + did + " cgi:" + cgi + " " + text);
		// Replies for other cameras, or for commands other than the three handled, produce no
		// message.
		if (!did.equals(strDID)) {
			return;
		}
		Message msg = new Message();
		if ("get_wifi.cgi".equals(cgi)) {
			msg.what = WIFI;
		} else if ("get_wifi_scan.cgi".equals(cgi)) {
			msg.what = SCAN;
		} else if ("set_wifi.cgi".equals(cgi)) {
			msg.what = SET;
		} else {
			return;
		}
		msg.obj = text;
		handler.sendMessage(msg);
	}
}
