/*
 * Shows and switches a camera's video encoding between H.264 and H.265. onCreate hands this
 * activity to BridgeService, shows a spinner whose ten-second timeout closes the screen, and sends
 * the queries one second later. DecodeCallback decides from the system version whether switching
 * is offered and posts PARAMS to dismiss the spinner. setCallBackTransCMDString reads videoFormat
 * from cmd=2105 replies and posts STATUS, which sets the button and tip text. Confirming the
 * switch dialog sends command 2105 with the other format and closes the screen.
 */
package object.vstc3.client;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vstc2.nativecaller.NativeCaller;

public class SettingDecodeActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, BridgeService.DecodeInterface {

	private TextView textView1 = null;
	private TextView tvSdStatus = null;
	private Button btnFormat = null;
	private CheckBox cbxConverage = null;
	private EditText editRecordLength = null;
	private CheckBox cbxRecordTime = null;
	private Button btnBack = null;
	private Button btnOk = null;
	private static final int TIMEOUT = 10 * 1000;
	private String strDID = null;
	private String strPwd = null;
	private ProgressDialog progressDialog = null;
	private static final int GET = 0;
	private static final int PARAMS = 1;
	private static final int STATUS = 2;

	/**
	 * Set by DecodeCallback from the system version. It gates the switch dialog and lets STATUS
	 * show H.265.
	 */
	private boolean choiceH264visi = false;

	/**
	 * Last videoFormat from a cmd=2105 reply. A value of 1 is shown as H.265, and any other value
	 * as H.264.
	 */
	private int choiceH264Status = 0;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET:
				Log.e("demodebug", "setting : NativeCaller.TransferMessage h264 strDID=" + strDID);
				NativeCaller.TransferMessage(strDID, "get_status.cgi?loginuse=admin&loginpas=" + strPwd + "&user=admin&pwd="
						+ strPwd, 1);
				NativeCaller.TransferMessage(strDID,"get_camera_params.cgi?loginuse=admin&loginpas="+strPwd+"&user=admin&pwd="+strPwd,1);
				NativeCaller.TransferMessage(strDID,"trans_cmd_string.cgi?cmd=2105&command=1&loginuse=admin&loginpas="+strPwd,1);
				break;
			case PARAMS:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			case STATUS: {
				// The text reflects choiceH264visi at the moment STATUS is handled. DecodeCallback
				// posts only PARAMS, so a STATUS handled before it stays on the H.264 text.
				if (choiceH264visi) {
					if (choiceH264Status == 1) {
						btnFormat.setText(R.string.camera_type_h265);
						textView1.setText(R.string.h265_tip);
					} else {
						btnFormat.setText(R.string.camera_type_h264);
						textView1.setText(R.string.h264_tip);
					}
				} else {
					btnFormat.setText(R.string.camera_type_h264);
					textView1.setText(R.string.h264_tip);
				}
			}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * If no DecodeCallback has dismissed the spinner within ten seconds, the screen closes.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getDataFromOther();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settingdecode);

		BridgeService.setDecodeInterface(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.decode_getparams));
		progressDialog.show();
		//开始计算超时
		handler.postDelayed(runnable, TIMEOUT);
		findView();
		setListener();
		// GET goes out one second after the timeout starts, leaving nine seconds for the replies.
		handler.sendEmptyMessageDelayed(GET, 1 * 1000);
	}

	private void getDataFromOther() {
		Intent intent = getIntent();
		strDID = intent.getStringExtra("cameraid");
		strPwd = intent.getStringExtra("camera_pwd");
	}

	private void findView() {
		tvSdStatus = (TextView) findViewById(R.id.sdstate);
		btnFormat = (Button) findViewById(R.id.btn_format);
		textView1 = (TextView) findViewById(R.id.textView1);
		btnBack = (Button) findViewById(R.id.back);
		btnOk = (Button) findViewById(R.id.ok);
		RelativeLayout top = (RelativeLayout) this.findViewById(R.id.top);
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.top_bg);
		BitmapDrawable bd = new BitmapDrawable(bm);
		bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		bd.setDither(true);
		top.setBackgroundDrawable(bd);
	}

	private void setListener() {
		btnBack.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		btnFormat.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.ok:

			break;
		case R.id.btn_format:
			// Switching is offered only after the version check has passed; otherwise showToast is
			// called with no_encode.
			if(choiceH264visi){
			showFormatDialog();
				}else{
					showToast(R.string.no_encode);
				}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		BridgeService.setDecodeInterface(null);
	}

	void showFormatDialog() {
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.switch_decode_mode);

		builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Asks for the opposite of the current format: status 1 sends videoFormat=0, and
				// anything else sends videoFormat=1. The screen then finishes without waiting for
				// a reply.
				if (choiceH264Status == 1) {
					Log.e("demodebug", "setting : format H.265-->H.264");
					NativeCaller.TransferMessage(strDID, "trans_cmd_string.cgi?cmd=" + 2105 + "&command=" + 2 + "&videoFormat="
							+ 0 + "&loginuse=admin&loginpas=" + strPwd, 1);
				} else {
					Log.e("demodebug", "setting : format H.264-->H.265");
					NativeCaller.TransferMessage(strDID, "trans_cmd_string.cgi?cmd=" + 2105 + "&command=" + 2 + "&videoFormat="
							+ 1 + "&loginuse=admin&loginpas=" + strPwd, 1);
				}
				dialog.dismiss();
				finish();
			}
		}).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		buttonView.getId();
	}

	@Override
	public void DecodeCallback(String strDID, String sysver, String appver, String extra) {
		// Only PARAMS is posted here, so the spinner closes and the timeout runnable later finds
		// it dismissed. The button text waits for STATUS.
		Log.e("demodebug", "setting : DecodeCallback did=" + strDID + ", sysver=" + sysver);
		//获取机器版本号
		choiceH264visi = getIsH264(sysver);
		Log.e("demodebug", "setting : DecodeCallback choiceH264visi=" + choiceH264visi);
		//发送UI消息
		handler.sendEmptyMessage(PARAMS);
		
	}

	public void setCallBackTransCMDString(String cameraID, String jsonString) {
		Log.e("demodebug", "setting : setCallBackTransCMDString did=" + cameraID + ", state=" + jsonString);
		// Only cmd=2105 replies change the status. If videoFormat is absent, splitValue gives "-1",
		// which STATUS shows as H.264.
		String strSub = splitValue(jsonString, "cmd=");
		// Replies are matched on their cmd value. For "var cmd=2105; var videoFormat=1;"
		// choiceH264Status becomes 1 and STATUS shows H.265.
		if("2105".equals(strSub)){
			choiceH264Status = Integer.valueOf(splitValue(jsonString, "videoFormat="));
			Log.e("demodebug", "setting : setCallBackTransCMDString choiceH264Status=" + choiceH264Status);
			handler.sendEmptyMessage(STATUS);
		}
		
	}

	/**
	 * Same version check as in SettingActivity: true only when the second and third dot-separated
	 * fields parse to 53 and 210. Malformed or short input gives false.
	 */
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
	/**
	 * Returns the text after the first '=' of the first ';'-separated segment that, once trimmed
	 * and stripped of a leading "var ", starts with name. Because name includes '=', "cmd=" does
	 * not match a key such as "cmdx=". The value comes back as text, so callers convert it.
	 */
	private String splitValue(String jsonString, String name) {
		// var errorno=0; var res=0x0; var pass=0;
		String strs[] = jsonString.split(";");
		for (int i = 0; i < strs.length; i++) {
			String strHead = strs[i].trim();
 
			if (strHead.startsWith("var ")) {
				strHead = strHead.substring(4, strHead.length());
			}
			if (strHead.startsWith(name)) {
				String value = strHead.substring(strHead.indexOf("=") + 1);
				return value;
			}
		}
		return "-1";
	}
}
