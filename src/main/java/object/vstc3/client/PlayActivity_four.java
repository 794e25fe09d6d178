/*
 * Shows live camera streams four to a page. Device ids from the launching intent are grouped into
 * pages of up to four, and each page is a RelativeLayout of four tiles inside a MyScrollLayout.
 * onCreate builds page 0 and starts startThread, which binds BridgeService; the service connection
 * then starts page 0's streams, and MyThread adds the remaining pages after a three-second delay.
 * Frames passed to setVideoData are stored per slot and handed to mhandler..mhandler3, which start
 * mThread..mThread3 to decode bitmaps that pahandler..pahandler3 draw; a tile whose stype is 2
 * also gets a 180-second countdown. A page change stops the old streams, resets every slot and
 * starts the new page, while tapping a tile hands that camera to PlayActivity.
 */
package object.vstc3.client;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import object.p2pipcam.customComponent.MyScrollLayout;

import vstc2.nativecaller.NativeCaller;

public class PlayActivity_four extends Activity implements View.OnClickListener,
		MyScrollLayout.OnScreenChangeListener, View.OnKeyListener {
	/**
	 * Maps a page index to the device ids shown on that page. It is built in getDataFormater and
	 * rebuilt by getDID, and it is cleared by onDestroy and stop. Because the field is static,
	 * every instance of this activity sees the same map.
	 */
	private static Map<Integer, ArrayList<String>> startUID = null;
	private Button btnBack;
	private MyScrollLayout myScroll;
	private Context mContext;
	private Map<String, Object> map;
	/**
	 * Stays null until onServiceConnected runs. stop and onDestroy check it before unbinding.
	 */
	private BridgeService mBridgeService;
	/**
	 * Receives the "rmsg" message that MyThread posts after its delay; see
	 * MyHandler.handleMessage.
	 */
	public MyHandler myHandler;
	/**
	 * Ids of the page that is streaming now, in tile order. After startThread or onScreenChange it
	 * refers to the very list held in startUID, not to a copy, so clearing it empties that map
	 * entry as well.
	 */
	private ArrayList<String> startdid;
	private static final float APP_PAGE_SIZE = 4.0f;
	private DataLoading dataLoad; // 分页加载视频图像

	private TextView tvname, tvname1, tvname2, tvname3;
	private ImageView imgViewOne, imgViewTwo, imgViewThree, imgViewFour;
	private String strDID = null;
	private String strDID1 = null;
	private String strDID2 = null;
	private String strDID3 = null;
	/**
	 * Passed as the stream type to startLivestream1 when the service connects; StartPPPPLivestream
	 * calls use the literal 10.
	 */
	private int streamType = 10;
	/**
	 * Index of the page in view. Tile k of that page maps to list index currentView * 4 + k in
	 * didList, nameList, positionList and stypeList.
	 */
	private int currentView = 0;
	/**
	 * Number of pages, which is the ceiling of didList.size() / 4; for 9 ids it is 3.
	 */
	private int totalView = 0;
	private RelativeLayout.LayoutParams relativeparams;
	private RelativeLayout.LayoutParams relativeparams1;
	private RelativeLayout.LayoutParams relativeparams2;
	private RelativeLayout.LayoutParams relativeparams3;
	/**
	 * Display size in pixels, read once in onCreate. It sizes the tiles in setParams and the
	 * scaled bitmaps in the decode threads.
	 */
	private int width = 0;
	private int height = 0;
	private ProgressBar par,par1,par2,par3;
	private ArrayList<String> didList;
	private ArrayList<String> nameList;
	private ArrayList<Integer> positionList;
	private ArrayList<Integer> stypeList;
	/**
	 * Counts startThread runs that took the bind path, so the service is bound only on the first
	 * run for page 0.
	 */
	public int n = 0;
	/**
	 * Latest frame for slot 0: the buffer as passed to setVideoData (stored by reference, not
	 * copied), its byte length, its size and its type. Slots 1 to 3 have matching fields with
	 * suffixes 1 to 3.
	 */
	public byte[] videodata = null;
	public int videoDataLen = 0;
	public int nVideoWidth = 0;
	public int nVideoHeight = 0;
	private Bitmap bitmap = null;
	private Bitmap bitmap1 = null;
	private Bitmap bitmap2 = null;
	private Bitmap bitmap3 = null;
	/**
	 * 0 means an encoded image for BitmapFactory, 1 means YUV420 data to convert. 2 is the reset
	 * value, which neither decode branch handles.
	 */
	private int dataType = 2;
	public byte[] videodata1 = null;
	public int videoDataLen1 = 0;
	public int nVideoWidth1 = 0;
	public int nVideoHeight1 = 0;
	private int dataType1 = 2;
	public byte[] videodata2 = null;
	public int videoDataLen2 = 0;
	public int nVideoWidth2 = 0;
	public int nVideoHeight2 = 0;
	private int dataType2 = 2;
	public byte[] videodata3 = null;
	public int videoDataLen3 = 0;
	public int nVideoWidth3 = 0;
	public int nVideoHeight3 = 0;
	private int dataType3 = 2;
	/**
	 * Seconds left on slot 0's countdown. It starts at 180 and is reset to 180 on each page
	 * change.
	 */
	private int totalTime = 180;
	private int totalTime1 = 180;
	private int totalTime2 = 180;
	private int totalTime3 = 180;
	private TextView tv,tv1,tv2,tv3;
	/**
	 * True while a countdown chain for slot 0 has been posted. startTime uses it to avoid posting
	 * a second chain.
	 */
	private boolean bTimeoutStarted = false;
	private boolean bTimeoutStarted1 = false;
	private boolean bTimeoutStarted2 = false;
	private boolean bTimeoutStarted3 = false;
	/**
	 * Sub-stream id passed to startLivestream1. getMultiStreamValue uses the same default, "4",
	 * for later starts.
	 */
	private int default_substreamid = 4;
	/**
	 * Connects to BridgeService. Once bound, it starts page 0's streams through the service rather
	 * than through NativeCaller.
	 */
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mBridgeService = ((BridgeService.ControllerBinder) service)
					.getBridgeService();
			// A return of 0 from startLivestream1 only shows the device_not_on_line toast; nothing
			// is retried.
			if (mBridgeService.startLivestream1(PlayActivity_four.this, startdid,
					streamType,default_substreamid) == 0) {
				Toast.makeText(getApplicationContext(), R.string.device_not_on_line,
						Toast.LENGTH_SHORT).show();
			}
			return;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};
	/**
	 * Set once stop or a tile tap has already stopped the streams and unbound the service, so
	 * onDestroy does not unbind a second time.
	 */
	private boolean isClick = false;
    /**
     * When true, the matching countdown handler does not post its next tick. Page changes, stop
     * and onDestroy set these flags; every frame in setVideoData clears them.
     */
    private boolean ishandler = false;
    private boolean ishandler1 = false;
    private boolean ishandler2 = false;
    private boolean ishandler3 = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// getDataFormater must run before addLayout because addLayout reads didList, and findView
		// must run before addLayout because addLayout adds pages to myScroll. myHandler is created
		// before MyThread starts because that thread posts to it.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Keeps the screen on while this activity is in front.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		width = getWindowManager().getDefaultDisplay().getWidth();
		height = getWindowManager().getDefaultDisplay().getHeight();
		setContentView(R.layout.play_four);
		getDataFormater();
		findView();
		addLayout();
		setOnListener();
		dataLoad = new DataLoading();
		myHandler = new MyHandler(PlayActivity_four.this, 1);
		// MyThread waits three seconds before asking myHandler to add the remaining pages. Until
		// then only page 0 exists in myScroll.
		MyThread myThread = new MyThread();
		new Thread(myThread).start();
		// Starts page 0's streams off the main thread; see startThread.
		startThread st = new startThread();
		new Thread(st).start();
	}

	@Override
 	protected void onDestroy() {
		Log.d("PlayActivity_four", "onDestory().................");
		ishandler = true;
		ishandler1 = true;
		ishandler2 = true;
		ishandler3 = true;
		startUID.clear();
		super.onDestroy();
		// stop and the tile listeners have already unbound when isClick is set, so unbinding here
		// again is skipped.
		if (!isClick) {
			if (mBridgeService != null)
				mBridgeService.unbindSetNull("PlayActivity_four");
			unbindService(conn);
		}
	}

	/**
	 * Stops every stream on the current page, ends the countdowns and unbinds the service. The
	 * back button and the back key call it just before finish.
	 */
	void stop(){
		isClick = true;
		for (int i = 0; i < startdid.size(); i++) {
			NativeCaller.StopPPPPLivestream(startdid.get(i));
		}
		ishandler = true;
		ishandler1 = true;
		ishandler2 = true;
		ishandler3 = true;
		startUID.clear();
		if (mBridgeService != null)
			mBridgeService.unbindSetNull("PlayActivity_four");
		unbindService(conn);
	}
     
	/**
	 * Reads four parallel lists from the intent ("didlist", "namelist", "positionlist",
	 * "stypelist"); the same index in each describes the same camera. It then computes totalView
	 * and groups the ids into startUID pages.
	 */
	void getDataFormater() {
		didList = new ArrayList<String>();
		nameList = new ArrayList<String>();
		startdid = new ArrayList<String>();
		positionList = new ArrayList<Integer>();
		stypeList = new ArrayList<Integer>();
		Intent intent = this.getIntent();
		if (null != intent) {
			didList = intent.getStringArrayListExtra("didlist");
			Log.i("info", "four:didList---" + didList);
			nameList = intent.getStringArrayListExtra("namelist");
			Log.i("info", "four:nameList---" + nameList);
			positionList = intent.getIntegerArrayListExtra("positionlist");
			Log.i("info", "four:positionList---" + positionList);
			stypeList = intent.getIntegerArrayListExtra("stypelist");
			Log.i("info", "four:stypeList---" + stypeList);
			// Rounds the page count up. With 6 ids, 6 % 4 = 2, so totalView = 6 / 4 + 1 = 2; with
			// 8 ids it is exactly 2. With no ids it is 0.
			if (didList.size() % 4 != 0)
				totalView = (didList.size() / 4 + 1);
			else if (didList.size() % 4 == 0)
				totalView = (didList.size() / 4);
			// The four branches fill full pages of four the same way and differ only in the last,
			// partial page. For 7 ids, page 0 holds ids 0 to 3, and the remainder branch for 3
			// puts ids 4, 5 and 6 on page 1.
			startUID = new HashMap<Integer, ArrayList<String>>();
			if (didList.size() % 4 == 0)
				for (int i = 0; i < didList.size() / 4; i++) {
					ArrayList<String> startd = new ArrayList<String>();
					startd.add(didList.get(i * 4 + 0));
					startd.add(didList.get(i * 4 + 1));
					startd.add(didList.get(i * 4 + 2));
					startd.add(didList.get(i * 4 + 3));
					startUID.put(i, startd);
					Log.i("info", "4\ufffd\ufffd\ufffd:" + startUID);
					System.out.println(startUID.size());
				}
			else if (didList.size() % 4 == 1) {
				for (int j = 0; j < didList.size() / 4; j++) {
					ArrayList<String> startd = new ArrayList<String>();
					startd.add(didList.get(j * 4 + 0));
					startd.add(didList.get(j * 4 + 1));
					startd.add(didList.get(j * 4 + 2));
					startd.add(didList.get(j * 4 + 3));
					startUID.put(j, startd);
					Log.i("info", "4\ufffd\ufffd\ufffd\ufffd\ufffd:" + startUID);
				}// end for(j)
				// The partial page is keyed by didList.size() / 4, which is the index after the
				// last full page. With 5 ids, key 1 holds only id 4.
				ArrayList<String> startd = new ArrayList<String>();
				startd.add(didList.get(didList.size() - 1));
				startUID.put(didList.size() / 4, startd);
				System.out.println(startUID);
			} else if (didList.size() % 4 == 2) {
				for (int x = 0; x < didList.size() / 4; x++) {
					ArrayList<String> startd = new ArrayList<String>();
					startd.add(didList.get(x * 4 + 0));
					startd.add(didList.get(x * 4 + 1));
					startd.add(didList.get(x * 4 + 2));
					startd.add(didList.get(x * 4 + 3));
					startUID.put(x, startd);
				}
				// Remainder 2: the last two ids form the partial page, so with 10 ids key 2 holds
				// ids 8 and 9.
				ArrayList<String> startd = new ArrayList<String>();
				startd.add(didList.get(didList.size() - 2));
				startd.add(didList.get(didList.size() - 1));
				startUID.put(didList.size() / 4, startd);
				System.out.println(startUID);

			} else if (didList.size() % 4 == 3) {
				for (int t = 0; t < didList.size() / 4; t++) {
					ArrayList<String> startd = new ArrayList<String>();
					startd.add(didList.get(t * 4 + 0));
					startd.add(didList.get(t * 4 + 1));
					startd.add(didList.get(t * 4 + 2));
					startd.add(didList.get(t * 4 + 3));
					startUID.put(t, startd);
				}// end for(t)
				// Remainder 3: the last three ids form the partial page, so with 11 ids key 2
				// holds ids 8, 9 and 10.
				ArrayList<String> startd = new ArrayList<String>();
				startd.add(didList.get(didList.size() - 3));
				startd.add(didList.get(didList.size() - 2));
				startd.add(didList.get(didList.size() - 1));
				startUID.put(didList.size() / 4, startd);
				System.out.println(startUID);
			}
		}// end if(intent)
	}

	/**
	 * Repeats the page grouping from getDataFormater into a new startUID with new lists.
	 * onScreenChange calls it right after clearing startdid, which emptied the old map entry
	 * because the two share one list.
	 */
	void getDID() {
		final Thread thr = new Thread(new Runnable() {
			@Override
			public void run() {
				// Replaces the static map, so any list held from the old map, such as the previous
				// startdid, no longer belongs to it.
				startUID = new HashMap<Integer, ArrayList<String>>();
				if (didList.size() % 4 == 0)
					for (int i = 0; i < didList.size() / 4; i++) {
						ArrayList<String> startd = new ArrayList<String>();
						startd.add(didList.get(i * 4 + 0));
						startd.add(didList.get(i * 4 + 1));
						startd.add(didList.get(i * 4 + 2));
						startd.add(didList.get(i * 4 + 3));
						startUID.put(i, startd);
						System.out.println(startUID);
						System.out.println(startUID.size());
					}
				else if (didList.size() % 4 == 1) {
					for (int j = 0; j < didList.size() / 4; j++) {
						ArrayList<String> startd = new ArrayList<String>();
						startd.add(didList.get(j * 4 + 0));
						startd.add(didList.get(j * 4 + 1));
						startd.add(didList.get(j * 4 + 2));
						startd.add(didList.get(j * 4 + 3));
						startUID.put(j, startd);
					}// end for(j)
					ArrayList<String> startd = new ArrayList<String>();
					startd.add(didList.get(didList.size() - 1));
					startUID.put(didList.size() / 4, startd);
					System.out.println(startUID);
				} else if (didList.size() % 4 == 2) {
					for (int x = 0; x < didList.size() / 4; x++) {
						ArrayList<String> startd = new ArrayList<String>();
						startd.add(didList.get(x * 4 + 0));
						startd.add(didList.get(x * 4 + 1));
						startd.add(didList.get(x * 4 + 2));
						startd.add(didList.get(x * 4 + 3));
						startUID.put(x, startd);
					}
					ArrayList<String> startd = new ArrayList<String>();
					startd.add(didList.get(didList.size() - 2));
					startd.add(didList.get(didList.size() - 1));
					startUID.put(didList.size() / 4, startd);
					System.out.println(startUID);

				} else if (didList.size() % 4 == 3) {
					for (int t = 0; t < didList.size() / 4; t++) {
						ArrayList<String> startd = new ArrayList<String>();
						startd.add(didList.get(t * 4 + 0));
						startd.add(didList.get(t * 4 + 1));
						startd.add(didList.get(t * 4 + 2));
						startd.add(didList.get(t * 4 + 3));
						startUID.put(t, startd);
					}// end for(t)
					ArrayList<String> startd = new ArrayList<String>();
					startd.add(didList.get(didList.size() - 3));
					startd.add(didList.get(didList.size() - 2));
					startd.add(didList.get(didList.size() - 1));
					startUID.put(didList.size() / 4, startd);
					System.out.println(startUID);
				}
			}
		});
		// Runs on the caller's thread: onScreenChange reads startUID right after.
		thr.run();
	}
	/**
	 * Lays the four tiles out as a two-by-two grid using margins. With a 720 x 1280 display, each
	 * tile is 357 x 426. The left column has a left margin of 2 and a right margin of 361, and the
	 * right column the reverse. The top row starts at 142 and the bottom row at 676 (1280 * 5 / 9
	 * - 35).
	 */
	void setParams() {
		System.out.println("kuandu: " + width * 4 / 9 +"gaodu: "+ height / 3);
		relativeparams = new RelativeLayout.LayoutParams((width - 6) / 2 ,height/ 3);
		relativeparams.setMargins(2, height / 9, (width - 6) / 2 + 4,height * 5 / 9 - 35);
		relativeparams1 = new RelativeLayout.LayoutParams((width - 6) / 2,height / 3);
		relativeparams1.setMargins((width - 6) / 2 + 4, height / 9, 2,height * 5 / 9 - 35);
		relativeparams2 = new RelativeLayout.LayoutParams((width - 6) / 2,height / 3);
		relativeparams2.setMargins(2, height * 5 / 9 - 35,(width - 6) / 2 + 4, height / 9);
		relativeparams3 = new RelativeLayout.LayoutParams((width - 6) / 2,height / 3);
		relativeparams3.setMargins((width - 6) / 2 + 4, height * 5 / 9 - 35,2, height / 9);
	}
	/**
	 * Opens slot 0's camera in PlayActivity. currentView is read at click time, so this one
	 * listener serves tile 0 of every page. The guard ignores taps on a tile of a partial page
	 * that has no camera.
	 */
	View.OnClickListener oneListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.i("info", "oneListener");
			if (currentView * 4 < nameList.size()) {
				String name_1 = nameList.get(currentView * 4);
				String did_1 = didList.get(currentView * 4);
				int position_1 = positionList.get(currentView * 4);
				int type_1 = stypeList.get(currentView * 4);
				Intent i = new Intent(PlayActivity_four.this,PlayActivity.class);
				// The second camera_type put below replaces this 1, so PlayActivity receives the
				// camera's stype value.
				i.putExtra("stream_type", 3);
				i.putExtra("camera_type", 1);
				i.putExtra("camera_name", name_1);
				i.putExtra("cameraid", did_1);
				i.putExtra("camera_type", type_1);
				i.putExtra("position", position_1 + "");
				Log.i("info", "name:" + name_1 + "did:" + did_1 + "mode:"+ type_1);
				PlayActivity_four.this.startActivity(i);
				// All of this page's streams are stopped before finishing. isClick is then set so
				// onDestroy skips its own unbind.
				for (int index = 0; index < startdid.size(); index++) {
					NativeCaller.StopPPPPLivestream(startdid.get(index));
				}
				finish();
				isClick = true;
				if(isClick){
					mBridgeService.unbindSetNull("PlayActivity_four");
	                unbindService(conn);
	            }
			}
		}
	};
	/**
	 * Same as oneListener but for slot 1, list index currentView * 4 + 1.
	 */
	View.OnClickListener twoListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (currentView * 4 + 1< nameList.size()) {
				String name_2 = nameList.get(currentView * 4 + 1);
				String did_2 = didList.get(currentView * 4 + 1);
				int position_2 = positionList.get(currentView * 4 + 1);
				int type_2 = stypeList.get(currentView * 4 + 1);
				Intent i = new Intent(PlayActivity_four.this,PlayActivity.class);
				i.putExtra("stream_type", 3);
				i.putExtra("camera_name", name_2);
				i.putExtra("cameraid", did_2);
				i.putExtra("camera_type", type_2);
				i.putExtra("position", position_2 + "");
				PlayActivity_four.this.startActivity(i);
				for (int index = 0; index < startdid.size(); index++) {
					NativeCaller.StopPPPPLivestream(startdid.get(index));
				}
				finish();
				isClick = true;
				if(isClick){
					mBridgeService.unbindSetNull("PlayActivity_four");
	                unbindService(conn);
	            }
			}
		}
	};
	/**
	 * Same as oneListener but for slot 2, list index currentView * 4 + 2.
	 */
	View.OnClickListener threeListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (currentView * 4 + 2 < nameList.size()) {
				String name_3 = nameList.get(currentView * 4 + 2);
				String did_3 = didList.get(currentView * 4 + 2);
				int position_3 = positionList.get(currentView * 4 + 2);
				int type_3 = stypeList.get(currentView * 4 + 2);
				Intent i = new Intent(PlayActivity_four.this,PlayActivity.class);
				i.putExtra("stream_type", 3);
				i.putExtra("camera_name", name_3);
				i.putExtra("cameraid", did_3);
				i.putExtra("camera_type", type_3);
				i.putExtra("position", position_3 + "");
				PlayActivity_four.this.startActivity(i);
				for (int index = 0; index < startdid.size(); index++) {
					NativeCaller.StopPPPPLivestream(startdid.get(index));
				}
				finish();
				isClick = true;
				if(isClick){
					mBridgeService.unbindSetNull("PlayActivity_four");
	                unbindService(conn);
	            }
			}
		}
	};
	/**
	 * Same as oneListener but for slot 3, list index currentView * 4 + 3.
	 */
	View.OnClickListener fourListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (currentView * 4 + 3 < nameList.size()) {
				Log.i("info", "currentView:" + currentView);
				String name_4 = nameList.get(currentView * 4 + 3);
				String did_4 = didList.get(currentView * 4 + 3);
				int position_4 = positionList.get(currentView * 4 + 3);
				int type_4 = stypeList.get(currentView * 4 + 3);
				Intent i = new Intent(PlayActivity_four.this,PlayActivity.class);
				i.putExtra("stream_type", 3);
				i.putExtra("camera_name", name_4);
				i.putExtra("cameraid", did_4);
				i.putExtra("camera_type", type_4);
				i.putExtra("position", position_4 + "");
				PlayActivity_four.this.startActivity(i);
				for (int index = 0; index < startdid.size(); index++) {
					NativeCaller.StopPPPPLivestream(startdid.get(index));
				}
				finish();
				isClick = true;
				if(isClick){
					mBridgeService.unbindSetNull("PlayActivity_four");
	                unbindService(conn);
	            }
			}
		}
	};
	/**
	 * Runs on the main thread for each slot-0 frame and starts an mThread to decode it. getIndex
	 * returns 0 for ids that are not on the page too, so the equals test against startdid.get(0)
	 * drops those.
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String did = bundle.getString("did");
			int slot = getIndex(did);
			if (slot == 0) {
				if(didList.size()>currentView*4){
					if (did.equals(startdid.get(slot))){
						mThread thread = new mThread();
						new Thread(thread).start();
					}
				}
			}
		};
	};
	/**
	 * Slot 1 counterpart of mhandler: it starts mThread1 when the id sits at position 1 of
	 * startdid and the page has a second camera.
	 */
	private Handler mhandler1 = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String did = bundle.getString("did");
			int slot = getIndex(did);
			if (slot == 1) {
				if(didList.size()>currentView*4+1){
					if (did.equals(startdid.get(slot))){
						mThread1 thread = new mThread1();
						new Thread(thread).start();
					}
				}
			}
		};
	};
	/**
	 * Slot 2 counterpart of mhandler; it starts mThread2.
	 */
	private Handler mhandler2 = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String did = bundle.getString("did");
			int slot = getIndex(did);
			if (slot == 2) {
				if(didList.size()>currentView*4+2){
					if (did.equals(startdid.get(slot))){
						mThread2 thread = new mThread2();
						new Thread(thread).start();
					}
				}
			}
		};
	};
	/**
	 * Slot 3 counterpart of mhandler; it starts mThread3.
	 */
	private Handler mhandler3 = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String did = bundle.getString("did");
			int slot = getIndex(did);
			if (slot == 3) {
				if(didList.size()>currentView*4+3){
					if (did.equals(startdid.get(slot))){
						mThread3 thread = new mThread3();
						new Thread(thread).start();
					}
				}
			}
		};
	};
	/**
	 * Draws slot 0's decoded bitmap on the main thread once strDID matches a current-page id. It
	 * hides the spinner, shows the name and, when the camera's stype is 2, refreshes the countdown
	 * text and makes sure the countdown is running.
	 */
	private Handler pahandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			for (int i = 0; i < startdid.size(); i++) {
				if (strDID.equals(startdid.get(i))) {
					par.setVisibility(View.GONE);
					tvname.setText(nameList.get(currentView * 4));
			        nP2PMode = stypeList.get(currentView * 4);
			        if(nP2PMode == 2){
			        	updatetime();
			        	startTime();
			        }
					imgViewOne.setImageBitmap(bitmap);
				}
			}
		}
	};
	/**
	 * Slot 1 counterpart of pahandler, using strDID1, bitmap1 and nameList/stypeList at
	 * currentView * 4 + 1.
	 */
	private Handler pahandler1 = new Handler() {
		public void handleMessage(Message msg) {
			for (int i = 0; i < startdid.size(); i++) {
				if (strDID1.equals(startdid.get(i))) {
					par1.setVisibility(View.GONE);
					tvname1.setText(nameList.get(currentView * 4 + 1));
					nP2PMode1 = stypeList.get(currentView * 4 + 1);
					if(nP2PMode1 == 2){
						updatetime1();
						startTime1();
					}
					imgViewTwo.setImageBitmap(bitmap1);
				}
			}
		}
	};
	/**
	 * Slot 2 counterpart of pahandler, at list index currentView * 4 + 2.
	 */
	private Handler pahandler2 = new Handler() {
		public void handleMessage(Message msg) {
			for (int i = 0; i < startdid.size(); i++) {
				if (strDID2.equals(startdid.get(i))) {
					par2.setVisibility(View.GONE);
					tvname2.setText(nameList.get(currentView * 4 + 2));
					nP2PMode2 = stypeList.get(currentView * 4 + 2);
					if(nP2PMode2 == 2){
						updatetime2();
						startTime2();
					}
					imgViewThree.setImageBitmap(bitmap2);
				}
			}
		}
	};
	/**
	 * Slot 3 counterpart of pahandler, at list index currentView * 4 + 3.
	 */
	private Handler pahandler3 = new Handler() {
		public void handleMessage(Message msg) {
			for (int i = 0; i < startdid.size(); i++) {
				if (strDID3.equals(startdid.get(i))) {
					par3.setVisibility(View.GONE);
					tvname3.setText(nameList.get(currentView * 4 + 3));
					nP2PMode3 = stypeList.get(currentView * 4 + 3);
					if(nP2PMode3 == 2){
						updatetime3();
						startTime3();
					}
					imgViewFour.setImageBitmap(bitmap3);
				}
			}
		}
	};
	
	/**
	 * One-second countdown tick for slot 0. From 180, the tick one second after startTime leaves
	 * 179, the 170th tick reaches 10 and shows the text, and the 180th reaches 0 and still posts.
	 * The 181st tick finds 0 and calls overTime.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (totalTime > 0) {
				totalTime = totalTime - 1;
				if (totalTime == 10)
					tv.setVisibility(View.VISIBLE);
				updatetime();
				System.out.println("one........................");
				Message message = new Message();
				// Once the flag is set (page change, back, destroy), no next tick is posted, which
				// ends this countdown.
				if(!ishandler){
                    PlayActivity_four.this.handler.sendMessageDelayed(message, 1000);
                }
			} else {
				overTime(currentView * 4);
			}
		}
	};
	/**
	 * Slot 1 countdown. It works like handler but uses totalTime1, tv1 and ishandler1, and ends in
	 * overTime(currentView * 4 + 1).
	 */
	private Handler handler1 = new Handler(){
		public void handleMessage(android.os.Message msg){
			super.handleMessage(msg);
			if(totalTime1 >0){
				totalTime1 = totalTime1 -1;
				if(totalTime1 == 10)
					tv1.setVisibility(View.VISIBLE);
				updatetime1();
				System.out.println("two.....................");
				Message message = new Message();
				if(!ishandler1){
                    PlayActivity_four.this.handler1.sendMessageDelayed(message, 1000);
                }
			}else {
				overTime(currentView * 4 + 1);
			}
		}
	};
	/**
	 * Slot 2 countdown, ending in overTime(currentView * 4 + 2).
	 */
	private Handler handler2 = new Handler(){
		public void handleMessage(android.os.Message msg){
			super.handleMessage(msg);
			if(totalTime2 >0){
				totalTime2 = totalTime2 -1;
				if(totalTime2 == 10)
					tv2.setVisibility(View.VISIBLE);
				updatetime2();
				System.out.println("three........................................");
				Message message = new Message();
				if(!ishandler2){
                    PlayActivity_four.this.handler2.sendMessageDelayed(message, 1000);
                }
			}else {
				overTime(currentView * 4 + 2);
			}
		}
	};
	/**
	 * Slot 3 countdown, ending in overTime(currentView * 4 + 3).
	 */
	private Handler handler3 = new Handler(){
		public void handleMessage(android.os.Message msg){
			super.handleMessage(msg);
			if(totalTime3 >0){
				totalTime3 = totalTime3 -1;
				if(totalTime3 == 10)
					tv3.setVisibility(View.VISIBLE);
				updatetime3();
				System.out.println("four................................");
				Message message = new Message();
				if(!ishandler3){
                    PlayActivity_four.this.handler3.sendMessageDelayed(message, 1000);
                }
			}else {
				overTime(currentView * 4 + 3);
			}
		}
	};

	/**
	 * i is a didList index. The stream for that id is stopped, and i % 4 selects the tile; on page
	 * 2, slot 1 gives i = 9 and 9 % 4 = 1. The tile is blacked out and shows over_time, and its
	 * countdown flag is cleared so a later startTime can post again.
	 */
	void overTime(int i) {
		NativeCaller.StopPPPPLivestream(didList.get(i));
		switch (i % 4) {
		case 0:
			imgViewOne.setBackgroundColor(Color.BLACK);
			tv.setText(R.string.over_time);
			isView = false;
			bTimeoutStarted = false;
			break;
		case 1:
			imgViewTwo.setBackgroundColor(Color.BLACK);
			tv1.setText(R.string.over_time);
			isView1 = false;
			bTimeoutStarted1 = false;
			break;
		case 2:
			imgViewThree.setBackgroundColor(Color.BLACK);
			tv2.setText(R.string.over_time);
			isView2 = false;
			bTimeoutStarted2 = false;
			break;
		case 3:
			imgViewFour.setBackgroundColor(Color.BLACK);
			tv3.setText(R.string.over_time);
			isView3 = false;
			bTimeoutStarted3 = false;
			break;
		}
	}    
	/**
	 * Text is the timeout prefix, then the remaining seconds, then the seconds unit, all from
	 * string resources.
	 */
	void updatetime() {
		tv.setText(getString(R.string.p2p_relay_mode_time_out)+ totalTime + getString(R.string.str_second));
	}
	
	/**
	 * bTimeoutStarted and a pending tick stop repeated calls from posting more than one chain of
	 * ticks.
	 */
	void startTime(){
		// Ticks are built with new Message(), whose what is 0, so hasMessages(0) detects a pending
		// tick.
		if (!bTimeoutStarted && !handler.hasMessages(0)) {
			Message message = new Message();
			handler.sendMessageDelayed(message, 1000);
			bTimeoutStarted = true;
		}
		// After a page change isView stays true, so the flag is cleared on every call and only the
		// pending-tick check prevents a second chain.
		if(isView){
			bTimeoutStarted = false;
		}
	}
	void updatetime1() {
		tv1.setText(getString(R.string.p2p_relay_mode_time_out)+ totalTime1 + getString(R.string.str_second));
	}
	
	/**
	 * Slot 1 version of startTime. It also clears ishandler1 first, so the first tick it posts is
	 * allowed to repost.
	 */
	void startTime1() {
		if (!bTimeoutStarted1 && !handler1.hasMessages(0)) {
			ishandler1 = false;
			Message message = new Message();
			handler1.sendMessageDelayed(message, 1000);
			bTimeoutStarted1 = true;
		}
		if (isView1) {
			bTimeoutStarted1 = false;
		}
	}
	void updatetime2() {
		tv2.setText(getString(R.string.p2p_relay_mode_time_out)+ totalTime2 + getString(R.string.str_second));
	}
	
	/**
	 * Slot 2 version of startTime1.
	 */
	void startTime2() {
		if (!bTimeoutStarted2 && !handler2.hasMessages(0)) {
			ishandler2 = false;
			Message message = new Message();
			handler2.sendMessageDelayed(message, 1000);
			bTimeoutStarted2 = true;
		}
		if (isView2) {
			bTimeoutStarted2 = false;
		}
	}
	void updatetime3() {
		tv3.setText(getString(R.string.p2p_relay_mode_time_out)+ totalTime3 + getString(R.string.str_second));
	}
	
	/**
	 * Slot 3 version of startTime1.
	 */
	void startTime3() {
		if (!bTimeoutStarted3 && !handler3.hasMessages(0)) {
			ishandler3 = false;
			Message message = new Message();
			handler3.sendMessageDelayed(message, 1000);
			bTimeoutStarted3 = true;
		}
		if (isView3) {
			bTimeoutStarted3 = false;
		}
	}
	/**
	 * Reads the per-device preference file named did + "_MultiStream" under key did, with "4" as
	 * the default. Callers pass the result to Integer.parseInt, which throws on a stored value
	 * that is not an integer.
	 */
	private String getMultiStreamValue(String did) {
		String value = getSharedPreferences(did + "_MultiStream", Context.MODE_PRIVATE).getString(did, "4");
		return value;
	}
	
	/**
	 * Builds one page of four tiles from R.layout.aaa and adds it to myScroll. Each call rebinds
	 * imgViewOne..imgViewFour, par..par3, tvname..tvname3 and tv..tv3 to the tiles just built;
	 * bindTiles then points them back at the page in view. A spinner is shown only where page
	 * currentView has a device.
	 */
	void addLayout() {
		// Tile sizes are recomputed on every call from width and height.
		setParams();
		RelativeLayout rlayout = new RelativeLayout(this);
		FrameLayout layout_1 = new FrameLayout(this);
		View v_1 = LayoutInflater.from(this).inflate(R.layout.aaa, null);
		imgViewOne = (ImageView) v_1.findViewById(R.id.showimage);
		par=(ProgressBar) v_1.findViewById(R.id.showpp);
		tvname = (TextView) v_1.findViewById(R.id.showname);
		tv = (TextView) v_1.findViewById(R.id.limittime);
		if(didList.size() > currentView * 4)
		par.setVisibility(View.VISIBLE);
		layout_1.addView(v_1);
		layout_1.setLayoutParams(relativeparams);

		FrameLayout layout_2 = new FrameLayout(this);
		View v_2 = LayoutInflater.from(this).inflate(R.layout.aaa, null);
		imgViewTwo = (ImageView) v_2.findViewById(R.id.showimage);
		par1=(ProgressBar) v_2.findViewById(R.id.showpp);
		tvname1 = (TextView) v_2.findViewById(R.id.showname);
		tv1 = (TextView) v_2.findViewById(R.id.limittime);
		if(didList.size() > currentView * 4 + 1)
		par1.setVisibility(View.VISIBLE);
		layout_2.addView(v_2);
		layout_2.setLayoutParams(relativeparams1);

		FrameLayout layout_3 = new FrameLayout(this);
		View v_3 = LayoutInflater.from(this).inflate(R.layout.aaa, null);
		imgViewThree = (ImageView) v_3.findViewById(R.id.showimage);
		par2=(ProgressBar) v_3.findViewById(R.id.showpp);
		tvname2 = (TextView) v_3.findViewById(R.id.showname);
		tv2 = (TextView) v_3.findViewById(R.id.limittime);
		if(didList.size() > currentView * 4 + 2)
		par2.setVisibility(View.VISIBLE);
		layout_3.addView(v_3);
		layout_3.setLayoutParams(relativeparams2);
		
		FrameLayout layout_4 = new FrameLayout(this);
		View v_4 = LayoutInflater.from(this).inflate(R.layout.aaa, null);
		imgViewFour = (ImageView) v_4.findViewById(R.id.showimage);
		par3=(ProgressBar) v_4.findViewById(R.id.showpp);
		tvname3 = (TextView) v_4.findViewById(R.id.showname);
		tv3=(TextView)v_4.findViewById(R.id.limittime);
		if(didList.size() > currentView * 4 + 3)
		par3.setVisibility(View.VISIBLE);
		layout_4.addView(v_4);
		layout_4.setLayoutParams(relativeparams3);
		
		// The four listeners are shared by all pages and read currentView when tapped.
		layout_1.setOnClickListener(oneListener);
		layout_2.setOnClickListener(twoListener);
		layout_3.setOnClickListener(threeListener);
		layout_4.setOnClickListener(fourListener);
		rlayout.addView(layout_1);
		rlayout.addView(layout_2);
		rlayout.addView(layout_3);
		rlayout.addView(layout_4);
		// Pages are added in order, so myScroll child n is page n; bindTiles relies on this.
		myScroll.addView(rlayout);
	}

	/**
	 * Points the tile fields at the four tiles of page (a RelativeLayout of four frames).
	 */
	private void bindTiles(int page) {
		// getChildAt returns null for a page that addLayout has not yet added.
		RelativeLayout tiles = (RelativeLayout) myScroll.getChildAt(page);
		imgViewOne = (ImageView) tiles.getChildAt(0).findViewById(R.id.showimage);
		par = (ProgressBar) tiles.getChildAt(0).findViewById(R.id.showpp);
		tvname = (TextView) tiles.getChildAt(0).findViewById(R.id.showname);
		tv = (TextView) tiles.getChildAt(0).findViewById(R.id.limittime);
		imgViewTwo = (ImageView) tiles.getChildAt(1).findViewById(R.id.showimage);
		par1 = (ProgressBar) tiles.getChildAt(1).findViewById(R.id.showpp);
		tvname1 = (TextView) tiles.getChildAt(1).findViewById(R.id.showname);
		tv1 = (TextView) tiles.getChildAt(1).findViewById(R.id.limittime);
		imgViewThree = (ImageView) tiles.getChildAt(2).findViewById(R.id.showimage);
		par2 = (ProgressBar) tiles.getChildAt(2).findViewById(R.id.showpp);
		tvname2 = (TextView) tiles.getChildAt(2).findViewById(R.id.showname);
		tv2 = (TextView) tiles.getChildAt(2).findViewById(R.id.limittime);
		imgViewFour = (ImageView) tiles.getChildAt(3).findViewById(R.id.showimage);
		par3 = (ProgressBar) tiles.getChildAt(3).findViewById(R.id.showpp);
		tvname3 = (TextView) tiles.getChildAt(3).findViewById(R.id.showname);
		tv3 = (TextView) tiles.getChildAt(3).findViewById(R.id.limittime);
	}

	/**
	 * Tracks the page count of myScroll and registers for MyScrollLayout's data-load page-change
	 * callback.
	 */
	class DataLoading {
		private int count;

		public void bindScrollViewGroup(MyScrollLayout scrollViewGroup) {
			// Taken when bound, which happens in MyHandler after all pages have been added.
			this.count = scrollViewGroup.getChildCount();
			scrollViewGroup
					.setOnScreenChangeListenerDataLoad(new MyScrollLayout.OnScreenChangeListenerDataLoad() {

						@Override
						public void onScreenChange(int currentIndex) {
							generatePageControl(currentIndex);
							
						}
					});
		}
		private void generatePageControl(int currentIndex) {
			int allCount = count;
		}
	}

	/**
	 * Created in onCreate on the main thread, so it handles messages there. The state argument of
	 * the first constructor is not stored.
	 */
	class MyHandler extends Handler {

		private PlayActivity_four mContext;
		public MyHandler(Context context, int state) {
			mContext = (PlayActivity_four) context;
		}

		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			String str = bundle.getString("rmsg");
			// Adds the pages after page 0; with 10 ids, totalView is 3 and two more pages are
			// built. addLayout leaves the tile fields pointing at the last page built, so
			// bindTiles resets them to the page in view.
			if ("1".equals(str)) {
				for (int i = 0; i < totalView - 1; i++) {
					addLayout();
				}
				bindTiles(currentView);
				dataLoad.bindScrollViewGroup(myScroll);
				
			}
		}
	}

	/**
	 * Background delay before the remaining pages are built. If the sleep is interrupted, the
	 * stack trace is printed and the message is still posted.
	 */
	class MyThread implements Runnable {
		@Override
		public void run() {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("rmsg", "1");
			msg.setData(bundle);
			myHandler.sendMessage(msg);
		}
	}
	/**
	 * Runs on a background thread. It starts the current page's streams directly or, for page 0
	 * the first time, binds BridgeService so onServiceConnected starts them.
	 */
	class startThread implements Runnable{
		@Override
		public void run() {
			// On the run from onCreate, startdid is still the empty list from getDataFormater, so
			// this block is skipped.
			if (startdid.size() != 0) {
				for (int i = 0; i < startdid.size(); i++) {
					NativeCaller.StopPPPPLivestream(startdid.get(i));
					mBridgeService.unbindSetNull("PlayActivity_four");
					unbindService(conn);
				}
				startdid.clear();
			}
			// Takes the page's list object from startUID itself, not a copy.
			startdid = startUID.get(currentView);
			// Each id is started with stream 10 and its stored multi-stream value.
			if(currentView>0&&currentView<totalView) {
				for(int i=0; i<startdid.size(); i++){
	                NativeCaller.StartPPPPLivestream(startdid.get(i), 10,Integer.parseInt(getMultiStreamValue(startdid.get(i))));
	            }
			}else if (currentView == 0) {
				// The first run binds the service, and the service connection starts page 0. Later
				// runs for page 0 start the streams directly.
				if (n == 0) {
					n++;
					Intent bindIntent = new Intent();
					bindIntent.setClass(PlayActivity_four.this, BridgeService.class);
					bindService(bindIntent, conn, Context.BIND_AUTO_CREATE);
				} else {
					for(int i=0; i<startdid.size(); i++)
		                NativeCaller.StartPPPPLivestream(startdid.get(i), 10, Integer.parseInt(getMultiStreamValue(startdid.get(i))));
				}
			} 
		}
	}

	/**
	 * Binds the back button and the scroll layout, and tiles the top bar by repeating the top_bg
	 * bitmap in both directions.
	 */
	public void findView() {
		btnBack = (Button) findViewById(R.id.back);
		myScroll = (MyScrollLayout) findViewById(R.id.image_hor);
		RelativeLayout topfrag = (RelativeLayout) findViewById(R.id.top);
		Bitmap d = BitmapFactory.decodeResource(getResources(), R.drawable.top_bg);
		BitmapDrawable mBitmapDrawable = new BitmapDrawable(d);
		mBitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		mBitmapDrawable.setDither(true);
		topfrag.setBackgroundDrawable(mBitmapDrawable);
	}

	public void setOnListener() {
		myScroll.setOnScreenChangeListener(this);
		btnBack.setOnClickListener(this);
	}

	/**
	 * The back button stops all streams and unbinds before finishing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back: {
			stop();
			finish();
			break;
		}
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
			stop();
			finish();
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	/**
	 * Set true by onScreenChange and false by overTime. While true, startTime clears its
	 * bTimeoutStarted flag after each call.
	 */
	private boolean isView = false;
	private boolean isView1 = false;
	private boolean isView2 = false;
	private boolean isView3 = false;
	/**
	 * Routes one frame to a slot. It is synchronized on the activity, the same lock that the
	 * decode threads and onScreenChange hold while reading or resetting the frame fields. A frame
	 * is kept only if its id equals the didList entry for that slot on the current page, so frames
	 * from a previous page are dropped.
	 */
	public synchronized void setVideoData(String did, byte[] buf, int type, int flag,
			int width, int height) {
		if (currentView != 0) {
			for (int i = 0; i < startdid.size(); i++) {
				if (did.equals(startdid.get(i))) {
					break;
				}
			}}
    	// Every frame clears the stop flags, so countdowns ended by a page change can post ticks
    	// again once frames arrive.
    	ishandler =false;
		ishandler1 = false;
		ishandler2 = false;
		ishandler3 = false;
		// The number of ids on the page decides which slots are tested. A one-camera page only
		// checks slot 0, and a three-camera page checks slots 0 to 2.
		switch (startdid.size()) {
		case 1:
			if (did.equals(didList.get(currentView * 4 + 0))) {
				videodata = buf;
				// The flag argument is used as the byte length handed to BitmapFactory in mThread.
				videoDataLen = flag;
				nVideoWidth = width;
				nVideoHeight = height;
				dataType = type;
				strDID = did;
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("did", strDID);
				msg.setData(bundle);
				// what is 1 for YUV frames and 2 for anything else; mhandler reads only the "did"
				// string from the bundle.
				if (dataType == 1) {
					msg.what = 1;
				} else {
					msg.what = 2;
				}
				msg.setTarget(this.mhandler);
				msg.sendToTarget();
			}
			break;
		case 2:
			// getIndex gives a position from 0 to 3, so % 4 leaves it unchanged. An id not on the
			// page maps to 0 and then fails the equals test.
			switch (getIndex(did) % 4) {
			case 0:
				if (did.equals(didList.get(currentView * 4 + 0))) {
					videodata = buf;
					videoDataLen = flag;
					nVideoWidth = width;
					nVideoHeight = height;
					dataType = type;
					strDID = did;
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("did", strDID);
					msg.setData(bundle);
					if (dataType == 1) {
						msg.what = 1;
					} else {
						msg.what = 2;
					}
					msg.setTarget(this.mhandler);
					msg.sendToTarget();
				}
				break;
			case 1:
				if (did.equals(didList.get(currentView * 4 + 1))) {
					videodata1 = buf;
					videoDataLen1 = flag;
					nVideoWidth1 = width;
					nVideoHeight1 = height;
					dataType1 = type;
					strDID1 = did;
					Message msg1 = new Message();
					Bundle bundle1 = new Bundle();
					bundle1.putString("did", strDID1);
					msg1.setData(bundle1);
					if (dataType1 == 1) {
						msg1.what = 1;
					} else {
						msg1.what = 2;
					}
					msg1.setTarget(this.mhandler1);
					msg1.sendToTarget();
				}
				break;
			}
			break;
		case 3:
			// Three-camera page: same routing as the two-camera case, plus slot 2.
			switch (getIndex(did) % 4) {
			case 0:
				if (did.equals(didList.get(currentView * 4 + 0))) {
					videodata = buf;
					videoDataLen = flag;
					nVideoWidth = width;
					nVideoHeight = height;
					dataType = type;
					strDID = did;
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("did", strDID);
					msg.setData(bundle);
					if (dataType == 1) {
						msg.what = 1;
					} else {
						msg.what = 2;
					}
					msg.setTarget(this.mhandler);
					msg.sendToTarget();
				}
				break;
			case 1:
				if (did.equals(didList.get(currentView * 4 + 1))) {
					videodata1 = buf;
					videoDataLen1 = flag;
					nVideoWidth1 = width;
					nVideoHeight1 = height;
					dataType1 = type;
					strDID1 = did;
					Message msg1 = new Message();
					Bundle bundle1 = new Bundle();
					bundle1.putString("did", strDID1);
					msg1.setData(bundle1);
					if (dataType1 == 1) {
						msg1.what = 1;
					} else {
						msg1.what = 2;
					}
					msg1.setTarget(this.mhandler1);
					msg1.sendToTarget();
				}
				break;
			case 2:
				if (did.equals(didList.get(currentView * 4 + 2))) {
					videodata2 = buf;
					videoDataLen2 = flag;
					nVideoWidth2 = width;
					nVideoHeight2 = height;
					dataType2 = type;
					strDID2 = did;
					Message msg2 = new Message();
					Bundle bundle2 = new Bundle();
					bundle2.putString("did", strDID2);
					msg2.setData(bundle2);
					if (dataType2 == 1) {
						msg2.what = 1;
					} else {
						msg2.what = 2;
					}
					msg2.setTarget(this.mhandler2);
					msg2.sendToTarget();
				}
				break;
			}
			break;
		case 4:
			 // Full page: each of the four slots is routed by its position in startdid.
			 switch(getIndex(did) % 4)
	            {
	                case 0:
	                    if (did.equals(didList.get(currentView*4 + 0))){
	                        videodata = buf;
	                        videoDataLen = flag;
	                        nVideoWidth = width;
	                        nVideoHeight = height;
	                        dataType = type;
	                        strDID = did;
	                        Message msg = new Message();
	                        Bundle bundle = new Bundle();
	                        bundle.putString("did", strDID);
	                        msg.setData(bundle);
	                        if(dataType==1){
	                            msg.what = 1;
	                        }else{
	                            msg.what = 2;
	                        }
	                        msg.setTarget(this.mhandler);
	                        msg.sendToTarget();
	                    }
	                    break;
	                case 1:
	                    if (did.equals(didList.get(currentView*4 + 1))){
	                        videodata1 = buf;
	                        videoDataLen1 = flag;
	                        nVideoWidth1 = width;
	                        nVideoHeight1 = height;
	                        dataType1 = type;
	                        strDID1 = did;
	                        Message msg1 = new Message();
	                        Bundle bundle1 = new Bundle();
	                        bundle1.putString("did", strDID1);
	                        msg1.setData(bundle1);
	                        if(dataType1==1){
	                            msg1.what = 1;
	                        }else{
	                            msg1.what = 2;
	                        }
	                        msg1.setTarget(this.mhandler1);
	                        msg1.sendToTarget();
	                    }
	                    break;
	                case 2:
	                    if (did.equals(didList.get(currentView*4 + 2))){
	                        videodata2 = buf;
	                        videoDataLen2 = flag;
	                        nVideoWidth2 = width;
	                        nVideoHeight2 = height;
	                        dataType2 = type;
	                        strDID2 = did;
	                        Message msg2 = new Message();
	                        Bundle bundle2 = new Bundle();
	                        bundle2.putString("did", strDID2);
	                        msg2.setData(bundle2);
	                        if(dataType2==1){
	                            msg2.what = 1;
	                        }else{
	                            msg2.what = 2;
	                        }
	                        msg2.setTarget(this.mhandler2);
	                        msg2.sendToTarget();
	                    }
	                   break;
	                case 3:
	                    if (did.equals(didList.get(currentView*4+3))){
	                        videodata3=buf;
	                        videoDataLen3 = flag;
	                        nVideoWidth3 = width;
	                        nVideoHeight3 = height;
	                        dataType3 = type;
	                        strDID3 = did;
	                        Message msg3 = new Message();
	                        Bundle bundle3 = new Bundle();
	                        bundle3.putString("did", strDID3);
	                        msg3.setData(bundle3);
	                        if(dataType3==1){
	                            msg3.what = 1;
	                        }else{
	                            msg3.what = 2;
	                        }
	                        msg3.setTarget(this.mhandler3);
	                        msg3.sendToTarget();
	                    }
	                    break;
	            }
			    break;
		}
	}

	/**
	 * Decodes slot 3's latest frame on a worker thread into bitmap3, scaled to the tile size, then
	 * asks pahandler3 to draw it.
	 */
	class mThread3 implements Runnable {
		@Override
		public void run() {
			Bitmap decoded = null;
			// One frame's fields, taken together: setVideoData and onScreenChange write them.
			byte[] videodata3;
			int videoDataLen3, nVideoWidth3, nVideoHeight3, dataType3;
			synchronized (PlayActivity_four.this) {
				videodata3 = PlayActivity_four.this.videodata3;
				videoDataLen3 = PlayActivity_four.this.videoDataLen3;
				nVideoWidth3 = PlayActivity_four.this.nVideoWidth3;
				nVideoHeight3 = PlayActivity_four.this.nVideoHeight3;
				dataType3 = PlayActivity_four.this.dataType3;
			}
			// A dataType of 2, set by onScreenChange, matches neither case, so bitmap3 stays null
			// and nothing is posted.
			switch (dataType3) {
			case 0:
				decoded = BitmapFactory.decodeByteArray(videodata3, 0,
						videoDataLen3);
				if(decoded!=null)
				bitmap3 = Bitmap.createScaledBitmap(decoded, (width - 6) / 2, height / 4 - 20, true);
				break;
			case 1:
				// RGB565 takes two bytes per pixel, so a 640 x 480 frame needs 614400 bytes. With
				// a zero width or height the array is empty and no bitmap is built below.
				byte[] rgb = new byte[nVideoWidth3 * nVideoHeight3 * 2];
				NativeCaller.YUV4202RGB565(videodata3, rgb, nVideoWidth3,
						nVideoHeight3);
				ByteBuffer buffer = ByteBuffer.wrap(rgb);
				if (nVideoHeight3 != 0 && nVideoWidth3 != 0) {
					decoded = Bitmap.createBitmap(nVideoWidth3, nVideoHeight3,
							Bitmap.Config.RGB_565);
					decoded.copyPixelsFromBuffer(buffer);
					// Scaled to (width - 6) / 2 by height / 4 - 20; on a 720 x 1280 display that
					// is 357 x 300.
					bitmap3 = Bitmap.createScaledBitmap(decoded, (width - 6) / 2, height/4 - 20, true);
				}
				break;
			}
			// Posts only if the current page still has a fourth camera.
			if (bitmap3 != null
					&&didList.size()>currentView*4+3) {
				Message msg = new Message();
				pahandler3.sendMessage(msg);
			}
		}
	}

	/**
	 * Slot 2 decoder: same steps as mThread3, writing bitmap2 and posting to pahandler2.
	 */
	class mThread2 implements Runnable {

		@Override
		public void run() {
			Bitmap decoded = null;
			// One frame's fields, taken together: setVideoData and onScreenChange write them.
			byte[] videodata2;
			int videoDataLen2, nVideoWidth2, nVideoHeight2, dataType2;
			synchronized (PlayActivity_four.this) {
				videodata2 = PlayActivity_four.this.videodata2;
				videoDataLen2 = PlayActivity_four.this.videoDataLen2;
				nVideoWidth2 = PlayActivity_four.this.nVideoWidth2;
				nVideoHeight2 = PlayActivity_four.this.nVideoHeight2;
				dataType2 = PlayActivity_four.this.dataType2;
			}
			switch (dataType2) {
			case 0:
				decoded = BitmapFactory.decodeByteArray(videodata2, 0,
						videoDataLen2);
			    if(decoded!=null)
				bitmap2 = Bitmap.createScaledBitmap(decoded, (width - 6) / 2, height/4 - 20, true);
				break;
			case 1:
				byte[] rgb = new byte[nVideoWidth2 * nVideoHeight2 * 2];
				NativeCaller.YUV4202RGB565(videodata2, rgb, nVideoWidth2,
						nVideoHeight2);
				ByteBuffer buffer = ByteBuffer.wrap(rgb);
				if (nVideoHeight2 != 0 && nVideoWidth2 != 0) {
					Bitmap converted = Bitmap.createBitmap(nVideoWidth2, nVideoHeight2,
							Bitmap.Config.RGB_565);
					converted.copyPixelsFromBuffer(buffer);
					bitmap2 = Bitmap.createScaledBitmap(converted, (width - 6) / 2, height/4 - 20, true);
				}
				break;
			}
			if (bitmap2 != null
					&&didList.size()>currentView*4+2) {
				Message msg = new Message();
				pahandler2.sendMessage(msg);
			}
		}
	}

	/**
	 * Slot 1 decoder: same steps as mThread3, writing bitmap1 and posting to pahandler1.
	 */
	class mThread1 implements Runnable {

		@Override
		public void run() {
			Bitmap decoded = null;
			// One frame's fields, taken together: setVideoData and onScreenChange write them.
			byte[] videodata1;
			int videoDataLen1, nVideoWidth1, nVideoHeight1, dataType1;
			synchronized (PlayActivity_four.this) {
				videodata1 = PlayActivity_four.this.videodata1;
				videoDataLen1 = PlayActivity_four.this.videoDataLen1;
				nVideoWidth1 = PlayActivity_four.this.nVideoWidth1;
				nVideoHeight1 = PlayActivity_four.this.nVideoHeight1;
				dataType1 = PlayActivity_four.this.dataType1;
			}
			switch (dataType1) {
			case 0:
				decoded = BitmapFactory.decodeByteArray(videodata1, 0,
						videoDataLen1);
				if(decoded!=null)
				bitmap1 = Bitmap.createScaledBitmap(decoded, (width - 6) / 2, height/4 - 20, true);
				break;
			case 1:
				byte[] rgb = new byte[nVideoWidth1 * nVideoHeight1 * 2];
				NativeCaller.YUV4202RGB565(videodata1, rgb, nVideoWidth1,
						nVideoHeight1);
				ByteBuffer buffer = ByteBuffer.wrap(rgb);
				if (nVideoHeight1 != 0 && nVideoWidth1 != 0) {
					Bitmap converted = Bitmap.createBitmap(nVideoWidth1, nVideoHeight1,
							Bitmap.Config.RGB_565);
					converted.copyPixelsFromBuffer(buffer);
					bitmap1 = Bitmap.createScaledBitmap(converted, (width - 6) / 2, height/4 - 20, true);
				}
				break;
			}
			if (bitmap1 != null
					&&didList.size()>currentView*4+1) {
				Message msg = new Message();
				pahandler1.sendMessage(msg);
			}
		}
	}

	/**
	 * Slot 0 decoder: same steps as mThread3, writing bitmap and posting to pahandler.
	 */
	class mThread implements Runnable {

		@Override
		public void run() {
			Bitmap decoded = null;
			// One frame's fields, taken together: setVideoData and onScreenChange write them.
			byte[] videodata;
			int videoDataLen, nVideoWidth, nVideoHeight, dataType;
			synchronized (PlayActivity_four.this) {
				videodata = PlayActivity_four.this.videodata;
				videoDataLen = PlayActivity_four.this.videoDataLen;
				nVideoWidth = PlayActivity_four.this.nVideoWidth;
				nVideoHeight = PlayActivity_four.this.nVideoHeight;
				dataType = PlayActivity_four.this.dataType;
			}
			switch (dataType) {
			case 0:
				decoded = BitmapFactory.decodeByteArray(videodata, 0,
						videoDataLen);
				System.out.println(decoded + "," + "..............." +strDID);
				if(decoded!=null)
				bitmap = Bitmap.createScaledBitmap(decoded, (width - 6) / 2, height/4 - 20, true);
				break;
			case 1:
				byte[] rgb = new byte[nVideoWidth * nVideoHeight * 2];
				NativeCaller.YUV4202RGB565(videodata, rgb, nVideoWidth,
						nVideoHeight);
				ByteBuffer buffer = ByteBuffer.wrap(rgb);
				int pos = 0;
				pos = nVideoWidth * height / width;
				int pos1 = 0;
				pos1 = nVideoHeight * width / height;
				if (nVideoHeight != 0 && nVideoWidth != 0) {
					decoded = Bitmap.createBitmap(nVideoWidth, nVideoHeight,
							Bitmap.Config.RGB_565);
					decoded.copyPixelsFromBuffer(buffer);
					bitmap = Bitmap.createScaledBitmap(decoded, (width - 6) / 2, height/4 - 20, true);
				}
				break;
			}
			if (bitmap != null&&didList.size()>currentView*4) {
				Message msg = new Message();
				pahandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Returns the position of did in startdid, or 0 when it is absent. A 0 therefore does not
	 * prove a match, and callers compare the id again.
	 */
	public int getIndex(String did) {
		for (int i = 0; i < startdid.size(); i++) {
			if (did.equals(startdid.get(i))) {
				return i;
			}
		}
		return 0;
	}
	/**
	 * Stype of the camera in each slot, copied from stypeList when its bitmap is drawn; a value of
	 * 2 turns on that slot's countdown.
	 */
	private int nP2PMode = 1;
	private int nP2PMode1 = 1;
	private int nP2PMode2 = 1;
	private int nP2PMode3 = 1;
	@Override
	public void onScreenChange(int currentIndex) {
		if (this.currentView != currentIndex){
			// Makes later startTime calls clear their started flags; see startTime.
			isView = true;
			isView1 = true;
			isView2 = true;
			isView3 = true;
		for (int i = 0; i < startdid.size(); i++) {
			NativeCaller.StopPPPPLivestream(startdid.get(i));
		}
		ishandler = true;
        ishandler1 = true;
        ishandler2 = true;
        ishandler3 = true;
		// The next frame clears the flags above, so the old page's pending ticks go as well.
		handler.removeCallbacksAndMessages(null);
		handler1.removeCallbacksAndMessages(null);
		handler2.removeCallbacksAndMessages(null);
		handler3.removeCallbacksAndMessages(null);
		// setVideoData reads startdid, currentView and the frame fields on the callback thread.
		synchronized (this) {
		startdid.clear();
		// getDID() rebuilds startUID, with new lists, before the next line reads it.
		getDID();
		// The new page's id list, taken from the freshly rebuilt map.
		startdid = startUID.get(currentIndex);
		this.currentView = currentIndex;
		// Tile fields must point at the new page before they are reset below.
		bindTiles(currentIndex);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.defaultblack);
		imgViewOne.setImageBitmap(bitmap);
		imgViewTwo.setImageBitmap(bitmap);
		imgViewThree.setImageBitmap(bitmap);
		imgViewFour.setImageBitmap(bitmap);
		tv.setText("");
		tv.setVisibility(View.GONE);
		tv1.setText("");
		tv1.setVisibility(View.GONE);
		tv2.setText("");
		tv2.setVisibility(View.GONE);
		tv3.setText("");
		tv3.setVisibility(View.GONE);
		// One spinner is shown per camera on the new page; a page with two cameras leaves tiles 2
		// and 3 without one.
		if (startdid.size() == 1) {
			par.setVisibility(View.VISIBLE);
			par1.setVisibility(View.INVISIBLE);
			par2.setVisibility(View.INVISIBLE);
			par3.setVisibility(View.INVISIBLE);
		} else if (startdid.size() == 2) {
			par.setVisibility(View.VISIBLE);
			par1.setVisibility(View.VISIBLE);
			par2.setVisibility(View.INVISIBLE);
			par3.setVisibility(View.INVISIBLE);
		} else if (startdid.size() == 3) {
			par.setVisibility(View.VISIBLE);
			par1.setVisibility(View.VISIBLE);
			par2.setVisibility(View.VISIBLE);
			par3.setVisibility(View.INVISIBLE);
		} else if (startdid.size() == 4) {
			par.setVisibility(View.VISIBLE);
			par1.setVisibility(View.VISIBLE);
			par2.setVisibility(View.VISIBLE);
			par3.setVisibility(View.VISIBLE);
		}
		tvname.setText("");
		tvname1.setText("");
		tvname2.setText("");
		tvname3.setText("");
		// Nulled bitmaps mean a decode thread only posts once it has produced a new frame.
		this.bitmap = null;
		bitmap1 = null;
		bitmap2 = null;
		bitmap3 = null;
		bTimeoutStarted = false;
		bTimeoutStarted1 = false;
		bTimeoutStarted2 = false;
		bTimeoutStarted3 = false;
		// dataType 2 makes any decode thread started before the next frame skip decoding.
		videodata = null;
		videoDataLen = 0;
		nVideoWidth = 0;
		nVideoHeight = 0;
		this.bitmap = null;
		dataType = 2;
		videodata1 = null;
		videoDataLen1 = 0;
		nVideoWidth1 = 0;
		nVideoHeight1 = 0;
		dataType1 = 2;
		videodata2 = null;
		videoDataLen2 = 0;
		nVideoWidth2 = 0;
		nVideoHeight2 = 0;
		dataType2 = 2;
		videodata3 = null;
		videoDataLen3 = 0;
		nVideoWidth3 = 0;
		nVideoHeight3 = 0;
		dataType3 = 2;
		}
		// Each slot's countdown starts again from 180 seconds when its next frame is drawn.
		totalTime = 180;
		totalTime1 = 180;
		totalTime2 = 180;
		totalTime3 = 180;
		
			// Starts each id on the new page with stream 10 and its stored multi-stream value.
			if(this.currentView>=0&&this.currentView<totalView){
				for(int i=0; i<startdid.size(); i++){
	                NativeCaller.StartPPPPLivestream(startdid.get(i), 10,Integer.parseInt(getMultiStreamValue(startdid.get(i))));
	            }
			}
		} // end if
	}// end onScreenChange()

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}

}
