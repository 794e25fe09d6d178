/*
 * Shows the live picture of one camera, chosen by the device id in the starting intent, and sends
 * it pan, tilt, zoom, preset, mirror, resolution, audio, talk, snapshot and recording commands
 * through NativeCaller. onCreate reads the intent, then a portrait or landscape layout method
 * finds the views and binds BridgeService, whose connection starts the live stream. Frames, audio
 * and status notices enter through the public set and callback methods and are handed to Handlers
 * on the main thread, where mHandler draws each frame according to playmode. Static maps keyed by
 * device id keep audio, talk and resolution choices between openings of this screen.
 */
package object.vstc3.client;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import object.p2pipcam.adapter.CameraListAdapter;
import object.p2pipcam.adapter.PresentAdapter;
import object.p2pipcam.bean.DateBean;
import object.p2pipcam.utils.AudioPlayer;
import object.p2pipcam.utils.CustomAudioRecorder;
import object.p2pipcam.utils.CustomBuffer;
import object.p2pipcam.utils.CustomBufferData;
import object.p2pipcam.utils.CustomBufferHead;
import object.p2pipcam.utils.CustomVideoRecord;
import object.p2pipcam.utils.DatabaseUtil;
import object.p2pipcam.utils.MySharedPreferenceUtil;

import vstc2.nativecaller.NativeCaller;

/**
 * The activity is its own touch, gesture, click and recorder listener, so the surface, the
 * buttons, the popup menu items and the CustomAudioRecorder all report back to this one object;
 * gestures reach gestureDetector only through onTouch.
 */
public class PlayActivity extends PublicPermissionActivity implements
		View.OnTouchListener, GestureDetector.OnGestureListener, CustomAudioRecorder.AudioRecordResult,
		View.OnClickListener, GestureDetector.OnDoubleTapListener {

	private final static String LOG_TAG = "PlayActivity";
	private static final int ZOOM = 2;

	/**
	 * Static, so one value is shared by all instances; both layout methods reload it from
	 * resources.
	 */
	public static Drawable vidiconDrawable;
	private static boolean isHorizontalMirror;
	private static boolean isVerticalMirror;
	/**
	 * Filled in onCreate with the five strings get1 to get5; being static, it holds the texts of
	 * the most recently created instance.
	 */
	public static String[] namearray;

	private SurfaceView playSurface = null;
	private View progressView = null;
	/**
	 * True until the first frame is drawn; setViewVisible clears it once, and the back key and
	 * back button finish the screen only after that.
	 */
	private boolean bProgress = true;
	private SurfaceHolder playHolder = null;
	private int nSurfaceHeight = 0;
	private int nSurfaceWidth = 0;
	/**
	 * Last resolution index, set by setCameraParamNotify or by a resolution menu choice; mHandler
	 * picks the image view size from it.
	 */
	private int nResolution = 0;
	/**
	 * Starting positions of the brightness and contrast sliders, in the range 0 to 255 that
	 * setBrightOrContrast uses.
	 */
	private int nBrightness = 0;
	private int nContrast = 0;
	private int nMode = 0;
	private int nFlip = 0;
	private int nFramerate = 0;
	private TextView textosd = null;
	private TextView textTimeStamp = null;
	private TextView textResolution = null;
	private TextView textCodec = null;
	private String strName = null;
	private String strDID = null;
	/**
	 * Read from the intent with a default of 3, but both layout paths set it to 10 before binding,
	 * and 10 is the value that reaches startPPPPLivestream.
	 */
	private int streamType = 3;
	private View osdView = null;
	/**
	 * Starts true so that the very first frame passes the gate in setVideoData.
	 */
	private boolean bDisplayFinished = true;
	/**
	 * Added to the surface holder only in setlandlayout; its surfaceChanged binds BridgeService
	 * for the landscape start.
	 */
	public surfaceCallback videoCallback = new surfaceCallback();
	private AudioPlayer audioPlayer = null;
	/**
	 * Queue between setAudioData and audioPlayer; each layout method replaces it together with the
	 * player that reads it.
	 */
	private CustomBuffer AudioBuffer = null;
	/**
	 * Created with this activity as its result callback, so recorded microphone data arrives in
	 * AudioRecordData.
	 */
	private CustomAudioRecorder customAudioRecorder = null;
	/**
	 * Fixed marker written into the head of every audio packet that setAudioData queues.
	 */
	private static final int AUDIO_BUFFER_START_CODE = 0x00FF00FF;
	/**
	 * Replaced by each layout method; video and picture rows are written through it, with open and
	 * close around every use.
	 */
	private DatabaseUtil dbUtil;
	/**
	 * Created per layout with the device id and installed as videoRecorder; onDestroy stops the
	 * last one.
	 */
	private CustomVideoRecord myvideoRecorder;
	/**
	 * Receives frames while recording is on; installed through setVideoRecord.
	 */
	public VideoRecorder videoRecorder;
	/**
	 * Latest frame handed over by setVideoData. mHandler reads these four fields once its message
	 * arrives, and for compressed images it replaces the width and height with the decoded
	 * bitmap's size.
	 */
	public byte[] videodatas = null;
	public int videoDataLens = 0;
	public int nVideoWidths = 0;
	public int nVideoHeights = 0;
	/**
	 * Two-bit mirror state reported by setCameraParamNotify; getHorizontalFlip toggles its value-2
	 * bit and getVerticalFlip its value-1 bit.
	 */
	public int flip = 0;
	float baseValue;
	float originalScale;
	private TextView cameraName;
	private CameraListAdapter camlistadapter;
	private DateBean dateBean;
	private ImageButton btn_big_land;
	private ImageButton btn_narrow_land;
	private ImageView forWardImage;
	private PopupWindow mPopupWindowProgress;
	private PopupWindow resolutionPopWindow;
	private View ptzOtherSet;
	private ImageButton ptzVertMirror2;
	private boolean isTakePicture = false;
	/**
	 * Type values for setBrightOrContrast; they equal the control codes it sends, 1 for brightness
	 * and 2 for contrast.
	 */
	private final int BRIGHT = 1;
	private final int CONTRAST = 2;
	
	/**
	 * Receives frames for recording. mHandler passes its frame type 1 or 2 with width and height,
	 * while callBackH264Data passes the stream's own type with the byte count in nWidth and 0 in
	 * nHeight. nTimeSpan is the number of milliseconds since the previous recorded frame.
	 */
	public interface VideoRecorder {
		void VideoRecordData(int FrameType, byte[] pVideoData, int nWidth,
				int nHeight, int nTimeSpan);
	}

	/**
	 * Both layout methods call this with a new CustomVideoRecord, so a callback set from elsewhere
	 * lasts only until the next layout call.
	 */
	public void setVideoRecord(VideoRecorder videoRecorder) {
		this.videoRecorder = videoRecorder;
	}


	/**
	 * Rebuilds the screen for the new orientation without a new setContentView. The more-settings
	 * menu is dropped because each orientation inflates a different layout for it, and both bar
	 * flags are cleared so that showTop and showBottom each take their show branch. setport or
	 * setland runs before its layout method, so playmode is MAGNIFY or FULLSCREEN before the next
	 * frame is drawn; the layout methods also bind BridgeService again.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 检查屏幕的方向：纵向或横向
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.i("play", "onConfigurationChanged port");
			if(morePopupWindow != null && morePopupWindow.isShowing()) {
				morePopupWindow.dismiss();
				morePopupWindow = null;
			}
			isTopShowing  = false;
			isUpDownPressed = false;
			showTop();
			showBottom();
			setport();
			setportlayout();
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.i("play", "onConfigurationChanged land");
			if(morePopupWindow != null && morePopupWindow.isShowing()) {
				morePopupWindow.dismiss();
				morePopupWindow = null;
			}
			isTopShowing  = false;
			isUpDownPressed = false;
			showTop();
			showBottom();
			setland();
			setlandlayout();
		}
	}

	/**
	 * Set true by setVideoData for the first type-1 frame and not cleared anywhere in this class.
	 */
	public boolean isH264 = false;
	/**
	 * Set by a type-2 notice in setMessageNotify; 1 selects the JPEG resolution menu, and any
	 * other value, including the initial 0, selects the H.264 menu.
	 */
	private int nStreamCodecType;
	/**
	 * STANDARD only until the first layout call; setport sets MAGNIFY and setland FULLSCREEN.
	 */
	private int playmode = STANDARD;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("play", "onCreate");
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Must run before the layout methods, because findView calls cameraType65.equals and needs
		// the value read here.
		getDataFromOther();
		// A window feature has to be requested before setContentView adds content, so this comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.play);
		gestureDetector.setIsLongpressEnabled(true);
		namearray = new String[] { (String) getText(R.string.get1),
				(String) getText(R.string.get2), (String) getText(R.string.get3),
				(String) getText(R.string.get4), (String) getText(R.string.get5) };
		// If requestRecordAudio returns true, onCreate stops here; reqSuccess repeats the audio,
		// talk and layout steps that follow.
		if(requestRecordAudio(new String[] {Manifest.permission.RECORD_AUDIO})){
			return;
		}
		customAudioRecorder = new CustomAudioRecorder(this);
		// The four static lookups restore this device's listen and talk flags before a layout
		// method runs, because getTalkorMicrophone inside it acts on those flags.
		getTalking();
		getAudioStart();
		getMicrophone();
		getAudioRecord();
		// Display rotation picks the first layout: 90 or 270 degrees gives the landscape layout
		// with FULLSCREEN, 0 or 180 the portrait layout with MAGNIFY.
		Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int orientation = defaultDisplay.getOrientation();
		// rotation 90 or 270 means landscape
		if (orientation != Surface.ROTATION_0 && orientation != Surface.ROTATION_180) {
			Log.i("play", "onCreate is land");
			setlandlayout();
			setland();
		} else {
			Log.i("play", "onCreate is port");
			setportlayout();
			setport();
		}
	}

	/**
	 * Reads the device id, name, stream type, connection mode and list position from the starting
	 * intent. The position extra must be decimal text, since Integer.parseInt throws
	 * NumberFormatException on null or non-numeric input. For a device whose stored type is "65"
	 * the stream value saved by setMultiStreamValue replaces the default "4".
	 */
	private void getDataFromOther() {
		Intent intent = this.getIntent();
		if (intent != null) {
			streamType = intent.getIntExtra("stream_type", 3);
			strName = intent.getStringExtra("camera_name");
			strDID = intent.getStringExtra("cameraid");
			// A camera_type of 2 later starts the 180-second viewing countdown in setViewVisible.
			nP2PMode = intent.getIntExtra("camera_type", 1);
			cameraposition = Integer.parseInt(intent.getStringExtra("position"));
			// Stored under the device id plus "_cameratype", with "-1" when nothing is stored.
			cameraType65 = MySharedPreferenceUtil.getPackName(this, strDID+"_cameratype", "-1");
			if("65".equals(cameraType65)){
				getMultiStreamValue(strDID);
			}
		}
	}

	/**
	 * Only the blinking forward image or recording dot is dismissed here; this method stops
	 * neither the stream nor audio, which onDestroy does.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.i("play", "onPause");
		if(imagePopupWindow!=null&&imagePopupWindow.isShowing()){
			imagePopupWindow.dismiss();
		}
		
	}

	/**
	 * Tears down in a fixed order: popups, camera movement, the countdown, the stream, listening,
	 * talking, the recorder, the service binding and finally the local video recorder.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mPopupWindowProgress != null && mPopupWindowProgress.isShowing()) {
			mPopupWindowProgress.dismiss();
		}
		// After any fling, the odd codes 1, 3, 5 and 7 are sent, one after each of the direction
		// codes 0, 2, 4 and 6 that onFling and the arrow buttons use.
		if(isControlPTZ){
			NativeCaller.PPPPPTZControl(strDID, 1);
			NativeCaller.PPPPPTZControl(strDID, 3);
			NativeCaller.PPPPPTZControl(strDID, 5);
			NativeCaller.PPPPPTZControl(strDID, 7);
		}
		// Pending countdown ticks are removed; otherwise a tick that fires after destruction would
		// still show the time-out toast and call finish.
		timeoutHandle.removeCallbacksAndMessages(null);
		NativeCaller.StopPPPPLivestream(strDID);
		StopAudio();
		StopTalk();
		releaseTalk();
		Log.i("play", "onDestroy mBridgeService="+mBridgeService);
		// mBridgeService is set only in onServiceConnected, so a screen closed before the
		// connection came up skips both unbind calls.
		if(mBridgeService != null) {
			mBridgeService.unbindSetNull(LOG_TAG);
			unbindService(mConn);
		}
		if(myvideoRecorder != null) myvideoRecorder.stopRecordVideo();
	}

	/**
	 * Every bindService call in this class uses this one connection object.
	 */
	private ServiceConnection mConn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			BridgeService.ControllerBinder binder = (BridgeService.ControllerBinder) service;
			mBridgeService = binder.getBridgeService();
			Log.i("play", "bindservice onServiceConnected mBridgeService="+String.valueOf(mBridgeService));
			// streamType is 10 here because it is set just before each bind; MultiStreamValue is
			// "4" unless a stored value was loaded, and it must parse as an int. A return of 0
			// means the device could not be reached, and the screen closes after a toast.
			int ret = mBridgeService.startPPPPLivestream(PlayActivity.this, strDID, streamType, Integer.parseInt(MultiStreamValue));
			if(ret == 0) {	// 未连接成功，stop播放
				Toast.makeText(getApplicationContext(), R.string.device_not_on_line, Toast.LENGTH_SHORT).show();
				PlayActivity.this.finish();
				return;
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}; 

	/**
	 * Set by the back key or back button; from then on setMessageNotify ignores every notice, so
	 * status changes while leaving do not show the disconnect toast or call finish again.
	 */
	private boolean bManualExit = false;

	/**
	 * Registered only in setlandlayout, so in landscape the stream is not started until the
	 * surface reports a size. Each surfaceChanged for playHolder sets streamType to 10 and calls
	 * bindService with mConn.
	 */
	private class surfaceCallback implements SurfaceHolder.Callback {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			Log.i("play", "surfaceCallback surfaceChanged");
			if (holder == playHolder) {
				streamType = 10;
				Intent intent = new Intent();
				intent.setClass(PlayActivity.this, BridgeService.class);
				bindService(intent, mConn, Context.BIND_AUTO_CREATE);
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.i("play", "surfaceCallback surfaceCreated");
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.i("play", "surfaceCallback surfaceDestroyed");
		}

	}

	/**
	 * Completes the setup that onCreate skipped while the microphone permission was pending. It
	 * keeps the same order as onCreate: the recorder and restored flags must exist before the
	 * layout method calls getTalkorMicrophone.
	 */
	@Override
	public void reqSuccess() {
		Log.d("play","reqSuccess");
		customAudioRecorder = new CustomAudioRecorder(this);
		getTalking();
		getAudioStart();
		getMicrophone();
		getAudioRecord();
		Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int orientation = defaultDisplay.getOrientation();
		if (orientation != Surface.ROTATION_0 && orientation != Surface.ROTATION_180) {
			Log.d("play","reqSuccess is land");
			setlandlayout();
			setland();
		} else {
			Log.d("play","reqSuccess is port");
			setportlayout();
			setport();
		}
	}
	/**
	 * Looks up every view. The plain buttons, the buttons ending in 1 and the linear layouts
	 * around them all report to onClick, which routes a button and its wrapper layout to the same
	 * action.
	 */
	private void findView() {
		playSurface = (SurfaceView) findViewById(R.id.playSurface);
		videoViewStandard = (ImageView) findViewById(R.id.vedioview_standard);
		progressView = findViewById(R.id.progressLayout);
		imgDown = (ImageView) findViewById(R.id.imgdown);
		imgLeft = (ImageView) findViewById(R.id.imgleft);
		imgRight = (ImageView) findViewById(R.id.imgright);
		imgUp = (ImageView) findViewById(R.id.imgup);
		imgpresentcenter = (ImageView) findViewById(R.id.imgprsentcenter);
		osdView = findViewById(R.id.osdlayout);
		textosd = (TextView) findViewById(R.id.textosd);
		textTimeStamp = (TextView) findViewById(R.id.textTimeStamp);
		textTimeoutTextView = (TextView) findViewById(R.id.textTimeout);
		textResolution = (TextView) findViewById(R.id.textResolution);
		// Devices of type "65" show neither the name nor the clock overlay; onKeyDown leaves them
		// hidden when it restores the overlay.
		if(cameraType65.equals("65")){
			textosd.setVisibility(View.GONE);
			textTimeStamp.setVisibility(View.GONE);
		}
		ptzTopBg = findViewById(R.id.top_bg);		
		btnBack = (Button) findViewById(R.id.back);
		topbg = (LinearLayout) findViewById(R.id.linearLayout2);
		ptzHoriMirror2_l = (LinearLayout) findViewById(R.id.ptz_hori_tour_l);
		ptzVertTour2_l = (LinearLayout) findViewById(R.id.ptz_vert_tour_l);
		preset_l = (LinearLayout) findViewById(R.id.preset_l);
		ptzMore_l = (LinearLayout) findViewById(R.id.moreptz_l);
		ptzHoriTour2 = (ImageButton) findViewById(R.id.ptz_hori_tour);
		ptzHoriTour2.setOnClickListener(this);
		ptzVertTour2 = (ImageButton) findViewById(R.id.ptz_vert_tour);
		ptzVertTour2.setOnClickListener(this);
		ptzMore = (ImageButton) findViewById(R.id.moreptz);
		ptzMore.setOnClickListener(this);
		preset = (ImageButton) findViewById(R.id.preset);
		preset.setOnClickListener(this);
		ptzOtherSetAnimView = findViewById(R.id.ptz_othersetview_anim);
		ptzPlatform = (LinearLayout) findViewById(R.id.ptz_platform);
		ptzPlatform1 = (LinearLayout) findViewById(R.id.ptz_platform1);
		ptzAudio_l = (LinearLayout) findViewById(R.id.ptz_audio_l);
		ptzMicrophone_l = (LinearLayout) findViewById(R.id.ptz_microphone_l);
		ptzPlayMode_l = (LinearLayout) findViewById(R.id.ptz_playmode_l);
		ptzResolution_l = (LinearLayout) findViewById(R.id.ptz_resolution_l);
		ptzTakeVideo_l = (LinearLayout) findViewById(R.id.ptz_takevideo_l);
		ptzTakepic_l = (LinearLayout) findViewById(R.id.ptz_takepic_l);
		btn_big_l = (LinearLayout) findViewById(R.id.ptz_big_l);
		btn_narrow_l = (LinearLayout) findViewById(R.id.ptz_narrow_l);
		btn_big = (ImageButton) findViewById(R.id.ptz_big);
		btn_big.setOnClickListener(this);
		btn_narrow = (ImageButton) findViewById(R.id.ptz_narrow);
		btn_narrow.setOnClickListener(this);
		ptzAudio = (ImageButton) findViewById(R.id.ptz_audio);
		ptzAudio.setOnClickListener(this);
		ptzMicrophone = (ImageButton) findViewById(R.id.ptz_microphone);
		ptzMicrophone.setOnClickListener(this);
		ptzTakepic = (ImageButton) findViewById(R.id.ptz_takepic);
		ptzTakepic.setOnClickListener(this);
		ptzTakeVideo = (ImageButton) findViewById(R.id.ptz_takevideo);
		ptzTakeVideo.setOnClickListener(this);
		ptzResolution = (ImageButton) findViewById(R.id.ptz_resolution);
		ptzResolution.setOnClickListener(this);
		ptzPlayMode = (ImageButton) findViewById(R.id.ptz_playmode);
		ptzPlayMode.setOnClickListener(this);
		ptzPlatform_land = (LinearLayout) findViewById(R.id.ptz_platform_land);
		ptzAudio1_l = (LinearLayout) findViewById(R.id.ptz_audio1_l);
		ptzMicrophone1_l = (LinearLayout) findViewById(R.id.ptz_microphone1_l);
		ptzPlayMode1_l = (LinearLayout) findViewById(R.id.ptz_playmode1_l);
		ptzResolution1_l = (LinearLayout) findViewById(R.id.ptz_resolution1_l);
		ptzTakeVideo1_l = (LinearLayout) findViewById(R.id.ptz_takevideo1_l);
		ptzTakepic1_l = (LinearLayout) findViewById(R.id.ptz_takepic1_l);
		btn_big1_l = (LinearLayout) findViewById(R.id.ptz_big1_l);
		btn_narrow1_l = (LinearLayout) findViewById(R.id.ptz_narrow1_l);
		btn_big1 = (ImageButton) findViewById(R.id.ptz_big1);
		btn_big1.setOnClickListener(this);
		btn_narrow1 = (ImageButton) findViewById(R.id.ptz_narrow1);
		btn_narrow1.setOnClickListener(this);
		ptzAudio1 = (ImageButton) findViewById(R.id.ptz_audio1);
		ptzAudio1.setOnClickListener(this);
		ptzMicrophone1 = (ImageButton) findViewById(R.id.ptz_microphone1);
		ptzMicrophone1.setOnClickListener(this);
		ptzTakepic1 = (ImageButton) findViewById(R.id.ptz_takepic1);
		ptzTakepic1.setOnClickListener(this);
		ptzTakeVideo1 = (ImageButton) findViewById(R.id.ptz_takevideo1);
		ptzTakeVideo1.setOnClickListener(this);
		ptzResolution1 = (ImageButton) findViewById(R.id.ptz_resolution1);
		ptzResolution1.setOnClickListener(this);
		ptzPlayMode1 = (ImageButton) findViewById(R.id.ptz_playmode1);
		ptzPlayMode1.setOnClickListener(this);
		btn_big_l.setOnClickListener(this);
		btn_big1_l.setOnClickListener(this);
		btn_narrow_l.setOnClickListener(this);
		btn_narrow1_l.setOnClickListener(this);
		ptzHoriMirror2_l.setOnClickListener(this);
		ptzVertTour2_l.setOnClickListener(this);
		preset_l.setOnClickListener(this);
		ptzTakeVideo_l.setOnClickListener(this);
		ptzTakeVideo1_l.setOnClickListener(this);
		ptzAudio_l.setOnClickListener(this);
		ptzAudio1_l.setOnClickListener(this);
		ptzMicrophone_l.setOnClickListener(this);
		ptzMicrophone1_l.setOnClickListener(this);
		ptzTakepic_l.setOnClickListener(this);
		ptzTakepic1_l.setOnClickListener(this);
		ptzResolution_l.setOnClickListener(this);
		ptzResolution1_l.setOnClickListener(this);
		ptzPlayMode_l.setOnClickListener(this);
		ptzPlayMode1_l.setOnClickListener(this);
		ptzMore_l.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		// 设置标题栏背景
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.top_bg);
		// One tiled, dithered drawable made from top_bg is the background of the top bar and all
		// three control panels. setAlpha acts on that shared object, so every call sets the same
		// alpha of 100 out of 255 for all four views.
		BitmapDrawable bmpDraw = new BitmapDrawable(bitmap);
		bmpDraw.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		bmpDraw.setDither(true);
		ptzTopBg.setBackgroundDrawable(bmpDraw);
		ptzTopBg.getBackground().setAlpha(100);

		ptzPlatform.setBackgroundDrawable(bmpDraw);
		ptzPlatform.getBackground().setAlpha(100);
		ptzPlatform1.setBackgroundDrawable(bmpDraw);
		ptzPlatform1.getBackground().setAlpha(100);
		ptzPlatform_land.setBackgroundDrawable(bmpDraw);
		ptzPlatform_land.getBackground().setAlpha(100);
	}

	/**
	 * Portrait setup: shows the two portrait control panels, replaces the audio playback objects
	 * and binds BridgeService at once instead of waiting for a surface callback. Everything here
	 * must follow findView, since InitParams and getTalkorMicrophone write to the views it looks
	 * up.
	 */
	private void setportlayout() {
		Log.i("play", "setportlayout..........");
		PlayActivity.vidiconDrawable = this.getResources().getDrawable(R.drawable.vidicon);
		findView();
		ptzPlatform_land.setVisibility(View.GONE);
		ptzPlatform.setVisibility(View.VISIBLE);
		ptzPlatform1.setVisibility(View.VISIBLE);
		InitParams();
		dbUtil = new DatabaseUtil(this);
		// The old player is told to stop before this activity drops its reference to it and to its
		// buffer.
		if (audioPlayer != null) {
			audioPlayer.AudioPlayStop();
		}
		AudioBuffer = new CustomBuffer();
		audioPlayer = new AudioPlayer(AudioBuffer);
		myvideoRecorder = new CustomVideoRecord(this, strDID);
		setVideoRecord(myvideoRecorder);
		playSurface.setOnTouchListener(this);
		playSurface.setLongClickable(true);
		// The intent's stream type is overridden, so every connection made from here starts the
		// stream with 10.
		streamType = 10;
		Intent intent = new Intent();
		intent.setClass(this, BridgeService.class);
		bindService(intent, mConn, Context.BIND_AUTO_CREATE);
		getCameraParams(strDID);
		// Sets the listen and talk buttons, and starts or stops audio, from the flags restored in
		// onCreate or reqSuccess.
		getTalkorMicrophone();
		dismissTopAnim=AnimationUtils.loadAnimation(this, R.anim.ptz_top_anim_dismiss);
		showTopAnim=AnimationUtils.loadAnimation(this, R.anim.ptz_top_anim_show);
		showAnim=AnimationUtils.loadAnimation(this, R.anim.ptz_otherset_anim_show);
		dismissAnim=AnimationUtils.loadAnimation(this, R.anim.ptz_otherset_anim_dismiss);
		// The preference starts false, so on the first run isPTZPrompt stays false for this
		// instance and mHandler shows the pan-tilt hint with the first frame; the true written
		// here suppresses the hint on later runs.
		SharedPreferences prefs=getSharedPreferences("ptzcontrol",Context.MODE_PRIVATE);
		isPTZPrompt = prefs.getBoolean("ptzcontrol", false);
		if(!isPTZPrompt){
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("ptzcontrol", true);  
			editor.commit();
		}	
	}

	/**
	 * Landscape counterpart of setportlayout. Instead of binding at once, it registers
	 * videoCallback on the surface holder, whose surfaceChanged sets streamType and binds.
	 */
	private void setlandlayout() {
		Log.i("play", "setlandlayout..........");
		PlayActivity.vidiconDrawable = this.getResources().getDrawable(R.drawable.vidicon);
		findView();
		ptzPlatform_land.setVisibility(View.VISIBLE);
		ptzPlatform.setVisibility(View.GONE);
		ptzPlatform1.setVisibility(View.GONE);
		InitParams();
		dbUtil = new DatabaseUtil(this);
		if (audioPlayer != null) {
			audioPlayer.AudioPlayStop();
		}
		AudioBuffer = new CustomBuffer();
		audioPlayer = new AudioPlayer(AudioBuffer);
		myvideoRecorder = new CustomVideoRecord(this, strDID);
		setVideoRecord(myvideoRecorder);
		playHolder = playSurface.getHolder();
		playHolder.setFormat(PixelFormat.RGB_565);
		playHolder.addCallback(videoCallback);
		playSurface.setOnTouchListener(this);
		playSurface.setLongClickable(true);
		getCameraParams(strDID);
		getTalkorMicrophone();
		dismissTopAnim=AnimationUtils.loadAnimation(this, R.anim.ptz_top_anim_dismiss);
		showTopAnim=AnimationUtils.loadAnimation(this, R.anim.ptz_top_anim_show);
		showAnim=AnimationUtils.loadAnimation(this, R.anim.ptz_otherset_anim_show);
		dismissAnim=AnimationUtils.loadAnimation(this, R.anim.ptz_otherset_anim_dismiss);
		SharedPreferences prefs=getSharedPreferences("ptzcontrol",Context.MODE_PRIVATE);
		isPTZPrompt = prefs.getBoolean("ptzcontrol", false);
		if(!isPTZPrompt){
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("ptzcontrol", true);  
			editor.commit();
		}	
	}

	/**
	 * Entry point for one frame: type 1 is raw YUV 4:2:0 data that NativeCaller converts to
	 * RGB_565, any other type is a compressed image that mHandler decodes with BitmapFactory. The
	 * array is stored by reference, so its contents must stay unchanged until mHandler has drawn
	 * it.
	 */
	public void setVideoData(String did, byte[] videodata, int type,
			int nValueLens, int nWidths, int nHeights) {
		// Frames arriving while the previous one is still being handled by mHandler are dropped
		// rather than queued, as are frames of another device. mHandler sets the flag back to true
		// after drawing a frame or after a JPEG that fails to decode.
		if(!bDisplayFinished || !did.equals(strDID)) {
			return;
		}
		bDisplayFinished = false;

		this.videodatas = videodata;
		this.videoDataLens = nValueLens;
		this.nVideoWidths = nWidths;
		this.nVideoHeights = nHeights;

		Message msg = new Message();
		if (type == 1) {
			// When isTakepic is set, this one frame is converted here and saved; the flag is
			// cleared first so the following frames are not saved as well.
			if(isTakepic)
			{
				isTakepic = false;
				// RGB_565 takes two bytes per pixel, so a 640x480 frame needs 614400 bytes.
				byte[] rgb = new byte[nWidths * nHeights * 2];
				NativeCaller.YUV4202RGB565(videodata, rgb, nWidths, nHeights);
				ByteBuffer buffer = ByteBuffer.wrap(rgb);
				bmp = Bitmap.createBitmap(nWidths, nHeights, Bitmap.Config.RGB_565);
				bmp.copyPixelsFromBuffer(buffer);
				takePicture(bmp);
			}
			// Once set, isH264 stays true, and mHandler then stops handing compressed frames to
			// the recorder.
			isH264 = true;
			msg.what = 1;
		} else {
			msg.what = 2;
		}

		if (did.equals(strDID)) {
			mHandler.sendMessage(msg);
		}
	}
	/**
	 * Stream parameter for startPPPPLivestream, kept as text: "4" by default, or the value stored
	 * for a type-"65" device.
	 */
	private String MultiStreamValue = "4";
	/**
	 * Writes to a preferences file named after the device id plus "_MultiStream", under the device
	 * id as key, which is where getMultiStreamValue reads it on the next opening.
	 */
	private void setMultiStreamValue(String did, String value) {
		SharedPreferences mSet = getSharedPreferences(did+"_MultiStream", Context.MODE_PRIVATE);
		mSet.edit().putString(did, value).commit();
	}

	/**
	 * Becomes true after the first setCameraParamNotify; until then setBrightOrContrast shows no
	 * slider, because the starting values are not yet known.
	 */
	private boolean bInitCameraParam = false;

	/**
	 * Any key first closes the open popups. Back finishes the screen only after the first frame
	 * has been drawn, and otherwise falls through to super.onKeyDown. Menu toggles the top bar and
	 * the bottom panel.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mPopupWindowProgress != null && mPopupWindowProgress.isShowing()) {
			mPopupWindowProgress.dismiss();
		}
		if(resolutionPopWindow !=null && resolutionPopWindow.isShowing()){
			resolutionPopWindow.dismiss();
		}
		if(morePopupWindow != null && morePopupWindow.isShowing()) {
			morePopupWindow.dismiss();
		}
		if(presetPopupWindow != null && presetPopupWindow.isShowing()){
			presetPopupWindow.dismiss();
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Set even while bProgress is still true, so status notices are ignored from the first
			// back press on.
			bManualExit = true;
			if (!bProgress) {
				isExit = true;
				// Returns a thumbnail of the last frame to the caller with result code 2. The
				// scales are 70 and 50 divided by the frame size, so a 640x480 frame gives factors
				// of about 0.109 and 0.104 and a 70x50 bitmap.
				if(bmp!= null){
					int bmpWidth = bmp.getWidth();
					int bmpHeight = bmp.getHeight();
					Matrix matrix = new Matrix();
					matrix.postScale((float)70 /bmpWidth, (float)50 /bmpHeight);
					Bitmap resizeBmp = Bitmap.createBitmap(bmp, 0, 0,bmpWidth, bmpHeight, matrix, true);
					Intent intent = new Intent();
					intent.putExtra("bmp", resizeBmp);
					intent.putExtra("did", strDID);
					setResult(2,intent);
				}
				// Tours still running are ended with the codes goVertTour and goHoriTour send when
				// switching off, 27 and 29.
				if(isUpDown){
					NativeCaller.PPPPPTZControl(strDID, 27);
					isUpDown = false;
				}
				if(isLeftRight){
					NativeCaller.PPPPPTZControl(strDID, 29);
					isLeftRight = false;
				}
				finish();
				return true;
			}
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if(ptzPopupWindow != null && ptzPopupWindow.isShowing()){
				Log.d("tag", "isPtzShutDown");
				ptzPopupWindow.dismiss();
				// The overlay texts come back only for devices not of type "65".
				if(!cameraType65.equals("65")){
					textosd.setVisibility(View.VISIBLE);
					textTimeStamp.setVisibility(View.VISIBLE);
				}
			}
			showTop();
			showBottom();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Resets the local brightness and contrast to 0 and 128 and sends the same values with control
	 * codes 1 and 2, so a slider opened afterwards starts from them.
	 */
	private void defaultVideoParams() {
		nBrightness = 0;
		nContrast = 128;
		NativeCaller.PPPPCameraControl(strDID, 1, 0);
		NativeCaller.PPPPCameraControl(strDID, 2, 128);
		showToast(R.string.ptz_default_vedio_params);
	}

	private static final int DRAG = 1;

	private static final int NONE = 0;

	/**
	 * Rewrites the countdown label on every tick, although the label is made visible only when ten
	 * seconds remain.
	 */
	private void updateTimeout() {
		textTimeoutTextView.setText(this
				.getString(R.string.p2p_relay_mode_time_out)
				+ nTimeoutRemain
				+ this.getString(R.string.str_second));
	}

	/**
	 * bTimeoutStarted keeps a second call from starting a second one-second chain, which would
	 * make the countdown run twice as fast.
	 */
	private void startTimeout() {
		if (bTimeoutStarted == false) {
			Message msg = new Message();
			timeoutHandle.sendMessageDelayed(msg, 1000);
			bTimeoutStarted = true;
		}
	}

	/**
	 * Minute resolution: two videos started within the same minute for the same device get the
	 * same file name in getVideo, while savePicToSDcard adds a serial number to keep pictures
	 * apart.
	 */
	private String getStrDate() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH_mm");

		return sdf.format(date);
	}

	/**
	 * Values of playmode: setport chooses MAGNIFY and setland FULLSCREEN; STANDARD is only the
	 * start value, and in it mHandler sizes the view by resolution index.
	 */
	private static final int MAGNIFY = 2;

	private static final int STANDARD = 1;

	private static final int FULLSCREEN = 0;

	protected void displayResolution() {
		switch (nResolution) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			return;
		default:
			return;
		}
	}

	/**
	 * Builds the clock overlay as year-month-day hour:minute:second and pads each field below 10
	 * with a leading zero, so nine minutes past three in the afternoon shows as 15:09. Calendar
	 * months count from 0, which is why one is added to the month.
	 */
	protected void showTimeStamp() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		/* 取当前月份 */
		int month = c.get(Calendar.MONTH) + 1;
		/* 取得系统日 */
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);
		StringBuffer sb = new StringBuffer();
		sb.append(year);
		sb.append('-');
		if (month >= 10) {
			sb.append(month);
		} else {
			sb.append('0');
			sb.append(month);
		}
		sb.append('-');
		if (day >= 10) {
			sb.append(day);
		} else {
			sb.append('0');
			sb.append(day);
		}
		sb.append(' ');
		if (hour >= 10) {
			sb.append(hour);
		} else {
			sb.append('0');
			sb.append(hour);
		}
		sb.append(':');
		if (minute >= 10) {
			sb.append(minute);
		} else {
			sb.append('0');
			sb.append(minute);
		}
		sb.append(':');
		if (second >= 10) {
			sb.append(second);
		} else {
			sb.append('0');
			sb.append(second);
		}

		textTimeStamp.setText(sb.toString());
	}

	/**
	 * Static per-device records, keyed by device id, of whether the listen or talk buttons were
	 * used; every listen or talk press writes "true" into both maps.
	 */
	public static Map<String, Map<Object, Object>> istouchlist = new HashMap<String, Map<Object, Object>>();
	public static Map<String, Map<Object, Object>> istouchlist1 = new HashMap<String, Map<Object, Object>>();
	/**
	 * Both branches end the same way: the device's entry is replaced by a new map holding only
	 * name mapped to istrue, so any other key stored for the device is dropped.
	 */
	void addtouchlist(String name,String istrue){
    	if(istouchlist  ==null||istouchlist.size()==0){
    		Map<Object, Object> arg = new HashMap<Object, Object>();
			arg.put(name, istrue);
    		istouchlist.put(strDID, arg);
    	}else{
    		if(istouchlist.containsKey(strDID)){
    			istouchlist.remove(strDID);
    		}
    		Map<Object, Object> arg = new HashMap<Object, Object>();
    		arg.put(name, istrue);
    		istouchlist.put(strDID, arg);
    	}
	}
	/**
	 * Same replace-the-entry rule as addtouchlist, applied to istouchlist1.
	 */
	void addtouchmilist(String name,String istrue){
   	if(istouchlist1  ==null||istouchlist1.size()==0){
   		Map<Object, Object> arg = new HashMap<Object, Object>();
		arg.put(name, istrue);
   		istouchlist1.put(strDID, arg);
   	}else{
   		if(istouchlist1.containsKey(strDID)){
   			istouchlist1.remove(strDID);
   		}
   		Map<Object, Object> arg = new HashMap<Object, Object>();
		arg.put(name, istrue);
   		istouchlist1.put(strDID, arg);
   	}
	}
	/**
	 * Static, so when the device has no stored entry these flags keep their value from an earlier
	 * instance.
	 */
	private static boolean istouchtalk;
	private static boolean istouchmicro;
	/**
	 * Keys under which the two touch records are stored.
	 */
	private String touchtalk = "tt";
	private String touchmicro = "tttt";
	/**
	 * Sets istouchtalk from the stored string: "true" sets it, any other value clears it, and a
	 * device with no entry leaves it unchanged.
	 */
	void getTouch(){
		if(istouchlist.containsKey(strDID)){
   			if(istouchlist.get(strDID).get(touchtalk).equals("true")){
   				istouchtalk = true;
   			}else{
   				istouchtalk = false;
   			}
		}
	}
	/**
	 * Same as getTouch, reading istouchlist1 into istouchmicro.
	 */
	void getMicro(){
		if(istouchlist1.containsKey(strDID)){
   			if(istouchlist1.get(strDID).get(touchmicro).equals("true")){
   				istouchmicro = true;
   			}else{
   				istouchmicro = false;
   			}
		}
	}
	/**
	 * JPEG resolution change with control code 0, taking 0 for qvga or 1 for vga, the same numbers
	 * mHandler's compressed-image branch reads back.
	 */
	protected void setResolution(int nResolution) {
		Log.d("tag", "setResolution resolution:" + nResolution);
		NativeCaller.PPPPCameraControl(strDID, 0, nResolution);
	}

	/**
	 * Stored camera type read in getDataFromOther; "65" hides the overlay texts and keeps the
	 * chosen resolution across openings.
	 */
	String cameraType65 = null;
	/**
	 * H.264 resolution change through control code 16. For a type-"65" device the index is also
	 * saved as the stream value, so picking 720p (3) makes the next opening pass 3 to
	 * startPPPPLivestream.
	 */
	protected void setResolutionh264(int nResolution) {
		Log.d("tag", "setResolution resolution:" + nResolution);
		NativeCaller.PPPPCameraControl(strDID, 16, nResolution);
		if(cameraType65.equals("65")){
			setMultiStreamValue(strDID, nResolution+"");
		}
	}
	/**
	 * Sets the icons of both record buttons from isTakeVideo.
	 */
	private void saveTakeVideoStatus() {
		if (isTakeVideo) {
			ptzTakeVideo.setImageResource(R.drawable.ptz_takevideo_pressed);
			ptzTakeVideo1.setImageResource(R.drawable.ptz_takevideo_pressed);
		} else {
			ptzTakeVideo.setImageResource(R.drawable.ptz_takevideo);
			ptzTakeVideo1.setImageResource(R.drawable.ptz_takevideo);
		}
	}

	/**
	 * Only MEDIA_MOUNTED counts; a read-only mount returns false, and snapshots then end with the
	 * save-fail toast.
	 */
	private boolean existSdcard() {
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Every surface touch goes to gestureDetector. The layout methods make the surface
	 * long-clickable, so the surface itself consumes the down event and the rest of the gesture
	 * still reaches here even though onDown returns false.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);		
	}


	/**
	 * Clamps the wanted scale to the range mMinZoom to mMaxZoom, then scales mSuppMatrix by its
	 * ratio to the current scale around the given centre. From a scale of 1, zoomTo(3) is clamped
	 * to 2 and gives a delta of 2; a following zoomTo(1) gives 0.5.
	 */
	protected void zoomTo(float scale, float centerX, float centerY) {
		Log.d("zoomTo", "zoomTo scale:" + scale);
		if(scale>mMaxZoom){
			scale = mMaxZoom;
		}else if(scale<mMinZoom){
			scale = mMinZoom;
		}
		float deltaScale = scale / getScale();
		
		Log.d("deltaScale", "deltaScale:" + deltaScale);
		mSuppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
		videoViewStandard.setScaleType(ImageView.ScaleType.MATRIX);
		videoViewStandard.setImageMatrix(getImageViewMatrix());
	}
	
	/**
	 * Recomputes mDisplayMatrix as mBaseMatrix followed by mSuppMatrix and returns that same
	 * object, so a caller that keeps it sees it change on the next call.
	 */
	protected Matrix getImageViewMatrix() {
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mSuppMatrix);
        return mDisplayMatrix;
    }
	
	protected Matrix mBaseMatrix = new Matrix();
	/**
	 * mSuppMatrix holds the zoom applied by zoomTo
	 */
	protected Matrix mSuppMatrix = new Matrix();
	private Matrix mDisplayMatrix = new Matrix();
	/**
	 * Scratch array reused by getValue; every call overwrites it.
	 */
	private final float[] mMatrixValues = new float[9];
	
	/**
	 * Reads MSCALE_X only, which equals the zoom factor as long as the matrix holds scaling and
	 * translation without rotation.
	 */
	protected float getScale(Matrix matrix) {
        return getValue(matrix, Matrix.MSCALE_X);
    }
	
	protected float getScale() {
        return getScale(mSuppMatrix);
    }
	
	protected float getValue(Matrix matrix, int whichValue) {
        matrix.getValues(mMatrixValues);
        return mMatrixValues[whichValue];
    }

	/**
	 * Distance between the first two pointers; if reading the second pointer throws, 0 is
	 * returned. Pointers at (0,0) and (30,40) give 50.
	 */
	private float spacing(MotionEvent event) {
		double distance;
		try {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			distance = Math.sqrt(x * x + y * y);
		} catch (Exception e) {
			return 0.0F;
		}
		return (float) distance;
	}

	/**
	 * Needs two pointers and stores their average, so (0,0) and (30,40) give (15,20).
	 */
	private void midPoint(PointF point, MotionEvent event) {
		point.set((event.getX(0) + event.getX(1)) / 2.0F, (event.getY(0) + event.getY(1)) / 2.0F);
	}

	/**
	 * Does its work once, on the first drawn frame: hides the progress view, shows the overlay and
	 * asks for the camera parameters again. In connection mode 2 it also starts the 180-second
	 * countdown and shows a blinking forward image at the right edge.
	 */
	private void setViewVisible() {
		if (bProgress) {
			bProgress = false;
			Log.i("play", "setViewVisible nP2PMode="+nP2PMode+", playmode="+playmode);
			progressView.setVisibility(View.INVISIBLE);		
			osdView.setVisibility(View.VISIBLE);
			if (nP2PMode == 2) {
				startTimeout();
				forWardImage = new ImageView(this);
				forWardImage.setImageResource(R.drawable.forward);
				LinearLayout imageLi = new LinearLayout(this);
				imageLi.addView(forWardImage);
				AlphaAnimation alphaAmin = new AlphaAnimation(0.1f, 1f);// 这个类主要反应渐隐或是消失的动画，其参数0.1f为渐隐的起始值，1f表示渐显（完全显示）
				alphaAmin.setDuration(500);// 这个是设置动画持续时间
				alphaAmin.setRepeatCount(Animation.INFINITE);// 设置动画重复次数，这里INFINITE代表常量（无限次）
				alphaAmin.setRepeatMode(Animation.REVERSE);// 设置重复模式
				forWardImage.setAnimation(alphaAmin);
				alphaAmin.start();
				// The recording dot later uses the same field, so onPause and the record methods
				// dismiss whichever of the two windows is current.
				imagePopupWindow = new PopupWindow(imageLi,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				if (playmode == FULLSCREEN) {
					imagePopupWindow.showAtLocation(videoViewStandard, Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, 0);
					imagePopupWindow.update();
				} else {
					videoViewStandard.getRight();
					videoViewStandard.getHeight();
					imagePopupWindow.showAtLocation(videoViewStandard, Gravity.CENTER_VERTICAL | Gravity.RIGHT, 0, 0);
				}
			}
			getCameraParams(strDID);
		}
	}

	/**
	 * Text toasts are short, while toasts from a resource id are long.
	 */
	public void showToast(String str) {
		Toast
				.makeText(PlayActivity.this, str,Toast.LENGTH_SHORT).show();		
	}
	public void showToast(int id) {
		Toast.makeText(PlayActivity.this, this.getResources().getString(id), Toast.LENGTH_LONG).show();		
	}

	/**
	 * Static map from device id to a one-key map naming the last known resolution, so a reopened
	 * screen highlights the same menu entry.
	 */
	public static Map<String, Map<Object, Object>> resolutionList = new HashMap<String, Map<Object, Object>>();
	private boolean isqvga, isvga, isqvga1, isvga1;
	private String stqvga = "qvga", stvga = "vga", stqvga1 = "qvga1",
			stvga1 = "vga1";
	/**
	 * Same replace-the-entry rule as addtouchlist: the device keeps only the last name written,
	 * with isres as its value.
	 */
	private void addResolution(String name,boolean isres){
		if (resolutionList == null || resolutionList.size() == 0) {
			Map<Object, Object> arg = new HashMap<Object, Object>();
			arg.put(name, isres);
			resolutionList.put(strDID, arg);
		} else {
			if (resolutionList.containsKey(strDID)) {
				resolutionList.remove(strDID);
			}
			Map<Object, Object> arg = new HashMap<Object, Object>();
			arg.put(name, isres);
			resolutionList.put(strDID, arg);
		}
	}
	private String stp720 = "p720", sthigh = "high", stmiddle = "middle", stmax = "max";
	private boolean ismax, ishigh, isp720, ismiddle;
	/**
	 * Sets the flag for the first key found, in the fixed order qvga, vga, qvga1, vga1, p720,
	 * high, middle, max; since addResolution keeps one key per device, at most one flag is set per
	 * call.
	 */
	private void getResolution() {
		if (resolutionList.containsKey(strDID)) {
			Map<Object, Object> map = resolutionList.get(strDID);
			if (map.containsKey("qvga")) {
				isqvga = true;
			} else if (map.containsKey("vga")) {
				isvga = true;
			} else if (map.containsKey("qvga1")) {
				isqvga1 = true;
			} else if (map.containsKey("vga1")) {
				isvga1 = true;
			} else if (map.containsKey("p720")) {
				isp720 = true;
			} else if (map.containsKey("high")) {
				ishigh = true;
			} else if (map.containsKey("middle")) {
				ismiddle = true;
			} else if (map.containsKey("max")) {
				ismax = true;
			}
		}
	}
	/**
	 * Closes the popups on every touch and returns false, so gestureDetector's onTouchEvent
	 * reports the down event as unhandled.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		if (resolutionPopWindow != null && resolutionPopWindow.isShowing()) {
			resolutionPopWindow.dismiss();
		}
		if (mPopupWindowProgress != null && mPopupWindowProgress.isShowing()) {
			mPopupWindowProgress.dismiss();
		}
		if (presetPopupWindow != null && presetPopupWindow.isShowing()) {
			presetPopupWindow.dismiss();
		}
		if (morePopupWindow != null && morePopupWindow.isShowing()) {
			morePopupWindow.dismiss();
		}
	
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
	}
	/**
	 * Turns a swipe into one pan-tilt command. The axis with the longer travel wins, ties going to
	 * vertical, and the travel must exceed MINLEN of 50 pixels. A swipe from (100,400) to
	 * (130,200) travels 30 across and 200 up, so it sends code 2 and flashes imgDown. Up, down,
	 * left and right swipes send 2, 0, 6 and 4, and each sets isControlPTZ for onDestroy.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		float begin_x = e1.getX();
		float end_x = e2.getX();
		float begin_y = e1.getY();
		float end_y = e2.getY();
		float deltaX = 0; 
		float deltaY = 0;
		if(begin_x>end_x){
			deltaX = begin_x-end_x;
		}else{
			deltaX = end_x-begin_x;
		}
		if(begin_y>end_y){
			deltaY = begin_y - end_y;
		}else{
			deltaY = end_y-begin_y;
		}
		if (deltaY >= deltaX) {
			if(begin_y > end_y && deltaY>MINLEN){
				Log.d("tag", "向下");
				isControlPTZ = true;
				NativeCaller.PPPPPTZControl(strDID, 2);
				Animation fade = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.imageview_yin_xian);  //加载动画文件
				imgDown.setBackgroundResource(R.drawable.left_image);
				imgDown.startAnimation(fade);  //开始动画效果
				imgDown.setVisibility(View.INVISIBLE);
			}else if(begin_y < end_y && deltaY>MINLEN){
				Log.d("tag", "向上");
				isControlPTZ = true;
				NativeCaller.PPPPPTZControl(strDID, 0);
				Animation fade = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.imageview_yin_xian);  //加载动画文件
				imgUp.setBackgroundResource(R.drawable.up_image);
				imgUp.startAnimation(fade);  //开始动画效果
				imgUp.setVisibility(View.INVISIBLE);
			}
		} else {
			if (begin_x > end_x && deltaX>MINLEN) {
				Log.d("tag", "向右");
				isControlPTZ = true;
				NativeCaller.PPPPPTZControl(strDID, 6);
				Animation fade = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.imageview_yin_xian);  //加载动画文件
				imgRight.setBackgroundResource(R.drawable.down_image);
				imgRight.startAnimation(fade);  //开始动画效果
				imgRight.setVisibility(View.INVISIBLE);
			} else if (begin_x < end_x && deltaX>MINLEN) {
				Log.d("tag", "向左");
				isControlPTZ = true;
				NativeCaller.PPPPPTZControl(strDID, 4);
				Animation fade = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.imageview_yin_xian);  //加载动画文件
				imgLeft.setBackgroundResource(R.drawable.right_image);
				imgLeft.startAnimation(fade);  //开始动画效果
				imgLeft.setVisibility(View.INVISIBLE);
			}
			
		}	
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	/**
	 * A tap closes every popup and toggles both the top bar and the bottom panel.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (resolutionPopWindow != null && resolutionPopWindow.isShowing()) {
			resolutionPopWindow.dismiss();
		}
		if (mPopupWindowProgress != null && mPopupWindowProgress.isShowing()) {
			mPopupWindowProgress.dismiss();
		}
		if (presetPopupWindow != null && presetPopupWindow.isShowing()) {
			presetPopupWindow.dismiss();
		}
		if (morePopupWindow != null && morePopupWindow.isShowing()) {
			morePopupWindow.dismiss();
		}
		if(ptzPopupWindow != null && ptzPopupWindow.isShowing()){
			Log.d("tag", "isPtzShutDown");
			ptzPopupWindow.dismiss();
		}else{
			Log.d("tag", "isPtzShowing");
		}
		showTop();
		showBottom();
		return false;
	}

	private float oldDist;
	private void setPopupWindowLayout(int width,int height){
		
	}
	/**
	 * Stores the reported values for the sliders, for mHandler's resolution-dependent sizing and
	 * for the mirror toggles, then posts message 3; nMode and r_nFramerate are only logged.
	 */
	public void setCameraParamNotify(String did, int nResolution,
			int nBrightness, int nContrast, int nMode, int nFlip,
			int r_nFramerate) {
		Log
				.d(
						"info",
						"PlayActivity setCameraParamNotify...did:" + did
								+ " brightness: " + nBrightness
								+ " resolution: " + nResolution + " contrast: "
								+ nContrast + " hue: " + nMode
								+ " saturation: " + nFlip + " flip: "
								+ r_nFramerate);

		this.nBrightness = nBrightness;
		this.nContrast = nContrast;
		this.nResolution = nResolution;
		this.flip = nFlip;

		Message msg = new Message();
		msg.what = 3;
		mHandler.sendMessage(msg);

		// Set last, after the values it guards have been stored.
		bInitCameraParam = true;
	}

	private boolean bGetStreamCodecType = false;

	/**
	 * Filters status notices: after a manual exit all are ignored; type 2 stores the stream codec
	 * type; types other than 0 and 2 are ignored; a type-0 notice for this device closes the
	 * screen with the disconnect toast, whatever its param.
	 */
	public void setMessageNotify(String did, int msgType, int param) {
		Log.d("info", "PlayActivity MessageNotify did: " + did + " msgType: "
				+ msgType + " param: " + param);

		if (bManualExit) {
			Log.i("info", "bManualExit");
			return;
		}

		if (msgType == 2) {
			Log.i("info", "msgType == ContentCommon.PPPP_MSG_TYPE_STREAM");
			this.nStreamCodecType = param;
			this.bGetStreamCodecType = true;

			Message msg = new Message();
			msgStreamCodecHandler.sendMessage(msg);

			return;
		} else if (msgType != 0) {
			Log.i("info", "msgType != ContentCommon.PPPP_MSG_TYPE_PPPP_STATUS");
			return;
		}

		if (!did.equals(this.strDID)) {
			Log.i("info", "!did.equals(strDID)");
			return;
		}

		// Closing runs on the main thread through msgHandler.
		Message msg = new Message();
		msg.what = 1;
		msgHandler.sendMessage(msg);
	}

	/**
	 * From the intent's camera_type, default 1; the value 2 starts the countdown.
	 */
	private int nP2PMode = 1;

	/**
	 * Draws one frame per message on the main thread: what 1 is a raw frame in videodatas, what 2
	 * a compressed image, what 3 follows a parameter notice. After a frame is drawn it reopens the
	 * gate in setVideoData and advances nPlayCount, which wraps from 99 to 0.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// The first frame of either kind removes the progress view.
			if (msg.what == 1 || msg.what == 2) {
				setViewVisible();								
			}
			if(!isPTZPrompt){
				isPTZPrompt = true;
				showToast(R.string.ptz_control);
			}

			switch (msg.what) {
			case 1:
				// Records the first resolution seen for this device in the static resolutionList
				// unless one is already stored. For H.264, 0=max, 1=high, 2=middle, 3=p720, 4=vga1
				// and 5=qvga1, the same numbers the resolution menu sends.
				if (resolutionList.size() == 0) {
					if (nResolution == 0) {
						ismax = true;
						ismiddle = false;
						ishigh = false;
						isp720 = false;
						isqvga1 = false;
						isvga1 = false;
						addResolution(stmax,ismax);
					} else if (nResolution == 1) {
						ismax = false;
						ismiddle = false;
						ishigh = true;
						isp720 = false;
						isqvga1 = false;
						isvga1 = false;
						addResolution(sthigh,ishigh);
					} else if (nResolution == 2) {
						ismax = false;
						ismiddle = true;
						ishigh = false;
						isp720 = false;
						isqvga1 = false;
						isvga1 = false;
						addResolution(stmiddle,ismiddle);
					} else if (nResolution == 3) {
						ismax = false;
						ismiddle = false;
						ishigh = false;
						isp720 = true;
						isqvga1 = false;
						isvga1 = false;
						addResolution(stp720,isp720);
						nResolution = 3;
					} else if (nResolution == 4) {
						ismax = false;
						ismiddle = false;
						ishigh = false;
						isp720 = false;
						isqvga1 = false;
						isvga1 = true;
						addResolution(stvga1,isvga1);
					} else if (nResolution == 5) {
						ismax = false;
						ismiddle = false;
						ishigh = false;
						isp720 = false;
						isqvga1 = true;
						isvga1 = false;
						addResolution(stqvga1,isqvga1);
					}
				} else {
					if (resolutionList.containsKey(strDID)) {
						getResolution();
					} else {
						if (nResolution == 0) {
							ismax = true;
							ismiddle = false;
							ishigh = false;
							isp720 = false;
							isqvga1 = false;
							isvga1 = false;
							addResolution(stmax,ismax);

						} else if (nResolution == 1) {
							ismax = false;
							ismiddle = false;
							ishigh = true;
							isp720 = false;
							isqvga1 = false;
							isvga1 = false;
							addResolution(sthigh,ishigh);

						} else if (nResolution == 2) {
							ismax = false;
							ismiddle = true;
							ishigh = false;
							isp720 = false;
							isqvga1 = false;
							isvga1 = false;
							addResolution(stmiddle,ismiddle);

						} else if (nResolution == 3) {
							ismax = false;
							ismiddle = false;
							ishigh = false;
							isp720 = true;
							isqvga1 = false;
							isvga1 = false;
							addResolution(stp720,isp720);
							nResolution = 3;
						} else if (nResolution == 4) {
							ismax = false;
							ismiddle = false;
							ishigh = false;
							isp720 = false;
							isqvga1 = false;
							isvga1 = true;
							addResolution(stvga1,isvga1);							
						} else if (nResolution == 5) {
							ismax = false;
							ismiddle = false;
							ishigh = false;
							isp720 = false;
							isqvga1 = true;
							isvga1 = false;
							addResolution(stqvga1,isqvga1);
						}
					}
				}

				// Each raw frame is converted into a new RGB_565 buffer of two bytes per pixel; a
				// 1280x720 frame needs 1843200 bytes.
				byte[] buffer = new byte[nVideoWidths * nVideoHeights * 2];
				NativeCaller.YUV4202RGB565(videodatas, buffer, nVideoWidths,
						nVideoHeights);
				ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);

				bmp = Bitmap.createBitmap(nVideoWidths, nVideoHeights,
						Bitmap.Config.RGB_565);

				bmp.copyPixelsFromBuffer(byteBuffer);

				int bmpWidth = getWindowManager().getDefaultDisplay().getWidth();
				int bmpHeight = getWindowManager().getDefaultDisplay().getHeight();
				Bitmap resizeBmp=null;
				// In portrait the bitmap keeps the video size and the view's layout size does the
				// fitting; in landscape it is scaled to the whole display.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					resizeBmp = Bitmap.createScaledBitmap(bmp, nVideoWidths, nVideoHeights, true);
				} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					resizeBmp = Bitmap.createScaledBitmap(bmp, bmpWidth, bmpHeight, true);
				}
				switch (playmode) {
				// FULLSCREEN hides the image view and shows the frame as the surface's background.
				case FULLSCREEN:
					videoViewStandard.setVisibility(View.GONE);
					BitmapDrawable backDrawable1 =new BitmapDrawable(resizeBmp);
					playSurface.setBackgroundDrawable(backDrawable1);
					break;
				case STANDARD:
					// In STANDARD the size depends on the resolution index: 0 and 3 use the video
					// width with three quarters of its height, 1 uses fixed 320x180 or 314x180
					// boxes, and any other index leaves the view unchanged.
					switch (nResolution) {
					case 0:
					case 3:
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
									nVideoWidths, nVideoHeights*3/4);
							params.gravity = Gravity.CENTER;
							videoViewStandard.setLayoutParams(params);
						} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(nVideoWidths-6, nVideoHeights*3/4);
							params.gravity = Gravity.CENTER;
							videoViewStandard.setLayoutParams(params);	
						}
						videoViewStandard.setImageBitmap(resizeBmp);
						videoViewStandard.setVisibility(View.VISIBLE);
						playSurface.setBackgroundColor(Color.BLACK);
						break;
					case 1:
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
									320, 180);
							params.gravity = Gravity.CENTER;
							videoViewStandard.setLayoutParams(params);
						} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
									314, 180);
							params.gravity = Gravity.CENTER;
							videoViewStandard.setLayoutParams(params);
						}
						videoViewStandard.setImageBitmap(resizeBmp);
						videoViewStandard.setVisibility(View.VISIBLE);
						playSurface.setBackgroundColor(Color.BLACK);
						break;
					default:
						break;
					}
					break;
				case MAGNIFY:
					int bmpWidth1 = getWindowManager().getDefaultDisplay().getWidth();
					int bmpHeight1 = getWindowManager().getDefaultDisplay().getHeight();			                		            	    
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						// Portrait MAGNIFY keeps the video's shape at the screen width and widens
						// the view by a third: a 1280x720 video on a 1080-pixel-wide screen gives
						// 1440 by 607, since 720*1080/1280 is 607.5 and integer division drops the
						// half.
						int portheight = nVideoHeights*bmpWidth1/nVideoWidths;
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bmpWidth1*4/3, portheight);
						params.gravity = Gravity.CENTER;
						videoViewStandard.setLayoutParams(params);
					} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						// Landscape MAGNIFY derives the width from the screen height: a 1280x720
						// video on a 1080-pixel-high screen gives 1920, shown at four fifths by
						// three quarters, 1536 by 810.
						int landwidth=nVideoWidths*bmpHeight1/nVideoHeights;
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(landwidth*4/5, bmpHeight1*3/4);
						params.gravity = Gravity.CENTER;
						videoViewStandard.setLayoutParams(params);
					}
					videoViewStandard.setImageBitmap(resizeBmp);
					videoViewStandard.setVisibility(View.VISIBLE);
					playSurface.setBackgroundColor(Color.BLACK);
					break;
				default:
					break;
				}

				if (isTakeVideo && (!isH264)) {
					long temp = new Date().getTime();
					int tspan = (int) (temp - videotime);
					videotime = temp;
					if (videoRecorder != null) {
						videoRecorder.VideoRecordData(1, videodatas,
								nVideoWidths, nVideoHeights, tspan);
					}
				}
				break;
			case 2:
				// JPEG indexes: 0 is qvga and 1 is vga; any other value records nothing.
				if (resolutionList.size() == 0) {
					if (nResolution == 1) {
						isvga = true;
						isqvga = false;
						addResolution(stvga,isvga);
					} else if (nResolution == 0) {
						isqvga = true;
						isvga = false;
						addResolution(stqvga,isqvga);						
					}

				} else {
					if (resolutionList.containsKey(strDID)) {
						getResolution();
					} else {
						if (nResolution == 1) {
							isvga = true;
							isqvga = false;
							addResolution(stvga,isvga);
						} else if (nResolution == 0) {
							isqvga = true;
							isvga = false;
							addResolution(stqvga,isqvga);
						}
					}
				}

				// Decodes videoDataLens bytes from the start of videodatas.
				bmp = BitmapFactory.decodeByteArray(videodatas, 0, videoDataLens);

				// An undecodable image is dropped. The gate is reopened here because the return
				// skips the common tail, so neither the clock nor the play count is updated for
				// it.
				if (bmp == null) {
					Log.i("play", "mHandler bmp can't be decode...!!!!!!!!!!!!");
					bDisplayFinished = true;
					return;
				}
				int bmpWidth2 = getWindowManager().getDefaultDisplay().getWidth();
				int bmpHeight2 = getWindowManager().getDefaultDisplay().getHeight();
				// The decoded bitmap's size replaces the size passed in with the frame.
				nVideoWidths = bmp.getWidth();
				nVideoHeights = bmp.getHeight();
				Bitmap resizeBmp2 = null;
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					// Portrait scales the image to the screen width at a 4:3 shape, 1080 by 810 on
					// a 1080-wide screen; an orientation that is neither portrait nor landscape
					// leaves the bitmap null.
					resizeBmp2 = Bitmap.createScaledBitmap(bmp, bmpWidth2, bmpWidth2 * 3/4, true);
				} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					resizeBmp2 = Bitmap.createScaledBitmap(bmp, bmpWidth2, bmpHeight2, true);
				} else {
					resizeBmp2 = null;
					Log.i("play", "mHandler 屏幕!!!!!!!!");
				}
				switch (playmode) {
				case FULLSCREEN:
					videoViewStandard.setVisibility(View.GONE);
					BitmapDrawable backDrawable2 = new BitmapDrawable(resizeBmp2);
					playSurface.setBackgroundDrawable(backDrawable2);
					break;
				case STANDARD:
					// JPEG STANDARD sizes: 0 and 3 use the image size, narrowed in landscape, and
					// 1 uses fixed boxes.
					switch (nResolution) {
					case 0:
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
									nVideoWidths, nVideoHeights);
							params.gravity = Gravity.CENTER;
							videoViewStandard.setLayoutParams(params);
						} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(nVideoWidths-14, nVideoHeights*3/4);
							params.gravity = Gravity.CENTER;
							videoViewStandard.setLayoutParams(params);	
						}
						videoViewStandard.setVisibility(View.VISIBLE);
						videoViewStandard.setImageBitmap(resizeBmp2);
						playSurface.setBackgroundColor(Color.BLACK);
						break;
					case 1:
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
									320, 240);
							params.gravity = Gravity.CENTER;
							videoViewStandard.setLayoutParams(params);
						} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
									314, 180);
							params.gravity = Gravity.CENTER;
							videoViewStandard.setLayoutParams(params);
						}
						videoViewStandard.setVisibility(View.VISIBLE);
						videoViewStandard.setImageBitmap(resizeBmp2);
						playSurface.setBackgroundColor(Color.BLACK);
						break;
					case 3:
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
									nVideoWidths, nVideoHeights);
							params.gravity = Gravity.CENTER;
							videoViewStandard.setLayoutParams(params);
						} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(nVideoWidths-6, nVideoHeights*3/4);
							params.gravity = Gravity.CENTER;
							videoViewStandard.setLayoutParams(params);	
						}
						videoViewStandard.setImageBitmap(resizeBmp2);
						videoViewStandard.setVisibility(View.VISIBLE);
						playSurface.setBackgroundColor(Color.BLACK);
						break;
					default:
						break;
					}
					break;
				case MAGNIFY:
					int bmpWidth3 = getWindowManager().getDefaultDisplay().getWidth();
					int bmpHeight3 = getWindowManager().getDefaultDisplay().getHeight();			                		            	    
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						int portheight = nVideoHeights*bmpWidth3/nVideoWidths;
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bmpWidth3*4/3, portheight);
						params.gravity = Gravity.CENTER;
						videoViewStandard.setLayoutParams(params);
					} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						// Same derivation as for raw frames, but the landscape width is landwidth
						// minus 22 pixels instead of four fifths of it.
						int landwidth=nVideoWidths*bmpHeight3/nVideoHeights;
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(landwidth-22, bmpHeight3*3/4);
						params.gravity = Gravity.CENTER;
						videoViewStandard.setLayoutParams(params);
					}
					videoViewStandard.setVisibility(View.VISIBLE);
					playSurface.setBackgroundColor(Color.BLACK);	
					videoViewStandard.setImageBitmap(resizeBmp2);
					break;
				default:
					break;
				}

				// Compressed frames are recorded only while isH264 is still false; tspan is the
				// milliseconds since the previous recorded frame.
				if (isTakeVideo && isH264==false) {
					long temp = new Date().getTime();
					int tspan = (int) (temp - videotime);
					videotime = temp;

					if (videoRecorder != null) {
						videoRecorder.VideoRecordData(2, videodatas,
								nVideoWidths, nVideoHeights, tspan);
					}
				}
				break;
			case 3:
				displayResolution();

				break;
			}

			if (msg.what == 1 || msg.what == 2) {
				showTimeStamp();

				bDisplayFinished = true;
				nPlayCount++;
				if (nPlayCount >= 100) {
					nPlayCount = 0;
				}
			}
		}
	};

	/**
	 * Runs the disconnect close on the main thread, where Toast and finish are called.
	 */
	private Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				Toast.makeText(getApplicationContext(), R.string.pppp_status_disconnect, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	};

	private Handler msgStreamCodecHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			int codecType = nStreamCodecType;
		}
	};

	private int nPlayCount = 0;

	/**
	 * Last drawn frame; back navigation, preset thumbnails and snapshots read it, and it stays
	 * null until a frame has been drawn.
	 */
	public Bitmap bmp;

	/**
	 * Queues one packet for audioPlayer only while playback is on; packets arriving while
	 * listening is off are dropped. The array is stored by reference, with nLen as its length.
	 */
	public void setAudioData(byte AudioData[], int nLen) {
		Log.d("new", "PlayActivity setAudioData AudioData: len :+ " + nLen);
		if (!audioPlayer.isAudioPlaying())
			return;

		CustomBufferHead head = new CustomBufferHead();
		CustomBufferData data = new CustomBufferData();
		head.length = nLen;
		head.startcode = AUDIO_BUFFER_START_CODE;
		data.head = head;
		data.data = AudioData;
		AudioBuffer.addData(data);
	}

	/**
	 * While recording, passes encoded stream data straight to videoRecorder, with the size in the
	 * width slot and 0 as height. tspan is measured from the previous recorded packet, or from the
	 * start of recording for the first one.
	 */
	public void callBackH264Data(byte[] data, int type, int size) {
		if (isTakeVideo) {
			long temp = new Date().getTime();
			int tspan = (int) (temp - videotime);
			Log.d("tag", "play  tspan:" + tspan);
			videotime = temp;
			if (videoRecorder != null) {
				videoRecorder.VideoRecordData(type, data, size,
						0, tspan);
			}
		}
	}

	/**
	 * Microphone data is sent to the device only while talking is on and the packet is not empty.
	 */
	@Override
	public void AudioRecordData(byte[] data, int length) {
		if(bAudioRecordStart){
			if(length > 0) {
				NativeCaller.PPPPTalkAudioData(strDID, data, length);
				Log.i("info", "aaaaaaaaaa");
			}
		}
	}

	/**
	 * Treats flip as two bits and toggles the value-2 bit: 0 becomes 2, 1 becomes 3, 2 becomes 0,
	 * and 3 or any other value becomes 1. The new value is stored, and onClick sends it with
	 * control code 5.
	 */
	private int getHorizontalFlip() {
		int current = this.flip;
		int value = 1;
		if (current == 0) {
			value = 2;
		} else if (this.flip == 1) {
			value = 3;
		} else if (this.flip == 2) {
			value = 0;
		}
		this.flip = value;
		Log.i("new", "水平flipValue:" + this.flip);
		return value;
	}

	/**
	 * Toggles the value-1 bit: 0 becomes 1, 1 becomes 0, 2 becomes 3, and 3 or any other value
	 * becomes 2. After a horizontal toggle from 0, a vertical one gives 3.
	 */
	private int getVerticalFlip() {
		int current = this.flip;
		int value = 2;
		if (current == 0) {
			value = 1;
		} else if (this.flip == 1) {
			value = 0;
		} else if (this.flip == 2) {
			value = 3;
		}
		this.flip = value;
		Log.i("new", "垂直flipValue:" + this.flip);
		return value;
	}

	/**
	 * Set in onServiceConnected; onDestroy unbinds only when it is set.
	 */
	private BridgeService mBridgeService = null;

	/**
	 * One tick per second, starting from 180: each tick decrements nTimeoutRemain, redraws the
	 * label, shows it when 10 seconds remain and schedules the next tick. At 0 the screen
	 * finishes, with the time-out toast unless the user is already leaving.
	 */
	private Handler timeoutHandle = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (nTimeoutRemain > 0) {
				nTimeoutRemain--;
				updateTimeout();
				if (nTimeoutRemain == 10) {
					textTimeoutTextView.setVisibility(View.VISIBLE);
				}
				android.os.Message timeoutMsg = new android.os.Message();
				timeoutHandle.sendMessageDelayed(timeoutMsg, 1000);
			} else {
				if (isExit == false) {
					Toast.makeText(getApplicationContext(), R.string.p2p_view_time_out, Toast.LENGTH_SHORT).show();
				}
				finish();
			}
		}
	};
	private View ptzTopBg;
	private ImageView videoViewStandard;
	/**
	 * Field initialisers run when the object is constructed, so the detector exists before
	 * onCreate uses it.
	 */
	private GestureDetector gestureDetector = new GestureDetector(this);
	private int cameraposition;
	private Animation dismissTopAnim;
	private Animation showTopAnim;
	private Animation showAnim;
	private Animation dismissAnim;
	private PopupWindow morePopupWindow;
	private LinearLayout preset_l;
	private LinearLayout ptzMore_l;
	private PopupWindow ptzPopupWindow;
	private boolean isTopShowing = false;
	private LinearLayout topbg;
	private Button btnBack;
	private LinearLayout ptzHoriMirror2_l;
	private LinearLayout ptzVertTour2_l;
	private ImageButton ptzHoriMirror2;
	private PopupWindow forWardPopupWindow = null;
	private boolean isDown = false;
	private boolean isSecondDown = false;
	private int DIRECT_VERTICAL;
	private int DIRECT_HORIZONTAL;
	private ImageButton ptzVertTour2;
	private Button ptzUpDown;
	
	/**
	 * Holds either the forward image from setViewVisible or the recording dot; each new window
	 * replaces the reference.
	 */
	private PopupWindow imagePopupWindow = null;
	private ListView presentlist;
	private PresentAdapter presentadapter=null;
	private boolean isPTZPrompt ;
	private ImageButton ptzMore;
	/**
	 * False until the first goPlayMode call; from then on goPlayMode decides by the orientation it
	 * last requested instead of the current one.
	 */
	private boolean isport;
	private PopupWindow presetPopupWindow;
	private ImageButton preset;
	private View ptzOtherSetAnimView;
	private View ptzOtherSetView;
	private ImageButton ptzPlayMode;
	private LinearLayout ptzResolution_l;
	private LinearLayout ptzResolution1_l;
	private LinearLayout ptzTakepic_l;
	private LinearLayout ptzTakepic1_l;
	private ImageButton ptzHoriTour2;
	private LinearLayout btn_big_l;
	private LinearLayout btn_big1_l;
	private LinearLayout btn_narrow_l;
	private LinearLayout btn_narrow1_l;
	private LinearLayout ptzAudio_l;
	private LinearLayout ptzMicrophone_l;
	private LinearLayout ptzPlayMode_l;
	private LinearLayout ptzTakeVideo_l;
	private ImageButton btn_big;
	private ImageButton ptzResolution;
	private ImageButton btn_narrow;
	private ImageButton ptzAudio;
	private ImageButton ptzMicrophone;
	private ImageButton ptzTakepic;
	private ImageButton ptzResolution1;
	private LinearLayout ptzTakeVideo1_l;
	private LinearLayout ptzPlayMode1_l;
	private LinearLayout ptzMicrophone1_l;
	private LinearLayout ptzAudio1_l;
	private ImageButton btn_big1;
	private ImageButton btn_narrow1;
	private ImageButton ptzAudio1;
	private ImageButton ptzMicrophone1;
	private ImageButton ptzPlayMode1;
	private ImageButton ptzTakepic1;
	private LinearLayout ptzPlatform_land;
	private LinearLayout ptzPlatform;
	private LinearLayout ptzPlatform1;
	/**
	 * Records whether the bottom panel is shown, for showBottom.
	 */
	private boolean isUpDownPressed = false;
	private ImageView imgDown;
	private ImageView imgLeft;
	private ImageView imgRight;
	private ImageView imgUp;
	private ImageView imgpresentcenter;
	private ImageButton ptzTakeVideo1;
	private ImageButton ptzTakeVideo;
	/**
	 * True while local recording runs; the record buttons, mHandler and callBackH264Data read it.
	 */
	private boolean isTakeVideo = false;
	private ImageView image;
	/**
	 * Time of the last recorded frame in milliseconds, reset when recording starts.
	 */
	private long videotime = 0;
	private boolean isTakepic = false;
	private boolean bTimeoutStarted = false;
	private TextView textTimeoutTextView = null;
	/**
	 * Seconds left in connection mode 2.
	 */
	private int nTimeoutRemain = 180;
	private float x1 = 0.0F;
	private float x2 = 0.0F;
	private float y1 = 0.0F;
	private float y2 = 0.0F;
	private int mode = NONE;
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private PointF start = new PointF();
	private PointF mid = new PointF();
	/**
	 * Zoom limits for zoomTo, a factor of 2 up and 0.3125 down.
	 */
	float mMaxZoom = 2.0F;
	float mMinZoom = 0.3125F;
	private final int DIRECT_LEFT = 1;
	private final int DIRECT_RIGHT = 2;
	private final int DIRECT_UP = 3;
	private final int DIRECT_DOWN = 4;
	/**
	 * Minimum swipe length in pixels for onFling.
	 */
	private final int MINLEN = 50;
	/**
	 * Set by any fling command; onDestroy checks it before sending the odd direction codes.
	 */
	private boolean isControlPTZ = false;

	// stops the zoom started by goNarrow (1) or goBig (2)
	Handler sdHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				NativeCaller.PPPPCameraControl(strDID, 17, 0);
				break;
			case 2:
				NativeCaller.PPPPCameraControl(strDID, 18, 0);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Stores the display size and writes the camera name into the overlay; textosd must already be
	 * found by findView.
	 */
	private void InitParams() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		nSurfaceWidth = dm.widthPixels;
		nSurfaceHeight = dm.heightPixels;
		textosd.setText(strName);
	}

	/**
	 * Asks the device for its parameters with request type 2; bInitCameraParam changes only when
	 * setCameraParamNotify runs.
	 */
	private void getCameraParams(String did) {
		NativeCaller.PPPPGetSystemParams(did, 2);
	}

	/**
	 * Portrait always draws in MAGNIFY.
	 */
	private void setport() {
		playmode = MAGNIFY;
	}


	/**
	 * Landscape always draws in FULLSCREEN.
	 */
	private void setland() {
		playmode = FULLSCREEN;
	}

	private boolean isLeftRight = false;

	private boolean isUpDown = false;
	
	/**
	 * Toggles a tour: code 26 when turning isUpDown on, 27 when turning it off. The flag is the
	 * only record of that state, so leaving by back sends 27 if it is still on.
	 */
	private void goVertTour() {
		if (isUpDown) {
			isUpDown = false;
			NativeCaller.PPPPPTZControl(strDID, 27);
			Log.d("tag", "垂直巡视停止:27");
		} else {
			isUpDown = true;
			NativeCaller.PPPPPTZControl(strDID, 26);
			Log.d("tag", "\u5782\u76f4\u5de1\u89c6\ufffd?\ufffd\ufffd:26");
		}
		
	}

	/**
	 * Same toggle as goVertTour with codes 28 and 29 and the flag isLeftRight.
	 */
	private void goHoriTour() {
		if (isLeftRight) {
			isLeftRight = false;
			NativeCaller.PPPPPTZControl(strDID, 29);
			Log.d("tag", "水平巡视停止:29");
		} else {
			isLeftRight = true;
			NativeCaller.PPPPPTZControl(strDID, 28);
			Log.d("tag", "\u6c34\u5e73\u5de1\u89c6\ufffd?\ufffd\ufffd:28");
		}
	}

	/**
	 * Sends code 18 with 1 and, through sdHandler, the same code with 0 half a second later, so
	 * each press lasts about 500 ms. Several quick presses each queue their own end message.
	 */
	private void goBig() {	
		btn_big_l.setBackgroundResource(R.drawable.ptz_playmode_enlarge_selector);
		btn_big1_l.setBackgroundResource(R.drawable.ptz_playmode_enlarge_selector);
		NativeCaller.PPPPCameraControl(strDID, 18, 1);
		sdHandler.sendEmptyMessageDelayed(2, 500);
		Toast.makeText(getApplicationContext(), getResources().getText(R.string.big), Toast.LENGTH_LONG).show();
	}

	/**
	 * Same pulse as goBig with code 17 and sdHandler message 1.
	 */
	private void goNarrow() {
		btn_narrow_l.setBackgroundResource(R.drawable.ptz_playmode_enlarge_selector);
		btn_narrow1_l.setBackgroundResource(R.drawable.ptz_playmode_enlarge_selector);
		NativeCaller.PPPPCameraControl(strDID, 17, 1);
		sdHandler.sendEmptyMessageDelayed(1, 500);
		Toast.makeText(getApplicationContext(), getResources().getText(R.string.narrow), Toast.LENGTH_LONG).show();
	}

	private float ZOOMMAX = 2;

	private float ZOOMMIN = (float)0.5;

	private float ZOOMMultiple = 1;

	private float currentWidth = 480;
	
	/**
	 * Sends code 31 + 2*state for states 0 to 4, so state 2 sends 35; any other state sends
	 * nothing but still plays the flash. presetPopupWindow must already exist, since isShowing is
	 * called on it.
	 */
	public void showgetImage(int state){
		if(presetPopupWindow.isShowing()){
			presetPopupWindow.dismiss();
		}
		switch (state) {
		case 0:		
			NativeCaller.PPPPPTZControl(strDID, 31);
			break;
		case 1:			
			NativeCaller.PPPPPTZControl(strDID, 33);
			break;
		case 2:			
			NativeCaller.PPPPPTZControl(strDID, 35);
			break;
		case 3:			
			NativeCaller.PPPPPTZControl(strDID, 37);
			break;
		case 4:			
			NativeCaller.PPPPPTZControl(strDID, 39);
			break;
		}
		imgpresentcenter.setVisibility(View.VISIBLE);
		Animation fade = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.imageview_yin_xian);  //加载动画文件
		imgpresentcenter.setBackgroundResource(R.drawable.ptz_resolution_preset);
		imgpresentcenter.startAnimation(fade);  //开始动画效果
		imgpresentcenter.setVisibility(View.INVISIBLE);
	}
	/**
	 * Shrinks the last frame to 50x40 for a preset thumbnail; bmp must be non-null, so a frame has
	 * to have been drawn.
	 */
	public Drawable scaleBitmap(){
		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale((float)50 /bmpWidth, (float)40 /bmpHeight);
		Bitmap resizeBmp = Bitmap.createBitmap(bmp, 0, 0,bmpWidth, bmpHeight, matrix, true);
		return new BitmapDrawable(resizeBmp);
	}
	
	/**
	 * Asks for confirmation, then sends 30 + 2*position, the even code just below the one
	 * showgetImage sends for that slot, and stores the current frame as the slot's thumbnail
	 * through presentadapter.
	 */
	public void show(final int position) {
		switch (position) {
		case 0:
			new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.replacepresent)).setPositiveButton(getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					NativeCaller.PPPPPTZControl(strDID, 30);
					Drawable draw = scaleBitmap();
					// Slot 0 adds the thumbnail when the static list is empty or no longer than
					// cameraposition, updates it when an entry exists at cameraposition, and
					// otherwise adds it.
					if(PresentAdapter.list.size() ==0){
						presentadapter.add(position,draw);
						presentadapter.notifyDataSetChanged();
					}else{
						// With cameraposition 3 and a list of size 3 there is no entry for this
						// camera yet, so the thumbnail is added.
						if(PresentAdapter.list.size()<=cameraposition){
							presentadapter.add(position,draw);
							presentadapter.notifyDataSetChanged();
						}else{
							if(PresentAdapter.list.get(cameraposition)!=null){
								// The list is refreshed only when updater reports a change.
								if(presentadapter.updater(position, draw)){
									Log.i("pre","update 1");
									presentadapter.notifyDataSetChanged();
								}
							}else{
								presentadapter.add(position, draw);
								presentadapter.notifyDataSetChanged();
							}
						}
					}
				}
			}).setNegativeButton(getResources().getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).create().show();
			break;
		case 1:
			new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.replacepresent)).setPositiveButton(getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Slot 1 sends 32 and then follows slot 0's steps with PresentAdapter.list1.
					NativeCaller.PPPPPTZControl(strDID, 32);
					Drawable draw = scaleBitmap();
					if(PresentAdapter.list1.size()==0){
						presentadapter.add(position,draw);
						presentadapter.notifyDataSetChanged();
					}else{
						if(PresentAdapter.list1.size()<=cameraposition){
							presentadapter.add(position,draw);
							presentadapter.notifyDataSetChanged();
						}else{
							if(PresentAdapter.list1.get(cameraposition)!=null){
								// An empty string at cameraposition counts as no entry here, so
								// the thumbnail is added instead of updated.
								if(!PresentAdapter.list1.get(cameraposition).equals("")){
									if(presentadapter.updater(position, draw)){
										presentadapter.notifyDataSetChanged();
									}
								}else{
									presentadapter.add(position, draw);
									presentadapter.notifyDataSetChanged();
								}
							}else{
								presentadapter.add(position, draw);
								presentadapter.notifyDataSetChanged();
							}
						}
					}
				}
			}).setNegativeButton(getResources().getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).create().show();
			break;
		case 2:
			new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.replacepresent)).setPositiveButton(getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Slot 2 sends 34 and follows slot 1's steps with PresentAdapter.list2,
					// empty-string check included.
					NativeCaller.PPPPPTZControl(strDID, 34);
					Drawable draw = scaleBitmap();
					if(PresentAdapter.list2.size() ==0){
						presentadapter.add(position,draw);
						presentadapter.notifyDataSetChanged();
					}else{
						if(PresentAdapter.list2.size()<=cameraposition){
							presentadapter.add(position,draw);
							presentadapter.notifyDataSetChanged();
						}else{
							if(PresentAdapter.list2.get(cameraposition)!=null){
								if(!PresentAdapter.list2.get(cameraposition).equals("")){
									if(presentadapter.updater(position, draw)){
										presentadapter.notifyDataSetChanged();
									}
								}else{
									presentadapter.add(position, draw);
									presentadapter.notifyDataSetChanged();
								}
							}else{
								presentadapter.add(position, draw);
								presentadapter.notifyDataSetChanged();
							}
						}
					}
				}
			}).setNegativeButton(getResources().getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).create().show();
			break;
		case 3:
			new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.replacepresent)).setPositiveButton(getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Slot 3 sends 36 and follows the same steps with PresentAdapter.list3.
					NativeCaller.PPPPPTZControl(strDID, 36);
					Drawable draw = scaleBitmap();
					if(PresentAdapter.list3.size() ==0){
						presentadapter.add(position,draw);
						presentadapter.notifyDataSetChanged();
					}else{
						if(PresentAdapter.list3.size()<=cameraposition){
							presentadapter.add(position,draw);
							presentadapter.notifyDataSetChanged();
						}else{
							if(PresentAdapter.list3.get(cameraposition)!=null){
								if(!PresentAdapter.list3.get(cameraposition).equals("")){
									if(presentadapter.updater(position, draw)){
										presentadapter.notifyDataSetChanged();
									}
								}else{
									presentadapter.add(position, draw);
									presentadapter.notifyDataSetChanged();
								}
							}else{
								presentadapter.add(position, draw);
								presentadapter.notifyDataSetChanged();
							}
						}
					}
				}
			}).setNegativeButton(getResources().getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).create().show();
			break;
		case 4:
			new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.replacepresent)).setPositiveButton(getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Slot 4 sends 38 and follows the same steps with PresentAdapter.list4.
					NativeCaller.PPPPPTZControl(strDID, 38);
					Drawable draw = scaleBitmap();
					if(PresentAdapter.list4.size() ==0){
						presentadapter.add(position,draw);
						presentadapter.notifyDataSetChanged();
					}else{
						if(PresentAdapter.list4.size()<=cameraposition){
							presentadapter.add(position,draw);
							presentadapter.notifyDataSetChanged();
						}else{
							if(PresentAdapter.list4.get(cameraposition)!=null){
								if(!PresentAdapter.list4.get(cameraposition).equals("")){
									if(presentadapter.updater(position, draw)){
										presentadapter.notifyDataSetChanged();
									}
								}else{
									presentadapter.add(position, draw);
									presentadapter.notifyDataSetChanged();
								}
							}else{
								presentadapter.add(position, draw);
								presentadapter.notifyDataSetChanged();
							}
						}
					}
				}
			}).setNegativeButton(getResources().getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).create().show();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds a new adapter and window whenever it is not already showing. The window is two fifths
	 * of the screen width in portrait and a third in landscape, so 432 or 640 pixels on a
	 * 1080x1920 screen.
	 */
	private void showPresetPopupWindow() {
		if (presetPopupWindow != null && presetPopupWindow.isShowing()) {
			return;
		}
		
		View presetView = LayoutInflater.from(this).inflate(R.layout.persentadapter_list, null);
		
		presentlist = (ListView) presetView.findViewById(R.id.presentlist);	
		presentadapter = new PresentAdapter(this,this,strDID,cameraposition);
		presentlist.setAdapter(presentadapter);
		presentlist.requestFocus();
		Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = defaultDisplay.getWidth();
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			presetPopupWindow = new PopupWindow(presetView, (width * 2 / 5),
					ViewGroup.LayoutParams.FILL_PARENT);
		} else {
			presetPopupWindow = new PopupWindow(presetView, (width / 3),
					ViewGroup.LayoutParams.FILL_PARENT);
		}
		presetView.setFocusableInTouchMode(true);
		presetPopupWindow.setOutsideTouchable(true);
		presetPopupWindow.setFocusable(true);
		presetPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		presetPopupWindow.getBackground().setAlpha(100);
		// A touch down that reaches the root view closes the window; returning false lets the
		// event continue.
		presetView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					if (presetPopupWindow.isShowing()) {
						presetPopupWindow.dismiss();
					}
				}
				return false;
			}
		});
		// Back closes the window and is consumed here.
		presetView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					presetPopupWindow.dismiss();
					return true;
				}
				return false;
			}
		});
		
		// The window was just created, so it is never showing here and this always calls
		// showPresetLocation.
		if (presetPopupWindow.isShowing()) {
			presetPopupWindow.dismiss();
		} else {
			showPresetLocation();
		}
	}
	
	/**
	 * Both orientations anchor the window below the preset button; an orientation value that is
	 * neither shows nothing.
	 */
	private void showPresetLocation() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			presetPopupWindow.showAsDropDown(preset, 0, 0);
			presetPopupWindow.update();
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			presetPopupWindow.showAsDropDown(preset, 0, 0);
			presetPopupWindow.update();
		}
	}
	
	/**
	 * Pairs icon[i] with name[i] for every name, so icon must be at least as long as name; each
	 * row binds image to imagepop and name to namepop in presetpopcell.
	 */
	private ListAdapter getSimpleAdapter(int icon[], String name[]) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < name.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("image", icon[i]);
			map.put("name", name[i]);
			list.add(map);
		}
		SimpleAdapter ad = new SimpleAdapter(this, list, R.layout.presetpopcell,
				new String[] { "image", "name" }, new int[] { R.id.imagepop,
						R.id.namepop });
		return ad;
	}
	


	/**
	 * Portrait inflates moreptz_land and landscape moreptz; every item reports to onClick, where
	 * each choice first closes this window. In landscape the window spans the screen width.
	 */
	private void showMorePopupWindow() {
		if (morePopupWindow != null && morePopupWindow.isShowing()) {
			return;
		}
		LinearLayout menuViewland = null;
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			menuViewland = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.moreptz_land, null);
		} else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			menuViewland = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.moreptz, null);
		}
		TextView ptzBrightness = (TextView) menuViewland.findViewById(R.id.ptz_brightness);
		TextView ptzContrast = (TextView) menuViewland.findViewById(R.id.ptz_contrast);
		TextView ptzHoriMirror = (TextView) menuViewland.findViewById(R.id.ptz_hori_mirror);
		TextView ptzVertMirror = (TextView) menuViewland.findViewById(R.id.ptz_vert_mirror);
		TextView ptzDefaultSet = (TextView) menuViewland.findViewById(R.id.ptz_default_set);
		TextView HZ50 = (TextView) menuViewland.findViewById(R.id.hz50);
		TextView HZ60 = (TextView) menuViewland.findViewById(R.id.hz60);
		TextView IRON = (TextView) menuViewland.findViewById(R.id.ir_on);
		TextView IROFF = (TextView) menuViewland.findViewById(R.id.ir_off);
		TextView MODEOUTDOOR = (TextView) menuViewland.findViewById(R.id.mode_outdoor);
		
		ptzBrightness.setOnClickListener(this);
		ptzContrast.setOnClickListener(this);
		ptzHoriMirror.setOnClickListener(this);
		ptzVertMirror.setOnClickListener(this);
		ptzDefaultSet.setOnClickListener(this);
		HZ50.setOnClickListener(this);
		HZ60.setOnClickListener(this);
		IROFF.setOnClickListener(this);
		IRON.setOnClickListener(this);
		MODEOUTDOOR.setOnClickListener(this);
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			morePopupWindow = new PopupWindow(menuViewland, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		} else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			morePopupWindow = new PopupWindow(menuViewland, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);			
		}
		// Shown as a drop-down below the more button.
		morePopupWindow.showAsDropDown(ptzMore);
	}

	/**
	 * One switch for the buttons, their wrapper layouts and the items of the more and resolution
	 * menus. The two button sets call separate methods for audio, talk and recording so that each
	 * set's own icons change, while zoom, resolution, play mode, presets and tours share one
	 * method.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.preset:
			showPresetPopupWindow();
			break;
		case R.id.back:
			bManualExit = true;
			// Before the first frame the back button only marks the exit and does not finish.
			if (bProgress) {
				return ;
			} else {
				isExit = true;
				if(bmp!= null){
					int bmpWidth = bmp.getWidth();
					int bmpHeight = bmp.getHeight();
					Matrix matrix = new Matrix();
					matrix.postScale((float)70 /bmpWidth, (float)50 /bmpHeight);
					Bitmap resizeBmp = Bitmap.createBitmap(bmp, 0, 0,bmpWidth, bmpHeight, matrix, true);
					Intent intent = new Intent();
					intent.putExtra("bmp", resizeBmp);
					intent.putExtra("did", strDID);
					setResult(2,intent);
				}
				if(isUpDown){
					NativeCaller.PPPPPTZControl(strDID, 27);
					isUpDown = false;
				}
				if(isLeftRight){
					NativeCaller.PPPPPTZControl(strDID, 29);
					isLeftRight = false;
				}
				finish();
				return ;
			}
		case R.id.ptz_up:
			NativeCaller.PPPPPTZControl(strDID, 0);
			Log.d("tag", "up");
			break;
		case R.id.ptz_down:
			NativeCaller.PPPPPTZControl(strDID, 2);
			Log.d("tag", "down");
			break;
		case R.id.ptz_left:
			NativeCaller.PPPPPTZControl(strDID, 4);
			Log.d("tag", "left");
			break;
		case R.id.ptz_right:
			NativeCaller.PPPPPTZControl(strDID, 6);
			Log.d("tag", "right");
			break;
		case R.id.moreptz:
			showMorePopupWindow();
			break;
		case R.id.moreptz_l:
			showMorePopupWindow();
			break;
		case R.id.ptz_big:
			goBig();
			break;
		case R.id.ptz_narrow:
			goNarrow();
			break;
		case R.id.ptz_audio:
			goAudio();
			break;
		case R.id.ptz_audio_l:
			goAudio();
			break;
		case R.id.ptz_microphone_l:
			// When requestRecordAudio returns true, this tap goes no further.
			if(requestRecordAudio(new String[] {Manifest.permission.RECORD_AUDIO})){
				return;
			}
			goMicroPhone();
			break;
		case R.id.ptz_microphone:
			if(requestRecordAudio(new String[] {Manifest.permission.RECORD_AUDIO})){
				return;
			}
			goMicroPhone();
			break;
		case R.id.ptz_takepic:
			if(requestExternalStorage(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE})){
				return;
			}
			dismissBrightAndContrastProgress();
			// The snapshot of bmp is saved on a background thread; without mounted storage the
			// save-fail toast is shown instead.
			if(existSdcard()) {
				takePicture(bmp);
				return;
			} 
			showToast(R.string.ptz_takepic_save_fail);
			break;
		case R.id.ptz_takevideo:	
			goTakeVideo();
			break;	
		case R.id.ptz_resolution:
			showResolutionPopWindow();
			break;	
		case R.id.ptz_playmode:
			Log.i("play", "onClick ptz_playmode");
			goPlayMode();
			break;	
		case R.id.ptz_audio1:
			goAudioL();
			break;
		case R.id.ptz_microphone1:
			if(requestRecordAudio(new String[] {Manifest.permission.RECORD_AUDIO})){
				return;
			}
			goMicroPhoneL();
			break;
		case R.id.ptz_takepic1:
			if(requestExternalStorage(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE})){
				return;
			}
			dismissBrightAndContrastProgress();
			if (existSdcard()) {
				takePicture(bmp);
				return;
			} 
			showToast(R.string.ptz_takepic_save_fail);
			break;
		case R.id.ptz_takevideo1:
			goTakeVideoL();			
			break;
		case R.id.ptz_resolution1:
			showResolutionPopWindow();
			break;
		case R.id.ptz_playmode1:	
			Log.i("play", "onClick ptz_playmode1");
			goPlayMode();
			break;
		case R.id.ptz_big1:
			 goBig();
			break;
		case R.id.ptz_narrow1:
			goNarrow();			
			break;	
		case R.id.ptz_big_l:
			 goBig();
			break;
		case R.id.ptz_narrow_l:
			goNarrow();			
			break;	
		case R.id.ptz_big1_l:
			 goBig();
			break;
		case R.id.ptz_narrow1_l:
			goNarrow();			
			break;		
		case R.id.ptz_audio1_l:
			goAudioL();
			break;
		case R.id.ptz_microphone1_l:
			if(requestRecordAudio(new String[] {Manifest.permission.RECORD_AUDIO})){
				return;
			}
			goMicroPhoneL();
			break;
		case R.id.ptz_takepic1_l:
			if(requestExternalStorage(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE})){
				return;
			}
			dismissBrightAndContrastProgress();
			if (existSdcard()) {
				takePicture(bmp);
				return;
			} 
			showToast(R.string.ptz_takepic_save_fail);
			break;
		case R.id.ptz_takevideo1_l:
			goTakeVideoL();	
			break;
		case R.id.ptz_resolution1_l:
			showResolutionPopWindow();
			break;
		case R.id.ptz_playmode1_l:
			Log.i("play", "onClick ptz_playmode1_l");
			goPlayMode();
			break;	
		case R.id.ptz_takepic_l:
			if(requestExternalStorage(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE})){
				return;
			}
			dismissBrightAndContrastProgress();
			if(existSdcard()) {
				takePicture(bmp);
				return;
			} 
			showToast(R.string.ptz_takepic_save_fail);
			break;	
		case R.id.ptz_takevideo_l:
			goTakeVideo();
			break;	
		case R.id.ptz_resolution_l:
			showResolutionPopWindow();
			break;	
		case R.id.ptz_playmode_l:
			Log.i("play", "onClick ptz_playmode_l");
			goPlayMode();
			break;		
		case R.id.preset_l:
			showPresetPopupWindow();
			break;
		case R.id.ptz_hori_tour_l:
			goHoriTour();
			break;
		case R.id.ptz_vert_tour_l:
			goVertTour();
			break;
		case R.id.ptz_vert_tour:
			goVertTour();	
			break;
		case R.id.ptz_hori_tour:
			goHoriTour();	
			break;
		case R.id.ptz_brightness:
			// morePopupWindow exists here, since these items are views inside it.
			if(morePopupWindow.isShowing()){
				morePopupWindow.dismiss();
			}
			if(mPopupWindowProgress != null && mPopupWindowProgress.isShowing()) {
				mPopupWindowProgress.dismiss();
				mPopupWindowProgress = null;
			}
			// An open slider window is closed and dropped first, so a single slider window exists
			// at a time.
			setBrightOrContrast(BRIGHT);
			break;
		case R.id.ptz_contrast:
			if(morePopupWindow.isShowing()){
				morePopupWindow.dismiss();
			}
			if(mPopupWindowProgress != null && mPopupWindowProgress.isShowing()) {
				mPopupWindowProgress.dismiss();
				mPopupWindowProgress = null;
			}
			setBrightOrContrast(CONTRAST);
			break;
		case R.id.ptz_hori_mirror:
			if(morePopupWindow.isShowing()){
				morePopupWindow.dismiss();
			}
			// Mirroring sends the new two-bit flip value with control code 5.
			NativeCaller.PPPPCameraControl(strDID, 5, getHorizontalFlip());
			break;
		case R.id.ptz_vert_mirror:
			if(morePopupWindow.isShowing()){
				morePopupWindow.dismiss();
			}
			NativeCaller.PPPPCameraControl(strDID, 5, getVerticalFlip());
			break;
		case R.id.ptz_default_set:
			if(morePopupWindow.isShowing()){
				morePopupWindow.dismiss();
			}
			dismissBrightAndContrastProgress();
			defaultVideoParams();
			break;
		// Control code 3 takes 0, 1 or 2 for the 50 Hz, 60 Hz and outdoor items; code 14 takes 1
		// or 0 for the infrared on and off items.
		case R.id.hz50:
			if(morePopupWindow.isShowing()){
				morePopupWindow.dismiss();
			}
			NativeCaller.PPPPCameraControl(strDID, 3, 0);
			showToast(R.string.hz50);
			break;
		case R.id.hz60:
			if(morePopupWindow.isShowing()){
				morePopupWindow.dismiss();
			}
			NativeCaller.PPPPCameraControl(strDID, 3, 1);
			showToast(R.string.hz60);
			break;
		case R.id.ir_on:
			if(morePopupWindow.isShowing()){
				morePopupWindow.dismiss();
			}
			NativeCaller.PPPPCameraControl(strDID, 14, 1);
			showToast(R.string.ir_on);
			break;
		case R.id.ir_off:
			if(morePopupWindow.isShowing()){
				morePopupWindow.dismiss();
			}
			NativeCaller.PPPPCameraControl(strDID, 14, 0);
			showToast(R.string.ir_off);
			break;
		case R.id.mode_outdoor:
			if(morePopupWindow.isShowing()){
				morePopupWindow.dismiss();
			}
			NativeCaller.PPPPCameraControl(strDID, 3, 2);
			showToast(R.string.mode_outdoor_open);
			break;
		// Menu choices first update the flags and the static record, then send the index; mHandler
		// later reads the same index to size the view.
		case R.id.ptz_resolution_jpeg_qvga:
			dismissBrightAndContrastProgress();
			resolutionPopWindow.dismiss();
			isqvga = true;
			isvga = false;
			addResolution(stqvga,isqvga);
			nResolution = 0;
			setResolution(nResolution);
			Log.d("tag", "jpeg resolution:" + nResolution + " qvga");
			break;
		case R.id.ptz_resolution_jpeg_vga:
			dismissBrightAndContrastProgress();
			resolutionPopWindow.dismiss();
			isvga = true;
			isqvga = false;
			addResolution(stvga,isvga);
			nResolution = 1;
			setResolution(nResolution);
			Log.d("tag", "jpeg resolution:" + nResolution + " vga");
			break;
		case R.id.ptz_resolution_h264_qvga:
			dismissBrightAndContrastProgress();
			resolutionPopWindow.dismiss();
			ismax = false;
			ismiddle = false;
			ishigh = false;
			isp720 = false;
			isqvga1 = true;
			isvga1 = false;
			addResolution(stqvga1,isqvga1);
			nResolution = 5;
			setResolutionh264(nResolution);
			Log.d("tag", "h264 resolution:" + nResolution + " " + "qvga");
			break;
		case R.id.ptz_resolution_h264_vga:
			dismissBrightAndContrastProgress();
			resolutionPopWindow.dismiss();
			ismax = false;
			ismiddle = false;
			ishigh = false;
			isp720 = false;
			isqvga1 = false;
			isvga1 = true;
			addResolution(stvga1,isvga1);
			nResolution = 4;
			setResolutionh264(nResolution);
			Log.d("tag", "h264 resolution:" + nResolution + " " + "vga");
			break;
		case R.id.ptz_resolution_h264_middle:
			dismissBrightAndContrastProgress();
			resolutionPopWindow.dismiss();
			ismax = false;
			ismiddle = true;
			ishigh = false;
			isp720 = false;
			isqvga1 = false;
			isvga1 = false;
			addResolution(stmiddle,ismiddle);
			nResolution = 2;
			setResolutionh264(nResolution);
			Log.d("tag", "h264 resolution:" + nResolution + " " + "720p");
			break;
		case R.id.ptz_resolution_h264_high:
			dismissBrightAndContrastProgress();
			resolutionPopWindow.dismiss();
			ismax = false;
			ismiddle = false;
			ishigh = true;
			isp720 = false;
			isqvga1 = false;
			isvga1 = false;
			addResolution(sthigh,ishigh);
			nResolution = 1;
			setResolutionh264(nResolution);
			Log.d("tag", "h264 resolution:" + nResolution + " " + "720p");
			break;
		case R.id.ptz_resolution_h264_max:
			dismissBrightAndContrastProgress();
			resolutionPopWindow.dismiss();
			ismax = true;
			ismiddle = false;
			ishigh = false;
			isp720 = false;
			isqvga1 = false;
			isvga1 = false;
			addResolution(stmax,ismax);
			nResolution = 0;
			setResolutionh264(nResolution);
			Log.d("tag", "h264 resolution:" + nResolution + " " + "720p");
			break;
		case R.id.ptz_resolution_h264_720p:
			dismissBrightAndContrastProgress();
			resolutionPopWindow.dismiss();
			ismax = false;
			ismiddle = false;
			ishigh = false;
			isp720 = true;
			isqvga1 = false;
			isvga1 = false;
			addResolution(stp720,isp720);
			nResolution = 3;
			setResolutionh264(nResolution);
			Log.d("tag", "h264 resolution:" + nResolution + " " + "720p");
			break;
		}
	}

	/**
	 * Closes and drops the slider window, so setBrightOrContrast builds a new one next time.
	 */
	private void dismissBrightAndContrastProgress() {
		if (mPopupWindowProgress != null && mPopupWindowProgress.isShowing()) {
			mPopupWindowProgress.dismiss();
			mPopupWindowProgress = null;
		}
	}

	/**
	 * Talk button of the plain set. While listening is on, a press turns listening off and talking
	 * on, so the two are not on together; otherwise it toggles talking. The new flags go into the
	 * static maps, and both touch records are marked so getTalkorMicrophone restores this state on
	 * the next opening.
	 */
	private void goMicroPhone() {
		dismissBrightAndContrastProgress();
		if(!isTalking) {
			if(bAudioRecordStart){
				Log.d("tag", "停止说话");
				isMicrophone = false;
				bAudioRecordStart = false;
				addMicrophone(microphone, "false");
				addAudioRecord(audiostart, "false");
				ptzMicrophone.setImageResource(R.drawable.ptz_microphone_off);
				ptzMicrophone_l.setBackgroundResource(R.drawable.ptz_playmode_enlarge_selector);
				StopTalk();
			} else {
				Log.d("info","开始说话");
				isMicrophone = true;
				bAudioRecordStart = true;
				addMicrophone(microphone, "true");
				addAudioRecord(audiostart, "true");
				ptzMicrophone.setImageResource(R.drawable.ptz_microphone_on);
				ptzMicrophone_l.setBackgroundResource(R.drawable.ptz_playmode_enlarge_selector);
				StartTalk();
			}
		} else {
			isTalking = false;
			bAudioStart = false;
			addTalking(talk, "false");
			addAudioStart(audio, "false");
			ptzAudio.setImageResource(R.drawable.ptz_audio_off);
			ptzAudio1.setImageResource(R.drawable.ptz_audio_off);
			ptzAudio_l.setBackgroundResource(R.drawable.ptz_playmode_enlarge_selector);
			ptzAudio1_l.setBackgroundResource(R.drawable.ptz_playmode_enlarge_selector);
			StopAudio();	
			isMicrophone = true;
			bAudioRecordStart = true;
			addMicrophone(microphone, "true");
			addAudioRecord(audiostart, "true");
			ptzMicrophone.setImageResource(R.drawable.ptz_microphone_on);
			ptzMicrophone_l.setBackgroundResource(R.drawable.ptz_playmode_enlarge_selector);
			StartTalk();
		}
		addtouchlist(touchtalk,"true");
		addtouchmilist(touchmicro,"true");
	}

	/**
	 * Toggles local recording for the plain button set. Starting picks a file path, tells the
	 * device to record into it with RecordLocal mode 1, adds a video row to the database and shows
	 * a blinking red dot; stopping sends mode 0 with an empty path.
	 */
	private void goTakeVideo() {
		dismissBrightAndContrastProgress();
		if(isTakeVideo) {
			showToast(R.string.ptz_takevideo_end);
			Log.d("tag", "停止录像");
			NativeCaller.RecordLocal(strDID, "", 0);
			showToast(R.string.susave_video_to_sd);
			isTakeVideo = false;		
			ptzTakeVideo.setImageResource(R.drawable.ptz_takevideo);
			if (imagePopupWindow.isShowing()){
				if(imagePopupWindow!= null)
				imagePopupWindow.dismiss();
			}
		} else {
			isTakeVideo = true;	
			showToast(R.string.ptz_takevideo_begin);
			Log.d("tag", "开始录像");
			// videotime starts here so the first recorded frame's span counts from the start of
			// recording.
			videotime = new Date().getTime();	
			ptzTakeVideo.setImageResource(R.drawable.ptz_takevideo_pressed);
			String savePath = getVideo();
			NativeCaller.RecordLocal(strDID, savePath, 1);
			dbUtil.open();
			dbUtil.createVideoOrPic(strDID, savePath, "video", getStrDate());
			dbUtil.close();
			image = new ImageView(this);
			image.setImageResource(R.drawable.red);
			LinearLayout imageLi = new LinearLayout(this);
			imageLi.addView(image);
			AlphaAnimation alphaAmin = new AlphaAnimation(0.1f, 1f);
			alphaAmin.setDuration(500);
			alphaAmin.setRepeatCount(Animation.INFINITE);
			alphaAmin.setRepeatMode(Animation.REVERSE);
			image.setAnimation(alphaAmin);
			alphaAmin.start();
			if (imagePopupWindow != null && imagePopupWindow.isShowing()) {
				imagePopupWindow.dismiss();
			}
			imagePopupWindow = new PopupWindow(imageLi,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			isImagePopupwindow = true;
			// In FULLSCREEN the dot sits at the top right, 48 pixels down; otherwise the image
			// view's left and top serve as offsets from the top right.
			if (playmode == FULLSCREEN) {
				imagePopupWindow.showAtLocation(videoViewStandard, Gravity.TOP | Gravity.RIGHT, 0, 48);
				imagePopupWindow.update();
			} else {
				int x = videoViewStandard.getLeft();
				int y = videoViewStandard.getTop();
				imagePopupWindow.showAtLocation(videoViewStandard, Gravity.TOP | Gravity.RIGHT, x, y);
			}
		}
	}

	/**
	 * Builds pnpcam/video/<date>_<device id>.mp4 on external storage, creating the folder when
	 * missing.
	 */
	private String getVideo() {
		File folder =new File(Environment.getExternalStorageDirectory(),   "pnpcam/video");
		if(!folder.exists()){
			folder.mkdirs();
		}
		String videoname = getStrDate() + "_" + strDID+".mp4";
		File fileFullName = new File(folder, videoname);

		String savePath = fileFullName.getAbsolutePath();
		return savePath;
	}

	/**
	 * Set when a recording dot is first shown and not cleared; goPlayMode uses it to move the dot
	 * after an orientation change.
	 */
	private boolean isImagePopupwindow = false;
	/**
	 * Same as goTakeVideo for the button set ending in 1, changing ptzTakeVideo1's icon.
	 */
	private void goTakeVideoL() {
		dismissBrightAndContrastProgress();
		if(isTakeVideo) {
			showToast(R.string.ptz_takevideo_end);
			Log.d("tag", "停止录像");
			NativeCaller.RecordLocal(strDID, "", 0);
			isTakeVideo = false;			
			ptzTakeVideo1.setImageResource(R.drawable.ptz_takevideo);
			showToast(R.string.susave_video_to_sd);
			if (imagePopupWindow.isShowing()){
				if(imagePopupWindow!= null)
				imagePopupWindow.dismiss();
			}
		} else {
			isTakeVideo = true;
			showToast(R.string.ptz_takevideo_begin);
			Log.d("tag", "开始录像");
			videotime = new Date().getTime();	
			ptzTakeVideo1.setImageResource(R.drawable.ptz_takevideo_pressed);
			String savePath = getVideo();
			NativeCaller.RecordLocal(strDID, savePath, 1);
			dbUtil.open();
			dbUtil.createVideoOrPic(strDID, savePath, "video", getStrDate());
			dbUtil.close();
			image = new ImageView(this);
			image.setImageResource(R.drawable.red);
			LinearLayout imageLi = new LinearLayout(this);
			imageLi.addView(image);
			AlphaAnimation alphaAmin = new AlphaAnimation(0.1f, 1f);
			alphaAmin.setDuration(500);
			alphaAmin.setRepeatCount(Animation.INFINITE);
			alphaAmin.setRepeatMode(Animation.REVERSE);
			image.setAnimation(alphaAmin);
			alphaAmin.start();
			if (imagePopupWindow != null && imagePopupWindow.isShowing()) {
				imagePopupWindow.dismiss();
			}
			imagePopupWindow = new PopupWindow(imageLi,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			isImagePopupwindow = true;
			if (playmode == FULLSCREEN) {				
				imagePopupWindow.showAtLocation(videoViewStandard, Gravity.TOP | Gravity.RIGHT, 0, 48);
				imagePopupWindow.update();
			} else {
				int x = videoViewStandard.getLeft();
				int y = videoViewStandard.getTop();
				imagePopupWindow.showAtLocation(videoViewStandard, Gravity.TOP | Gravity.RIGHT, x, y);
			}
		}
	}

	/**
	 * Same as goMicroPhone for the button set ending in 1.
	 */
	private void goMicroPhoneL() {
		dismissBrightAndContrastProgress();
		if(!isTalking) {
			if(bAudioRecordStart){
				Log.d("tag", "停止说话");
				isMicrophone = false;
				bAudioRecordStart = false;
				addMicrophone(microphone, "false");
				addAudioRecord(audiostart, "false");
				ptzMicrophone1.setImageResource(R.drawable.ptz_microphone_off);
				ptzMicrophone1_l.setBackgroundResource(R.drawable.ptz_playmode_enlarge_selector);
				StopTalk();
			} else {
				Log.d("tag", "开始说话");
				isMicrophone = true;
				bAudioRecordStart = true;
				addMicrophone(microphone, "true");
				addAudioRecord(audiostart, "true");
				ptzMicrophone1.setImageResource(R.drawable.ptz_microphone_on);
				ptzMicrophone1_l.setBackgroundResource(R.drawable.ptz_playmode_enlarge_selector);
				StartTalk();
			}
		} else {
			isTalking = false;
			bAudioStart = false;
			addTalking(talk, "false");
			addAudioStart(audio, "false");
			ptzAudio1.setImageResource(R.drawable.ptz_audio_off);
			ptzAudio1_l.setBackgroundResource(R.drawable.ptz_playmode_enlarge_selector);
			StopAudio();
			isMicrophone = true;
			bAudioRecordStart = true;
			addMicrophone(microphone, "true");
			addAudioRecord(audiostart, "true");
			ptzMicrophone1.setImageResource(R.drawable.ptz_microphone_on);
			ptzMicrophone1_l.setBackgroundResource(R.drawable.ptz_playmode_enlarge_selector);
			StartTalk();
		}
		addtouchlist(touchtalk,"true");
		addtouchmilist(touchmicro,"true");
	}

	/**
	 * Mirror of goMicroPhone. If talking is on it is stopped before listening starts. Note that
	 * isTalking is the flag for listening (audio playback) and isMicrophone the one for talking.
	 */
	private void goAudio() {
		dismissBrightAndContrastProgress();
		if(!isMicrophone){
			if(bAudioStart) {
				Log.d("info", "没有声音");
				isTalking = false;
				bAudioStart = false;
				addTalking(talk, "false");
				addAudioStart(audio, "false");
				ptzAudio.setImageResource(R.drawable.ptz_audio_off);
				ptzAudio_l.setBackgroundResource(R.drawable.ptz_playmode_enlarge_selector);
				StopAudio();
			} else {
				Log.d("info", "有声");
				isTalking = true;
				bAudioStart = true;
				addTalking(talk, "true");
				addAudioStart(audio, "true");
				ptzAudio.setImageResource(R.drawable.ptz_audio_on);
				ptzAudio_l.setBackgroundResource(R.drawable.ptz_playmode_enlarge_selector);
				StartAudio();
			}
		} else {
			isMicrophone = false;
			bAudioRecordStart = false;
			addMicrophone(microphone, "false");
			addAudioRecord(audiostart, "false");
			ptzMicrophone.setImageResource(R.drawable.ptz_microphone_off);
			ptzMicrophone_l.setBackgroundResource(R.drawable.ptz_playmode_enlarge_selector);
			StopTalk();			
			isTalking = true;
			bAudioStart = true;
			addTalking(talk, "true");
			addAudioStart(audio, "true");
			ptzAudio.setImageResource(R.drawable.ptz_audio_on);
			ptzAudio_l.setBackgroundResource(R.drawable.ptz_playmode_enlarge_selector);
			StartAudio();
		}
		addtouchmilist(touchmicro,"true");
		addtouchlist(touchtalk,"true");
	}

	/**
	 * Same as goAudio for the button set ending in 1.
	 */
	private void goAudioL() {
		dismissBrightAndContrastProgress();
		if(!isMicrophone) {
			if(bAudioStart) {
				Log.d("info", "没有声音");
				isTalking = false;
				bAudioStart = false;
				addTalking(talk, "false");
				addAudioStart(audio, "false");
				ptzAudio1.setImageResource(R.drawable.ptz_audio_off);
				ptzAudio1_l.setBackgroundResource(R.drawable.ptz_playmode_enlarge_selector);
				StopAudio();
			} else {
				Log.d("info", "有声");
				isTalking = true;
				bAudioStart = true;
				addTalking(talk, "true");
				addAudioStart(audio, "true");
				ptzAudio1.setImageResource(R.drawable.ptz_audio_on);
				ptzAudio1_l.setBackgroundResource(R.drawable.ptz_playmode_enlarge_selector);
				StartAudio();
			}
		} else {	
			isMicrophone = false;
			bAudioRecordStart = false;
			addMicrophone(microphone, "false");
			addAudioRecord(audiostart, "false");
			ptzMicrophone1.setImageResource(R.drawable.ptz_microphone_off);
			ptzMicrophone1_l.setBackgroundResource(R.drawable.ptz_playmode_enlarge_selector);
			StopTalk();		
			isTalking = true;
			bAudioStart = true;
			addTalking(talk, "true");
			addAudioStart(audio, "true");
			ptzAudio1.setImageResource(R.drawable.ptz_audio_on);
			ptzAudio1_l.setBackgroundResource(R.drawable.ptz_playmode_enlarge_selector);
			StartAudio();
		}
		addtouchmilist(touchmicro,"true");
		addtouchlist(touchtalk,"true");
	}

	/**
	 * Static per-device flags stored as the text "true" or "false": talklist and audiostartlist
	 * for listening, phonelist and audiorecodlist for talking. They outlive the activity, so a
	 * reopened screen for the same device starts in the same audio state.
	 */
	public static Map<String, Map<Object, Object>> talklist = new HashMap<String, Map<Object, Object>>();
	public static Map<String, Map<Object, Object>> audiostartlist = new HashMap<String, Map<Object, Object>>();
	public static Map<String, Map<Object, Object>> phonelist = new HashMap<String, Map<Object, Object>>();
	public static Map<String, Map<Object, Object>> audiorecodlist = new HashMap<String, Map<Object, Object>>();

	/**
	 * This and the next three methods use the replace-the-entry rule of addtouchlist, each for its
	 * own static map.
	 */
	void addAudioRecord(String name,String istrue){
    	if(audiorecodlist  ==null||audiorecodlist.size()==0){
    		Map<Object, Object> arg = new HashMap<Object, Object>();
			arg.put(name, istrue);
    		audiorecodlist.put(strDID, arg);
    	}else{
    		if(audiorecodlist.containsKey(strDID)){
    			audiorecodlist.remove(strDID);
    		}
    		Map<Object, Object> arg = new HashMap<Object, Object>();
    		arg.put(name, istrue);
    		audiorecodlist.put(strDID, arg);
    	}
	}
	void addMicrophone(String name,String istrue){
    	if(phonelist  ==null||phonelist.size()==0){
    		Map<Object, Object> arg = new HashMap<Object, Object>();
			arg.put(name, istrue);
    		phonelist.put(strDID, arg);
    	}else{
    		if(phonelist.containsKey(strDID)){
    			phonelist.remove(strDID);
    		}
    		Map<Object, Object> arg = new HashMap<Object, Object>();
    		arg.put(name, istrue);
    		phonelist.put(strDID, arg);
    	}
	}
	void addAudioStart(String name,String istrue){
    	if(audiostartlist  ==null||audiostartlist.size()==0){
    		Map<Object, Object> arg = new HashMap<Object, Object>();
			arg.put(name, istrue);
    		audiostartlist.put(strDID, arg);
    	}else{
    		if(audiostartlist.containsKey(strDID)){
    			audiostartlist.remove(strDID);
    		}
    		Map<Object, Object> arg = new HashMap<Object, Object>();
    		arg.put(name, istrue);
    		audiostartlist.put(strDID, arg);
    	}
	}
	void addTalking(String name,String istrue){
    	if(talklist  ==null||talklist.size()==0){
    		Map<Object, Object> arg = new HashMap<Object, Object>();
			arg.put(name, istrue);
    		talklist.put(strDID, arg);
    	}else{
    		if(talklist.containsKey(strDID)){
    			talklist.remove(strDID);
    		}
    		Map<Object, Object> arg = new HashMap<Object, Object>();
    		arg.put(name, istrue);
    		talklist.put(strDID, arg);
    	}
	}
	/**
	 * The stored key names differ from the field names: audio is stored as "audiostart" and
	 * audiostart as "audiorecod".
	 */
	public String talk = "talk";
	public String audio = "audiostart";
	public String microphone = "MicroPhone";
	public String audiostart = "audiorecod";
	/**
	 * isTalking and bAudioStart change together for listening, isMicrophone and bAudioRecordStart
	 * for talking; only bAudioRecordStart gates sending in AudioRecordData.
	 */
	private boolean isTalking = false;
	private boolean isMicrophone = false;
	private boolean bAudioStart = false;
	private boolean bAudioRecordStart = false;
	/**
	 * Copies the stored listening flag for this device and leaves isTalking unchanged when there
	 * is no entry or key; the next three methods do the same for their own flags.
	 */
	void getTalking(){
		if(talklist.containsKey(strDID)){
			Map<Object, Object> map = talklist.get(strDID);
			if(map.containsKey(talk)){
   				if(map.get(talk).equals("true")){
   					isTalking = true;
   				}else{
   					isTalking = false;
   				}
			}
		}
	}
	void getAudioStart(){
		if(audiostartlist.containsKey(strDID)){
			Map<Object, Object> map = audiostartlist.get(strDID);
			if(map.containsKey(audio)){
   				if(map.get(audio).equals("true")){
   					bAudioStart = true;
   				}else{
   					bAudioStart = false;
   				}
			}
		}
	}
	void getMicrophone(){
		if(phonelist.containsKey(strDID)){
			Map<Object, Object> map = phonelist.get(strDID);
			if(map.containsKey(microphone)){
   				if(map.get(microphone).equals("true")){
   					isMicrophone = true;
   				}else{
   					isMicrophone = false;
   				}
			}
		}
	}
	void getAudioRecord(){
		if(audiorecodlist.containsKey(strDID)){
			Map<Object, Object> map = audiorecodlist.get(strDID);
			if(map.containsKey(audiostart)){
  				if(map.get(audiostart).equals("true")){
  					bAudioRecordStart = true;
  				}else{
  					bAudioRecordStart = false;
  				}
			}
		}
	}
	/**
	 * Rebuilds the audio buttons and starts or stops audio to match the restored flags. The first
	 * block runs when istouchmicro is set and prefers talking when isMicrophone is true; the
	 * second runs when istouchtalk is set and prefers listening when isTalking is true. Every
	 * listen or talk press marks both touch records, so after any earlier press both blocks run.
	 */
	void getTalkorMicrophone(){
		getTouch();
		getMicro();
		Log.i("play", "getTalkorMicrophone istouchmicro="+istouchmicro+", isMicrophone="+isMicrophone+", bAudioStart="+bAudioStart+", istouchtalk="+istouchtalk+", isTalking="+isTalking+", bAudioRecordStart="+bAudioRecordStart);
		if(istouchmicro){
			if(!isMicrophone){
				if(bAudioStart){
					ptzAudio.setImageResource(R.drawable.ptz_audio_on);
					ptzAudio1.setImageResource(R.drawable.ptz_audio_on);
					ptzAudio_l.setBackgroundResource(R.drawable.ptz_playmode_enlarge_selector);
					ptzAudio1_l.setBackgroundResource(R.drawable.ptz_playmode_enlarge_selector);
					StartAudio();
				}else{
					ptzAudio.setImageResource(R.drawable.ptz_audio_off);
					ptzAudio1.setImageResource(R.drawable.ptz_audio_off);
					ptzAudio_l.setBackgroundResource(R.drawable.ptz_playmode_enlarge_selector);
					ptzAudio1_l.setBackgroundResource(R.drawable.ptz_playmode_enlarge_selector);
					StopAudio();	
				}
			}else{
				ptzAudio.setImageResource(R.drawable.ptz_audio_off);
				ptzAudio1.setImageResource(R.drawable.ptz_audio_off);
				ptzAudio_l.setBackgroundResource(R.drawable.ptz_playmode_enlarge_selector);
				ptzAudio1_l.setBackgroundResource(R.drawable.ptz_playmode_enlarge_selector);
				StopAudio();	
				ptzMicrophone.setImageResource(R.drawable.ptz_microphone_on);
				ptzMicrophone1.setImageResource(R.drawable.ptz_microphone_on);
				ptzMicrophone_l.setBackgroundResource(R.drawable.ptz_playmode_enlarge_selector);
				ptzMicrophone1_l.setBackgroundResource(R.drawable.ptz_playmode_enlarge_selector);
				StartTalk();
			}
		}
		if(istouchtalk){
			if(!isTalking){
				if(bAudioRecordStart){
					ptzMicrophone.setImageResource(R.drawable.ptz_microphone_on);
					ptzMicrophone1.setImageResource(R.drawable.ptz_microphone_on);
					ptzMicrophone_l.setBackgroundResource(R.drawable.ptz_playmode_enlarge_selector);
					ptzMicrophone1_l.setBackgroundResource(R.drawable.ptz_playmode_enlarge_selector);
					StartTalk();
				}else{
					ptzMicrophone.setImageResource(R.drawable.ptz_microphone_off);
					ptzMicrophone1.setImageResource(R.drawable.ptz_microphone_off);
					ptzMicrophone_l.setBackgroundResource(R.drawable.ptz_playmode_enlarge_selector);
					ptzMicrophone1_l.setBackgroundResource(R.drawable.ptz_playmode_enlarge_selector);
					StopTalk();
				}
			}else{
				ptzMicrophone.setImageResource(R.drawable.ptz_microphone_off);
				ptzMicrophone1.setImageResource(R.drawable.ptz_microphone_off);
				ptzMicrophone_l.setBackgroundResource(R.drawable.ptz_playmode_enlarge_selector);
				ptzMicrophone1_l.setBackgroundResource(R.drawable.ptz_playmode_enlarge_selector);
				StopTalk();
				ptzAudio.setImageResource(R.drawable.ptz_audio_on);
				ptzAudio1.setImageResource(R.drawable.ptz_audio_on);
				ptzAudio_l.setBackgroundResource(R.drawable.ptz_playmode_enlarge_selector);
				ptzAudio1_l.setBackgroundResource(R.drawable.ptz_playmode_enlarge_selector);
				StartAudio();
			}
		}
	}
	/**
	 * Clears queued packets before playback starts so nothing from an earlier session plays, then
	 * asks the device for audio. The lock is the activity itself, the same one savePicToSDcard
	 * holds, so a start waits while a snapshot is being written.
	 */
	private void StartAudio() {
		synchronized (this) {
			AudioBuffer.ClearAll();
			audioPlayer.AudioPlayStart();
			NativeCaller.PPPPStartAudio(strDID);
		}
	}

	/**
	 * Returns when no player exists yet, as when onDestroy runs before any layout method;
	 * otherwise it holds the same lock as StartAudio.
	 */
	private void StopAudio() {
		synchronized (this) {
			if (audioPlayer == null) {
				return;
			}
			audioPlayer.AudioPlayStop();
			AudioBuffer.ClearAll();
			NativeCaller.PPPPStopAudio(strDID);
		}
	}
	  /**
	   * The recorder exists only after the microphone permission is granted; until then talk start,
	   * stop and release do nothing.
	   */
	  private void StartTalk() {
	        if (customAudioRecorder != null) {
	            customAudioRecorder.StartRecord();
	            NativeCaller.PPPPStartTalk(strDID);
	        }
	    }

	    private void StopTalk() {
	        if (customAudioRecorder != null) {
	            customAudioRecorder.StopRecord();
	            NativeCaller.PPPPStopTalk(strDID);
	        }
	    }
	    
	    private void releaseTalk(){
	        if (customAudioRecorder != null) {
	            customAudioRecorder.releaseRecord();
	        }
	    }

	/**
	 * Saves on a new thread so JPEG compression and file writes stay off the main thread. The
	 * bitmap is passed as a final parameter, so a later frame replacing bmp does not change what
	 * is saved.
	 */
	private void takePicture(final Bitmap bmp) {

		new Thread() { 
			@Override
			public void run() {
				savePicToSDcard(bmp);
			}
		}.start();

	}

	/**
	 * Synchronized so two snapshots cannot read the same count: the serial is one more than the
	 * pictures already recorded for this device and minute, so after two earlier ones the file is
	 * <date>_3<device id>.jpg. The database row is written only after compress succeeds, and a
	 * false result shows no toast. Any exception, including one from a null bitmap, ends in the
	 * failure toast.
	 */
	private synchronized void savePicToSDcard(Bitmap bmp) {
		String strDate = getStrDate();
		dbUtil.open();
		Cursor cur = dbUtil.queryVideoOrPictureByDate(strDID, strDate, "picture");	
		Log.d("info", "takepicture cursor.size:" + cur.getCount());
		int serial = cur.getCount() + 1;	
		Log.d("info", "takepicture serial:" + serial);
		Log.d("info", "takepicture strDate:" + strDate);
		cur.close();
		dbUtil.close();
		FileOutputStream fos = null;
		try {
			File folder = new File(Environment.getExternalStorageDirectory(),"ipcam/takepic");	            	                
			if (!folder.exists()) {
				folder.mkdirs();
			}
			File fileFullName = new File(folder, strDate + "_" + serial + strDID + ".jpg");
			fos = new FileOutputStream(fileFullName);
			if (bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
				fos.flush();
				Log.d("tag", "takepicture success");

				dbUtil.open();
				dbUtil.createVideoOrPic(strDID, fileFullName.getAbsolutePath(), "picture", strDate);
				dbUtil.close();

				// Toasts are posted to the main thread, since this method runs on the worker.
				PlayActivity.this.runOnUiThread(new Runnable(){
					public void run(){
						Toast.makeText(PlayActivity.this, PlayActivity.this.getResources().getString(R.string.ptz_takepic_ok), Toast.LENGTH_SHORT).show();}
					}
				);
			}
		} catch (Exception e) {
			PlayActivity.this.runOnUiThread(new Runnable(){
				public void run(){
					Toast.makeText(PlayActivity.this, PlayActivity.this.getResources().getString(R.string.ptz_takepic_fail), Toast.LENGTH_SHORT).show();}
				}
			);
			Log.d("tag", "exception:" + e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	
	}

	/**
	 * Switches between portrait MAGNIFY and landscape FULLSCREEN by requesting the other
	 * orientation. The first call decides from the current configuration and sets isport; later
	 * calls decide from the orientation last requested. A recording dot that is showing is moved
	 * to fit the new layout.
	 */
	private void goPlayMode() {
		ptzPlayMode_l.setBackgroundResource(R.drawable.ptz_playmode_enlarge_selector);
		ptzPlayMode.setBackgroundResource(R.drawable.ptz_playmode_enlarge_selector);
		ptzPlayMode1_l.setBackgroundResource(R.drawable.ptz_playmode_enlarge_selector);
		ptzPlayMode1.setBackgroundResource(R.drawable.ptz_playmode_enlarge_selector);
		Log.i("play", "goPlayMode isport="+isport+", current="+getResources().getConfiguration().orientation);
		if (isport == true) {
			if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				playmode = MAGNIFY;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
				if (isImagePopupwindow){
					if(imagePopupWindow.isShowing()&&imagePopupWindow!=null){
						imagePopupWindow.dismiss();
						AlphaAnimation alphaAmin = new AlphaAnimation(0.1f, 1f);
						alphaAmin.setDuration(500);
						alphaAmin.setRepeatCount(Animation.INFINITE);
						alphaAmin.setRepeatMode(Animation.REVERSE);
						image.setAnimation(alphaAmin);		
						videoViewStandard.getLeft();
						videoViewStandard.getTop();
						imagePopupWindow.showAtLocation(videoViewStandard, Gravity.TOP | Gravity.RIGHT,-133, 302);
						imagePopupWindow.update();
					}
				}
			} else if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				playmode = FULLSCREEN;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);  
				if (isImagePopupwindow) {
					if(imagePopupWindow.isShowing() && imagePopupWindow != null) {
						imagePopupWindow.dismiss();
						AlphaAnimation alphaAmin = new AlphaAnimation(0.1f, 1f);
						alphaAmin.setDuration(500);
						alphaAmin.setRepeatCount(Animation.INFINITE);
						alphaAmin.setRepeatMode(Animation.REVERSE);
						image.setAnimation(alphaAmin);		
						imagePopupWindow.showAtLocation(videoViewStandard, Gravity.TOP | Gravity.RIGHT,0, 48);
						imagePopupWindow.update();
					}
				}
			}
		} else {
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				playmode = MAGNIFY;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			  	isport  = true;
			  	if (isImagePopupwindow){
			  		if(imagePopupWindow.isShowing()&&imagePopupWindow!=null){
						imagePopupWindow.dismiss();
						AlphaAnimation alphaAmin = new AlphaAnimation(0.1f, 1f);
						alphaAmin.setDuration(500);
						alphaAmin.setRepeatCount(Animation.INFINITE);
						alphaAmin.setRepeatMode(Animation.REVERSE);
						image.setAnimation(alphaAmin);
						videoViewStandard.getLeft();
						videoViewStandard.getTop();
						imagePopupWindow.showAtLocation(videoViewStandard, Gravity.TOP | Gravity.RIGHT,-133, 302);
						imagePopupWindow.update();
					}
			  	}
			} else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				playmode = FULLSCREEN;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
				isport = true;
				if (isImagePopupwindow){
					updateland();
				}
			} 
		}		
	}

	/**
	 * Moves the recording dot to the image view's left and top, used as offsets from the top
	 * right.
	 */
	void updateport() {
		if (imagePopupWindow.isShowing()&&imagePopupWindow!=null) {
			imagePopupWindow.dismiss();
			int x = videoViewStandard.getLeft();
			int y = videoViewStandard.getTop();		
			imagePopupWindow.showAtLocation(videoViewStandard, Gravity.TOP | Gravity.RIGHT,x, y);
			imagePopupWindow.update();
		}
	}
	/**
	 * Restarts the dot's blink and moves it to the top right, 48 pixels down.
	 */
	void updateland() {
		if (imagePopupWindow.isShowing()&&imagePopupWindow!=null) {
			imagePopupWindow.dismiss();
			AlphaAnimation alphaAmin = new AlphaAnimation(0.1f, 1f);
			alphaAmin.setDuration(500);
			alphaAmin.setRepeatCount(Animation.INFINITE);
			alphaAmin.setRepeatMode(Animation.REVERSE);
			image.setAnimation(alphaAmin);		
			imagePopupWindow.showAtLocation(videoViewStandard, Gravity.TOP | Gravity.RIGHT,0, 48);
			imagePopupWindow.update();
		}
	}
	/**
	 * Set when the user leaves by back; it suppresses the time-out toast.
	 */
	private boolean isExit = false;

	/**
	 * Builds the JPEG menu when nStreamCodecType is 1 and the H.264 menu otherwise, marks stored
	 * choices in red and shows it 100 pixels wide. It anchors at the bottom right of the play
	 * layout: x is a sixth of the screen width, 180 on a 1080-wide screen, plus the button width
	 * in landscape, and y is the button's top plus 60.
	 */
	private void showResolutionPopWindow() {
		ptzResolution_l.setBackgroundResource(R.drawable.ptz_playmode_enlarge_selector);
		ptzResolution.setBackgroundResource(R.drawable.ptz_playmode_enlarge_selector);
		ptzResolution1.setBackgroundResource(R.drawable.ptz_playmode_enlarge_selector);
		ptzResolution1_l.setBackgroundResource(R.drawable.ptz_playmode_enlarge_selector);
		if (resolutionPopWindow != null && resolutionPopWindow.isShowing()) {
			return;
		}
				LinearLayout menuViewPic;
				TextView ptzResolutionJpegQvga;
				TextView ptzResolutionJpegVga;
				int x;
				int y;
		        if (nStreamCodecType == 1) {//jpeg             
		                menuViewPic = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.ptz_resolution_jpeg, null);
		                ptzResolutionJpegQvga = (TextView) menuViewPic.findViewById(R.id.ptz_resolution_jpeg_qvga);
		                ptzResolutionJpegVga = (TextView) menuViewPic.findViewById(R.id.ptz_resolution_jpeg_vga);  
		                if(resolutionList.size()!=0){
		                	getResolution();
		                }
		                if (isvga) {
		                	ptzResolutionJpegVga.setTextColor(Color.RED);
						}if (isqvga) {
							ptzResolutionJpegQvga.setTextColor(Color.RED);
						}
		              
					ptzResolutionJpegQvga.setOnClickListener(this);
					ptzResolutionJpegVga.setOnClickListener(this);
	
					resolutionPopWindow = new PopupWindow(menuViewPic,100,ViewGroup.LayoutParams.WRAP_CONTENT);
					
					int orientation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
					// Display rotation of 90 or 270 places the menu by the button ending in 1.
					if (orientation != Surface.ROTATION_0 && orientation != Surface.ROTATION_180) {
						
						x = getWindowManager().getDefaultDisplay().getWidth()/6;
						y = ptzResolution1.getTop();
						resolutionPopWindow.showAtLocation((View) findViewById(R.id.play), Gravity.BOTTOM | Gravity.RIGHT , x+ptzResolution1.getWidth() , y + 60);
					} else {
						
						x = getWindowManager().getDefaultDisplay().getWidth()/6;
						y = ptzResolution.getTop();
						resolutionPopWindow.showAtLocation((View) findViewById(R.id.play), Gravity.BOTTOM | Gravity.RIGHT , x ,y + 60);
					}
		            
		        } else {//h264
		        		LinearLayout menuView;
		        		TextView ptzResolutionH264Qvga;
		        		TextView ptzResolutionH264Vga;
		        		TextView ptzResolutionH264Max;
		        		TextView ptzResolutionH264Middle;
		        		TextView ptzResolutionH264720p;
		        		TextView ptzResolutionH264High; 
		        		
		                menuView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.ptz_resolution_h264, null);
		                ptzResolutionH264Qvga = (TextView) menuView.findViewById(R.id.ptz_resolution_h264_qvga);
		                ptzResolutionH264Vga = (TextView) menuView.findViewById(R.id.ptz_resolution_h264_vga);  
		                ptzResolutionH264720p = (TextView) menuView.findViewById(R.id.ptz_resolution_h264_720p);
		                ptzResolutionH264Middle = (TextView) menuView.findViewById(R.id.ptz_resolution_h264_middle);
		                ptzResolutionH264High = (TextView) menuView.findViewById(R.id.ptz_resolution_h264_high);
		                ptzResolutionH264Max = (TextView) menuView.findViewById(R.id.ptz_resolution_h264_max);
		                if(resolutionList.size()!=0){
		                	getResolution();
		                }
		                // Every flag that is true is highlighted. getResolution only sets flags, so
		                // several can be red at once.
		                if (ismax) {
		                	ptzResolutionH264Max.setTextColor(Color.RED);
						}if (ishigh) {
							ptzResolutionH264High.setTextColor(Color.RED);
						}if (ismiddle) {
							ptzResolutionH264Middle.setTextColor(Color.RED);
						}
						if (isqvga1) {
							ptzResolutionH264Qvga.setTextColor(Color.RED);
						} if (isvga1) {
							ptzResolutionH264Vga.setTextColor(Color.RED);
						} if (isp720) {
							ptzResolutionH264720p.setTextColor(Color.RED);
						}
		                
					ptzResolutionH264High.setOnClickListener(this);
					ptzResolutionH264Middle.setOnClickListener(this);
					ptzResolutionH264Max.setOnClickListener(this);
					ptzResolutionH264Qvga.setOnClickListener(this);
					ptzResolutionH264Vga.setOnClickListener(this);
					ptzResolutionH264720p.setOnClickListener(this);
					
	
					resolutionPopWindow = new PopupWindow(menuView, 100,ViewGroup.LayoutParams.WRAP_CONTENT);
					
					int orientation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
					if (orientation != Surface.ROTATION_0 && orientation != Surface.ROTATION_180) {
						
						x = getWindowManager().getDefaultDisplay().getWidth()/6;
						y = ptzResolution1.getTop();
						resolutionPopWindow.showAtLocation((View) findViewById(R.id.play), Gravity.BOTTOM | Gravity.RIGHT,x+ ptzResolution1.getWidth(), y + 60 );
					} else {
						
						x = getWindowManager().getDefaultDisplay().getWidth()/6;
						y = ptzResolution.getTop();
						resolutionPopWindow.showAtLocation((View) findViewById(R.id.play), Gravity.BOTTOM | Gravity.RIGHT , x , y + 60 );
					}
					
		        }
		         
	}

	/**
	 * Opens a 0 to 255 slider at the stored brightness or contrast, half the screen width and 180
	 * pixels high near the top. The value is sent once, when the finger leaves the slider, not on
	 * every step.
	 */
	private void setBrightOrContrast(final int type) {
		Log.i(LOG_TAG, "type:" + type + "  bInitCameraParam:" + bInitCameraParam);
		if (!bInitCameraParam) {
			return;
		}
		int width = getWindowManager().getDefaultDisplay().getWidth();
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.brightprogress, null);
		SeekBar seekBar = (SeekBar) layout.findViewById(R.id.brightseekBar1);
		seekBar.setMax(255);
		switch (type) {
		case BRIGHT:
			seekBar.setProgress(nBrightness);
			break;
		case CONTRAST:
			seekBar.setProgress(nContrast);
			break;
		default:
			break;
		}
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				int progress = bar.getProgress();
				switch (type) {
				case BRIGHT:
					nBrightness = progress;
					NativeCaller.PPPPCameraControl(strDID, 1, nBrightness);
					break;
				case CONTRAST:
					nContrast = progress;
					NativeCaller.PPPPCameraControl(strDID, 2, nContrast);
					break;
				default:
					break;
				}
			}

			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}
		});
		mPopupWindowProgress = new PopupWindow(layout, width / 2, 180);
		mPopupWindowProgress.showAtLocation((View) findViewById(R.id.play), Gravity.TOP, 0, 45);
	}

	/**
	 * Toggles the bottom panel with its animation; isUpDownPressed records whether the panel is
	 * shown.
	 */
	private void showBottom(){
		if(isUpDownPressed){
    		isUpDownPressed = false;
    		ptzOtherSetAnimView.startAnimation(dismissAnim);
    		ptzOtherSetAnimView.setVisibility(View.GONE);
    	}else{  		
    		Log.d("info", "显示 其他设置");
    		isUpDownPressed = true;
			ptzOtherSetAnimView.startAnimation(showAnim);
			ptzOtherSetAnimView.setVisibility(View.VISIBLE);
    	}
	}
	
	/**
	 * Toggles the top bar on each call, and isTopShowing records its visibility.
	 */
	private void showTop(){
		if(isTopShowing){
    		isTopShowing = false;
    		ptzTopBg.setVisibility(View.GONE);    		
    		ptzTopBg.startAnimation(dismissTopAnim);
    	}else{
    		isTopShowing = true;
    		ptzTopBg.setVisibility(View.VISIBLE);
    		ptzTopBg.startAnimation(showTopAnim);	
    	}
	}

	/**
	 * Reads the value written by setMultiStreamValue, or "4" when none is stored; the parameter
	 * shadows the field of the same name.
	 */
	private void getMultiStreamValue(String strDID){
		SharedPreferences sharedPreferences = getSharedPreferences(strDID+"_MultiStream",Context.MODE_PRIVATE);
		MultiStreamValue = sharedPreferences.getString(strDID,"4");
	
	}
	
	/**
	 * Double taps and confirmed single taps do nothing; onSingleTapUp handles taps.
	 */
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}
}
