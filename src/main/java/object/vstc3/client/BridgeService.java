package object.vstc3.client;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import object.p2pipcam.content.Custom;
import object.p2pipcam.utils.DatabaseUtil;
import object.p2pipcam.utils.MySharedPreferenceUtil;
import vstc2.nativecaller.NativeCaller;

/**
 * Receives the P2P library's callbacks (on the library's thread) and hands each one to the screen
 * that registered for it.
 */
public class BridgeService extends Service {
	private static final String LOG_TAG = "BridgeService";

	private ControllerBinder mBinder = new ControllerBinder();
	private IpcamClientActivity ipcamClientActivity = null;
	private PlayActivity playActivity = null;
	private String playDid = null;
	private PlayActivity_four playActivityFour = null;
	private OthersSettingActivity othersSettingActivity = null;
	private String othersSettingDid = null;
	private static DecodeInterface decodeInterface = null;
	private static CgiInterface cgiInterface = null;

	public interface DecodeInterface {
		void DecodeCallback(String did, String sysver, String appver, String extra);

		void setCallBackTransCMDString(String did, String text);
	}

	public interface CgiInterface {
		void CallBackCgiResult(String did, String cgi, String text);
	}

	public class ControllerBinder extends Binder {
		public BridgeService getBridgeService() {
			return BridgeService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(LOG_TAG, "onCreate");
		NativeCaller.PPPPSetCallbackContext(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		Log.d(LOG_TAG, "onDestroy");
		NativeCaller.PPPPSetCallbackContext(null);
		super.onDestroy();
	}

	public static void setDecodeInterface(DecodeInterface d) {
		decodeInterface = d;
	}

	public static void setCgiInterface(CgiInterface c) {
		cgiInterface = c;
	}

	/**
	 * Keeps the camera list as the sink of status, snapshot and get_status.cgi replies and starts
	 * P2P for every saved camera.
	 */
	public void IpcamClientInitNativeCaller(IpcamClientActivity activity, List<Map<String, Object>> cameras) {
		ipcamClientActivity = activity;
		for (Map<String, Object> camera : cameras) {
			String did = (String) camera.get("cameraid");
			String pwd = (String) camera.get("camera_pwd");
			if (did == null) {
				continue;
			}
			startPPPP(did, pwd);
		}
	}

	/** Starts P2P with the server string and mode the DID prefix asks for. */
	private void startPPPP(String did, String pwd) {
		String userid = MySharedPreferenceUtil.getString(this, "userid", "");
		String prefix = did.toLowerCase();
		if (prefix.startsWith(Custom.vsta)) {
			NativeCaller.StartPPPPExt(did, "admin", pwd, 1, userid, Custom.vstaservice, 0);
		} else if (prefix.startsWith(Custom.elso)) {
			NativeCaller.StartPPPPExt(did, "admin", pwd, 1, userid, Custom.elsoservice, 0);
		} else if (prefix.startsWith(Custom.vste)) {
			NativeCaller.StartPPPPExt(did, "admin", pwd, 1, userid, Custom.vsteservice, 0);
		} else if (prefix.startsWith(Custom.vstd)) {
			NativeCaller.StartPPPPExt(did, "admin", pwd, 1, userid, Custom.vstdservice, 1);
		} else if (prefix.startsWith(Custom.vstf)) {
			NativeCaller.StartPPPPExt(did, "admin", pwd, 1, userid, Custom.vstfservice, 1);
		} else if (prefix.startsWith(Custom.vstg)) {
			NativeCaller.StartPPPPExt(did, "admin", pwd, 1, userid, Custom.vstgservice, 0);
		} else {
			NativeCaller.StartPPPPExt(did, "admin", pwd, 1, userid, "", 0);
		}
	}

	public void unbindSetNull(String tag) {
		if ("IpcamClientActivity".equals(tag)) {
			ipcamClientActivity = null;
		} else if ("PlayActivity".equals(tag)) {
			playActivity = null;
		} else if ("PlayActivity_four".equals(tag)) {
			playActivityFour = null;
		}
	}

	/** Asks the camera for its versions; the answer goes to CallBack_CameraStatusParams. */
	public void getCameraSystemData(OthersSettingActivity activity, String did, int what) {
		othersSettingActivity = activity;
		othersSettingDid = did;
		String pwd = savedPassword(did);
		NativeCaller.TransferMessage(did, "get_status.cgi?loginuse=admin&loginpas=" + pwd + "&user=admin&pwd=" + pwd, 1);
	}

	/** The password saved for did, "" when the camera is not saved. */
	private String savedPassword(String did) {
		DatabaseUtil dbUtil = new DatabaseUtil(this);
		dbUtil.open();
		String pwd = dbUtil.queryCameraValue(did, DatabaseUtil.KEY_PWD, "");
		dbUtil.close();
		return pwd;
	}

	// ---- live view ----
	/** Returns 0 when the camera is not online. */
	public int startPPPPLivestream(PlayActivity activity, String did, int streamType, int substreamId) {
		if (!NativeCaller.isOnline(did)) {
			return 0;
		}
		playActivity = activity;
		playDid = did;
		NativeCaller.StartPPPPLivestream(did, streamType, substreamId);
		return 1;
	}

	/** Returns 0 when none of the cameras is online. */
	public int startLivestream1(PlayActivity_four activity, ArrayList<String> dids, int streamType, int substreamId) {
		playActivityFour = activity;
		int started = 0;
		for (String did : dids) {
			if (NativeCaller.isOnline(did)) {
				NativeCaller.StartPPPPLivestream(did, streamType, substreamId);
				started++;
			}
		}
		return started;
	}

	// ---- callbacks from the P2P library (its own thread) ----
	// ---- live view ----
	/** A frame (type 1 YUV420, else JPEG): to the single view showing did, and to the four-camera view. */
	public void VideoData(String did, byte[] data, int type, int len, int width, int height) {
		PlayActivity play = playActivity;
		if (play != null && did.equals(playDid)) {
			play.setVideoData(did, data, type, len, width, height);
		}
		PlayActivity_four four = playActivityFour;
		if (four != null) {
			four.setVideoData(did, data, type, len, width, height);
		}
	}

	/** Camera audio (PCM) for the single view showing did. */
	public void AudioData(String did, byte[] data, int len) {
		PlayActivity play = playActivity;
		if (play != null && did.equals(playDid)) {
			play.setAudioData(data, len);
		}
	}

	/** The picture parameters of did, for the single view showing it. */
	public void CameraParamNotify(String did, int resolution, int brightness, int contrast, int mode, int flip, int framerate) {
		PlayActivity play = playActivity;
		if (play != null && did.equals(playDid)) {
			play.setCameraParamNotify(did, resolution, brightness, contrast, mode, flip, framerate);
		}
	}

	/** type 0: PPPP status, type 1: P2P mode. */
	public void PPPPMsgNotify(String did, int type, int param) {
		Log.d(LOG_TAG, "PPPPMsgNotify did:" + did + " type:" + type + " param:" + param);
		IpcamClientActivity list = ipcamClientActivity;
		if (list != null) {
			list.setPPPPMsgNotifyData(did, type, param);
		}
		// ---- live view ----
		PlayActivity play = playActivity;
		if (play != null && did.equals(playDid)) {
			play.setMessageNotify(did, type, param);
		}
	}

	public void PPPPSnapshotNotify(String did, byte[] jpeg, int len) {
		IpcamClientActivity list = ipcamClientActivity;
		if (list != null) {
			list.setPPPPSnapshotNotify(did, jpeg, len);
		}
	}

	/** A CGI reply: text of var k=v; pairs. */
	public void CallBackCgiResult(String did, String cgi, String text) {
		Log.d(LOG_TAG, "CallBackCgiResult did:" + did + " cgi:" + cgi + " " + text);
		if ("get_status.cgi".equals(cgi)) {
			String sysver = value(text, "sys_ver");
			String appver = value(text, "app_ver");
			IpcamClientActivity list = ipcamClientActivity;
			if (list != null) {
				list.CallBackGetStatus(did, text, 0x6001);
				list.setCameraSysver(did, sysver);
			}
			DecodeInterface decode = decodeInterface;
			if (decode != null) {
				decode.DecodeCallback(did, sysver, appver, text);
			}
			OthersSettingActivity others = othersSettingActivity;
			if (others != null && did.equals(othersSettingDid)) {
				othersSettingActivity = null;
				others.CallBack_CameraStatusParams(sysver, appver, value(text, "oem_id"));
			}
		} else if ("trans_cmd_string.cgi".equals(cgi)) {
			DecodeInterface decode = decodeInterface;
			if (decode != null) {
				decode.setCallBackTransCMDString(did, text);
			}
		}
		CgiInterface c = cgiInterface;
		if (c != null) {
			c.CallBackCgiResult(did, cgi, text);
		}
	}

	/** The value of "var key=value;" in a CGI reply, "" when absent. */
	static String value(String text, String key) {
		for (String part : text.split(";")) {
			String pair = part.trim();
			if (pair.startsWith("var ")) {
				pair = pair.substring(4);
			}
			if (pair.startsWith(key + "=")) {
				return pair.substring(key.length() + 1);
			}
		}
		return "";
	}

	// ---- search, TF playback, alarm ----
	private SearchActivity searchActivity = null;
	private PlayBackTFActivity playBackTFActivity = null;

	/** Keeps the search screen as the sink of SearchResult. */
	public void setSearchActivity(SearchActivity activity) {
		searchActivity = activity;
	}

	/** Plays a clip of the camera's SD card into the playback screen; 0 when the camera is not online or has no such clip. */
	public int startPlayBack(PlayBackTFActivity activity, String did, String filename) {
		playBackTFActivity = activity;
		return NativeCaller.StartPlayBack(did, filename) == 0 ? 1 : 0;
	}

	public void stopPlayBack(String did) {
		NativeCaller.StopPlayBack(did);
		playBackTFActivity = null;
	}

	/** A camera found on the LAN. */
	public void SearchResult(int count, String did, String name, String ip, String portText, int port) {
		Log.d(LOG_TAG, "SearchResult did:" + did + " name:" + name + " ip:" + ip + ":" + port);
		SearchActivity search = searchActivity;
		if (search != null) {
			search.setSearchResultData(count, did, name, ip, portText, port);
		}
	}

	/** A camera's alarm: broadcast com.intent.ALARM (cameraid, alarm_type) to the app. */
	public void AlarmNotify(String did, int type) {
		Log.d(LOG_TAG, "AlarmNotify did:" + did + " type:" + type);
		Intent intent = new Intent("com.intent.ALARM");
		intent.setPackage(getPackageName());
		intent.putExtra("cameraid", did);
		intent.putExtra("alarm_type", type);
		sendBroadcast(intent);
	}

	/** A frame of an SD-card clip being played: type 1 YUV420. */
	public void PlaybackVideoData(String did, byte[] data, int type, int len, int width, int height) {
		PlayBackTFActivity playBack = playBackTFActivity;
		if (playBack != null) {
			playBack.setVideoData(did, data, type, len, width, height);
		}
	}
}
