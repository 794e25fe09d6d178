/*
 * Main camera-list screen. It loads saved cameras from a local database into a CameraListAdapter,
 * binds BridgeService and gives it each camera's id, user and password, then turns native
 * callbacks (status, camera type, snapshots) into Handler messages that update the list on the
 * main thread. Cameras are added, edited and removed through activity results and
 * CameraInfoReceiver broadcasts; each path keeps the database, the adapter, the push-tag set and
 * the native session in step, usually by StopPPPP and then StartPPPPExt chosen by device-id
 * prefix. A background version check can download an update APK, which is offered for install only
 * when its signatures match this app's.
 */
package object.vstc3.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import object.p2pipcam.adapter.CameraListAdapter;
import object.p2pipcam.adapter.PresentAdapter;
import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.content.Custom;
import object.p2pipcam.dialog.MainSettingDialog;
import object.p2pipcam.utils.DatabaseUtil;
import object.p2pipcam.utils.LogTools;
import object.p2pipcam.utils.MySharedPreferenceUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import vstc2.nativecaller.NativeCaller;

/**
 * Implements View.OnClickListener so one onClick serves the add, search and multi-view buttons,
 * the root layout and the root view of the settings dialog.
 */
public class IpcamClientActivity extends Activity implements View.OnClickListener{

	/**
	 * Log tag used by most of the device-status logging.
	 */
	private static final String TAG = "IpcamClientActivity";
	
	/**
	 * Bundle keys that setPPPPMsgNotifyData writes and PPPPMsgHandler reads; ppppRestartHandler
	 * also reads STR_DID, so all three must agree on these strings.
	 */
	private static final String STR_MSG_PARAM = "msgparam";
	private static final String STR_DID = "did";
	
	private LinearLayout ipcammain;
	private ImageView imgAddCamera = null;
	private ImageView imgSearchCamera = null;
	private ListView cameraListView = null;
	/**
	 * In-memory camera list behind the ListView. Every add, edit, delete and status path changes
	 * it and then calls notifyDataSetChanged, and the BridgeService seed in mConn is built from
	 * it.
	 */
	public CameraListAdapter listAdapter = null;
	private DatabaseUtil dbUtil = null;
	private AlarmInfoBroadCastReceiver alarmreceiver = null;
	private CameraInfoReceiver receiver = null;
	private boolean bManualExit = false;
	/**
	 * onCreateOptionsMenu adds only MENU_ID_ABOUT and MENU_ID_EXIT; onMenuItemSelected also routes
	 * MENU_ID_ADD to the version check and MENU_ID_SEARCH to SearchActivity.
	 */
	private static final int MENU_ID_ADD = 100;
	private static final int MENU_ID_SEARCH = 101;
	private static final int MENU_ID_ABOUT = 102;
	private static final int MENU_ID_EXIT = 103;
	/**
	 * Compared against MenuItem ids in onContextItemSelected.
	 */
	private static final int CONTEXTMENU_DELET_CAMERA = 0;
	private static final int CONTEXTMENU_SETTING_CAMERA = 1;
	private static final int CONTEXTMENU_LOCALPICTURE_CAMERA = 2;
	private static final int CONTEXTMENU_LOCALVIDEO_CAMERA = 3;
	private static final int CONTEXTMENU_REMOTEVIDEO_CAMERA = 4;
	private static final int CONTEXTMENU_LOCALEVENT_CAMERA = 5;
	private ImageButton muScreen = null ;// 观看多画面按钮
	private static int cameraStatus;
	private View addview;
	private PopupWindow popupWindow; 
	private static final String UPDATE_SAVENAME = "update.apk";
	/**
	 * Update descriptor read by both LaunchUpdateCheck (3 s connect timeout) and getUpdate (6 s).
	 * The two expect different root elements.
	 */
	private static final String uriUpdate = "http://update.example/Updates/2001/camera.xml";
	private CheckBox cb;
	/**
	 * Written by whichever background update thread parsed the descriptor last. They are read on
	 * the main thread only after that thread has posted its message, so the values are already set
	 * when the dialogs use them.
	 */
	private String downloadurl = null;
	private String ver = null;
	private ProgressDialog progressDialog = null;
	/**
	 * Device ids registered as push tags. The LinkedHashSet keeps insertion order and ignores
	 * duplicate ids; callers edit it and then call setPushSetUID, which sends the whole set.
	 */
	private Set<String> tags = new LinkedHashSet<String>();
	private MainSettingDialog dialog3;
	private BridgeService mBridgeService;
	Context context;
	private MyBroadCast myreceiver;
	private ListView addVidiconListView;
	private PresentAdapter presentadapter;
	 /**
	  * Static setter for cameraStatus, callable without an activity instance.
	  */
	 public static void changeCameraStatus(int status){
		   IpcamClientActivity.cameraStatus=status;
	   }
	 
	 
	 /**
	  * When the bridge service connects, copies only cameraid, camera_user and camera_pwd of every
	  * adapter entry into fresh maps and hands them to IpcamClientInitNativeCaller. onCreate fills
	  * the adapter from the database before calling bindService, so the seed reflects the saved
	  * cameras.
	  */
	 private ServiceConnection mConn = new ServiceConnection() {
			  @Override
			  public void onServiceConnected(ComponentName className,
			    IBinder service) {
			  BridgeService.ControllerBinder binder  =(BridgeService.ControllerBinder) service;
		      List<Map<String, Object>> listSer = new ArrayList<Map<String, Object>>();
			  int totalCnt = listAdapter.getCount();
			  for(int i = 0; i < totalCnt; i++)
			  {
			   Map<String, Object> cameraParams = new HashMap<String, Object>();
			   Map<String, Object> item = listAdapter.getItemContent(i);
	     	   cameraParams.put("cameraid", item.get("cameraid"));
	    	   cameraParams.put("camera_user", item.get("camera_user"));
	    	   cameraParams.put("camera_pwd", item.get("camera_pwd"));
	    	   listSer.add(cameraParams);		
			  }
		      // Kept so onDestroy can call unbindSetNull before unbinding.
		      mBridgeService=binder.getBridgeService();
			  mBridgeService.IpcamClientInitNativeCaller(IpcamClientActivity.this, listSer);
			  
			  }
			  @Override
			  public void onServiceDisconnected(ComponentName name) {
			  }
			 };

	/**
	 * The order matters. findView must run before setControlListener and setAdapter, because both
	 * need the views and the footer must already be attached. The adapter and dbUtil must exist
	 * before getCameraList fills them. bindService comes last so mConn sees a populated adapter.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("tag","IpcamClient onCreate()");
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);  
		// The check does network I/O, so it runs on its own thread and reaches the UI only through
		// updateHandler, and only when a newer version is found.
		LaunchUpdateCheck updateCheck=new LaunchUpdateCheck();
        new Thread(updateCheck).start();
		findView();
		setControlListener();
		listAdapter = new CameraListAdapter(this,this);
		cameraListView.setAdapter(listAdapter);
		dbUtil = new DatabaseUtil(this);
		// Fills the adapter and the push tags from saved rows.
		getCameraList();
		// Shown when MENU_ID_ADD is chosen and dismissed by getHandler once getUpdate posts a
		// result.
		vserprogressdialog = new ProgressDialog(IpcamClientActivity.this);
	     vserprogressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	     vserprogressdialog.setMessage(getString(R.string.searching_tip));
		
	     
	        Intent intent0 =new Intent();
	        intent0.setClass(this, BridgeService.class);
	        // BIND_AUTO_CREATE creates the service if needed; the binder then arrives in
	        // mConn.onServiceConnected.
	        bindService(intent0, mConn, BIND_AUTO_CREATE);
	        myreceiver=new MyBroadCast();
            IntentFilter intentFilter=new IntentFilter();
            // A "back" broadcast sends the whole task to the background through MyBroadCast
            // instead of finishing this screen.
            intentFilter.addAction("back");
            // RECEIVER_NOT_EXPORTED limits this receiver to broadcasts from inside the app.
            registerReceiver(myreceiver, intentFilter, RECEIVER_NOT_EXPORTED);
	}
	
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return super.onTouchEvent(event);
    }
	
	/**
	 * 更新摄像机信息后重新启动 PPPP 连接。
	 */
	private Handler ppppRestartHandler = new Handler()
	{
		// Takes the did from the message and reads that camera's current name, user and password
		// from the adapter. It writes them back with did as both old and new id, then restarts the
		// native session.
		public void handleMessage(Message msg)
		{
			Bundle bd = msg.getData();
			String did = bd.getString(STR_DID);
			CameraParamsBean cameraParams = listAdapter.getCameraParams(did);
			String user = cameraParams.getUser();
			String pwd = cameraParams.getPwd();
			String name = cameraParams.getName();
			Log.d(TAG,cameraParams.toString());
			// && short-circuits, so the adapter is left unchanged when the database update fails,
			// and the restart runs only when both succeed.
			if (UpdateCamera2db(did, name,did, user, pwd)&&listAdapter.UpdateCamera(did, name, did, user, pwd)) {
				Log.d(TAG, "修改 did:" + did + " user:" + user);
				listAdapter.notifyDataSetChanged();
				// Closes the existing session first so the following StartPPPPExt opens a fresh
				// one with the new password.
				NativeCaller.StopPPPP(did);
				// The first matching prefix of the lowercased did wins. Each prefix selects its
				// own service string; vstd and vstf pass 1 as the last argument and the rest pass
				// 0. A did matching no prefix gets an empty service string. The login is always
				// "admin", and the userid comes from shared preferences with "" as the default.
				if (did.toLowerCase().startsWith(Custom.vsta)) {
    				NativeCaller.StartPPPPExt(did, "admin", pwd, 1, MySharedPreferenceUtil.getString(IpcamClientActivity.this, "userid", ""), Custom.vstaservice, 0);
    	        }else if (did.toLowerCase().startsWith(Custom.elso)) {
    				NativeCaller.StartPPPPExt(did, "admin", pwd, 1, MySharedPreferenceUtil.getString(IpcamClientActivity.this, "userid", ""), Custom.elsoservice, 0);
    	        }else if (did.toLowerCase().startsWith(Custom.vste)) {
    				NativeCaller.StartPPPPExt(did, "admin", pwd, 1, MySharedPreferenceUtil.getString(getApplicationContext(), "userid", ""), Custom.vsteservice, 0);
    	        }else if (did.toLowerCase().startsWith(Custom.vstd)) {
    				NativeCaller.StartPPPPExt(did, "admin", pwd, 1, MySharedPreferenceUtil.getString(IpcamClientActivity.this, "userid", ""), Custom.vstdservice, 1);
    	        }else if (did.toLowerCase().startsWith(Custom.vstf)) {
    				NativeCaller.StartPPPPExt(did, "admin", pwd, 1, MySharedPreferenceUtil.getString(IpcamClientActivity.this, "userid", ""), Custom.vstfservice, 1);
    	        }else if (did.toLowerCase().startsWith(Custom.vstg)){
    				NativeCaller.StartPPPPExt(did, "admin", pwd, 1, MySharedPreferenceUtil.getString(IpcamClientActivity.this, "userid", ""), Custom.vstgservice, 0);
    	       }else {
    				NativeCaller.StartPPPPExt(did, "admin", pwd, 1, MySharedPreferenceUtil.getString(IpcamClientActivity.this, "userid", ""), "", 0);
    	         }     	       
			}
		
		}
	};
	
	/*
	 * 显示摄像机设置菜单。
	 */
	public void showSettingPopWindow(int position)
	{
		// Public wrapper so code holding this activity can open the same settings dialog as a long
		// press.
		showSettingContextMenu(position);
	}
	
	/*
	 * 当一个摄像机状态 更新时，如获得设备最新的状态，则做替换处理。
	 */
	public void setPPPPMsgNotifyData(String did, int type, int param)
	{
		// Packs a native callback into a Message for PPPPMsgHandler. The handler was created with
		// the activity on the main thread, so the adapter is only touched there, whatever thread
		// calls this.
		Log.d(TAG,"type:"+type+" param:"+param);		
		Bundle bd = new Bundle();
		// obtainMessage reuses a pooled Message already targeted at PPPPMsgHandler; type rides in
		// what, and param and did ride in the Bundle.
		Message msg = PPPPMsgHandler.obtainMessage();							
		msg.what =  type;
		bd.putInt(STR_MSG_PARAM, param);
		bd.putString(STR_DID, did);
		msg.setData(bd);				
		PPPPMsgHandler.sendMessage(msg);		
	}
	
	private Handler PPPPMsgHandler = new Handler()
	{
		// Dispatches on msg.what: 0 carries a connection-status change, 1 a camera-type change,
		// and anything else is ignored.
		public void handleMessage(Message msg)
		{
	        Bundle bd = msg.getData();
	        int param =  bd.getInt(STR_MSG_PARAM);
	        int type = msg.what;
	        String did = bd.getString(STR_DID);
	        switch (type) {
			// The status broadcast lets other screens follow the same device; it is sent for every
			// status value, whether or not the adapter entry changed.
			case 0:  // PPPP_MSG_NOTIFY_TYPE_STATUS
				// 接收到状态变更信息，更新对应 did 的设备状态显示
				Intent intent = new Intent("camera_status_change");
				intent.putExtra("cameraid", did);
				intent.putExtra("pppp_status",param);
				//获取设备状态
				if (param==2) {
					CameraParamsBean params = listAdapter.getCameraParams(did);
				    String pwd = params.getPwd();
					
					NativeCaller.TransferMessage(did, "get_status.cgi?loginuse=admin&loginpas="+pwd+"&user=admin&pwd="+pwd, 1);
				}
				sendBroadcast(intent);
				
				// UpdateCameraStatus reports whether the entry changed; only then is the list
				// refreshed and the error check run.
				if (listAdapter.UpdateCameraStatus(did, param)) {
					listAdapter.notifyDataSetChanged();
					/*
			    	 * 错误处理，如果 PPPP 连接状态出错，则 StopPPPP
			    	 */				
					if ((param == 5)||(param == 3)||(param == 6)
							||(param == 7)||(param == 8)) {
						NativeCaller.StopPPPP(did);			
					}
				}
				break;
			case 1:  // 摄像机类型更新
				// Refreshes the list only when the adapter reports that the stored type changed.
				if (listAdapter.UpdateCameraType(did, param)) {
					listAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};
	
	Handler updateHandler=new Handler(){
		// Shown when LaunchUpdateCheck finds a newer version. The positive button downloads
		// downloadurl only if external storage is mounted, otherwise the dialog just closes; the
		// negative button dismisses.
		public void handleMessage(Message msg)
		{	 
			View view= LayoutInflater.from(IpcamClientActivity.this).inflate(R.layout.startupdate, null);
			cb=(CheckBox)view.findViewById(R.id.isupdate);
			cb.setText(IpcamClientActivity.this.getResources().getText(R.string.viewupdates));
			AlertDialog.Builder builder=new AlertDialog.Builder(IpcamClientActivity.this);
			builder.setTitle(IpcamClientActivity.this.getResources().getText(R.string.update_result));
			builder.setView(view);
			builder.setPositiveButton(IpcamClientActivity.this.getResources().getText(R.string.str_update),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							cb.isChecked();
							if(isSDCardValid()){
								Log.i("info", "有sd\ufffd?");
								// downLoad shows progressDialog, so it has to be built here before
								// that call.
								progressDialog = new ProgressDialog(IpcamClientActivity.this);
								progressDialog.setTitle(IpcamClientActivity.this.getResources().getText(R.string.downloading));
								progressDialog.setMessage(IpcamClientActivity.this.getResources().getText(R.string.downwait));
								progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								downLoad(downloadurl);
							}
						}

						
					});
			builder.setNegativeButton(IpcamClientActivity.this.getResources().getText(R.string.str_noupdate), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.i("info", "取消更新");
					dialog.dismiss();
				}
			});
			
			builder.create().show();
			
		}
	
	};
	/*
	 * 当设备列表更新时，做替换处理。
	 */
	private Handler updateListHandler = new Handler()
	{
		// Lets setPPPPSnapshotNotify refresh the list from any thread by posting to the main
		// thread.
		public void handleMessage(Message msg)
		{
			listAdapter.notifyDataSetChanged();
		}
	};
	/**
	 * Current exit-confirmation dialog, replaced on every showSureDialog call and checked by
	 * onKeyDown before it resets timeTag.
	 */
	private  AlertDialog dialog = null;
	private boolean isDismiss = false;
	
	/*
	 * 当某个camera设备状态更新时（如图像），做替换处理。
	 */
	public void setPPPPSnapshotNotify(String did, byte[] bImage, int len)
	{
		// Decodes only the first len bytes. Undecodable data yields null and the method returns
		// without touching the adapter.
		Bitmap bmp = BitmapFactory.decodeByteArray(bImage, 0, len);
		if (bmp == null) {
			Log.d(TAG,"bmp can't be decode...");
			return ;
		}
		
		BitmapDrawable bmpDraw = new BitmapDrawable(bmp);
		// The adapter image is replaced here directly, but the refresh goes through
		// updateListHandler so notifyDataSetChanged runs on the main thread.
		if (this.listAdapter.UpdateCameraImage(did, bmpDraw)) {
			//刷新界面			
			Message msg = new Message();
			updateListHandler.sendMessage(msg);	
		}		
	}
	
	/**
	 * OK finishes the activity and Cancel resets timeTag. While the dialog is up, two back presses
	 * within 3 seconds send the task to the background instead of finishing it.
	 */
	private void showSureDialog(Context context) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    builder.setIcon(R.drawable.app);
	    builder.setMessage(R.string.exit_alert);
	    builder.setPositiveButton(R.string.str_ok,
	      new DialogInterface.OnClickListener() {
	       public void onClick(DialogInterface dialog, int whichButton) {
	    	    IpcamClientActivity.this.finish();
	       }
	   });
	    builder.setNegativeButton(R.string.str_cancel,
	      new DialogInterface.OnClickListener() {
	       public void onClick(DialogInterface dialog, int whichButton) {
	    	   timeTag=0;
	           dialog.dismiss();
	       }
	   });
	    dialog = builder.create();
	    dialog.show();
	    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Uses Date.getSeconds (0–59). A first press at :10 stores timeOne=10; a second at
				// :12 gives 2 <= 3, so the task moves back. A second press at :20 gives 10, so
				// timeTag stays 1 and a fresh dialog is shown. A pair spanning a minute, :58 then
				// :01, gives -57, which also counts as within 3.
				if (keyCode == KeyEvent.KEYCODE_BACK) {// 点击了back键
					Date dt=new Date();
					if (timeTag==0) {
						timeTag=1;
	                    timeOne=dt.getSeconds();
					}else if (timeTag==1) {
					    timeTwo=dt.getSeconds();
					    if ((timeTwo-timeOne)<=3) {
					    	IpcamClientActivity.this.moveTaskToBack(true);
					    	timeTag=0;
					    	IpcamClientActivity.this.dialog.dismiss();
							
						}else {
							timeTag=1;
							showSureDialog(IpcamClientActivity.this);
						}
					}

				}
				// Returning false leaves the key to the dialog's own handling as well.
				return false;
			}
	    });
     }
	
	private void getDismiss()
	{
		AlertDialog dialog = this.dialog;
	}
	
	
	/**
	 * Each database helper opens dbUtil, does one operation and closes it again, so no connection
	 * stays open between calls.
	 */
	private boolean delCameraFromdb(String cameraid){
		dbUtil.open();
		boolean flag = dbUtil.deleteCamera(cameraid);
		dbUtil.close();		
		return flag;
	}
	
	/**
	 * oldDid selects the row; name, did, user and pwd are the new values, so this also handles an
	 * id change.
	 */
	private boolean UpdateCamera2db(String oldDid, String name, String did, String user, String pwd){
		dbUtil.open();
		boolean flag = dbUtil.updateCamera(oldDid, name, did, user, pwd);
		dbUtil.close();
		return  flag;
	}
	
	private void addCamera2db(String name, String did, String user, String pwd){
		dbUtil.open();
		dbUtil.createCamera(name, did, user, pwd);
		dbUtil.close();		
	}
	
	/**
	 * Reads cursor columns 1–4 as name, did, user and password (column 0 is skipped).
	 * setPushSetUID runs once per row, so with three cameras the tags are sent three times, the
	 * last time complete. A null cursor leaves the list empty, but the database is still closed.
	 */
	private void getCameraList(){
		String name=null;
		String did=null;
		String user=null;
		String pwd=null;
		dbUtil.open();
		Cursor cursor = dbUtil.fetchAllCameras();
		if (cursor!=null) {
			while (cursor.moveToNext()) {
				name=cursor.getString(1);
				did=cursor.getString(2);
				user=cursor.getString(3);
				pwd=cursor.getString(4);
				listAdapter.AddCamera(name, did, user, pwd);
				tags.add(did);
				Log.e("JPushInterface", "setPushSetUID 1");
				setPushSetUID();
			}
			listAdapter.notifyDataSetChanged();
			cursor.close();
		}
		dbUtil.close();
	}
	
	/**
	 * Sends the entire current tag set each time rather than a change, so removing an id from tags
	 * and calling this drops it. The push service is initialized right after.
	 */
	private void setPushSetUID() {
		Log.e("info", "初始化推送列表--------"+tags.toString());
		JPushInterface.setTags(getApplicationContext(), tags, null);
		JPushInterface.init(this);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d("tag","IpcamClient onRestart()");
	}

	/**
	 * The null checks make registration happen once even though onStart runs on every return to
	 * the foreground; both receivers are unregistered only in onDestroy.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Log.d("tag","IpcamClient onStart() 1");
		if (this.alarmreceiver==null) {
			Log.i("info","注册广播");
			this.alarmreceiver = new AlarmInfoBroadCastReceiver();		
			IntentFilter filter=new IntentFilter("com.intent.ALARM");
			this.registerReceiver(alarmreceiver, filter, RECEIVER_NOT_EXPORTED);			
		}
		if (this.receiver==null) {
			Log.d("tag","IpcamClient onStart() 2");
			this.receiver = new CameraInfoReceiver();		
			this.registerReceiver(receiver, new IntentFilter("object.ipcam.client.camerainforeceiver"), RECEIVER_NOT_EXPORTED);			
		}
		
	}
	
  @Override
	protected void onDestroy() {
		Log.e("JPushInterface", "IpcamClient onDestroy()");
		JPushInterface.clearAllNotifications(this);
		JPushInterface.isPushStopped(this);
		JPushInterface.stopPush(this);
		bManualExit = true;
		this.unregisterReceiver(alarmreceiver);
		this.unregisterReceiver(receiver);
		this.unregisterReceiver(myreceiver);
		if (mBridgeService != null)
			mBridgeService.unbindSetNull("IpcamClientActivity");
		// Unbinding before stopService matters: a started service that still has bound clients
		// keeps running.
		this.unbindService(mConn);
        NativeCaller.Free();
		super.onDestroy();
		Intent intent0 =new Intent();
        intent0.setClass(this, BridgeService.class);
        stopService(intent0);
	}
	private void setControlListener()
	{
		muScreen.setOnClickListener(this);
		ipcammain.setOnClickListener(this);
		imgAddCamera.setOnClickListener(this);
		imgSearchCamera.setOnClickListener(this);
		
		cameraListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {				
				// Positions at or beyond listItems.size() belong to the footer added in findView,
				// so tapping it opens AddCameraActivity.
				if (position < listAdapter.listItems.size()) {
					String name;
					String cameraid;
					String user;
					String pwd;
					int type;
					Map<String, Object> item = listAdapter.getItemContent(position);
					if (item==null) {
						return;
					}
					int status= ((Integer)item.get("pppp_status")).intValue();
					Log.i("info","status:"+status);
					// Status 5 makes a tap do nothing; status 2 opens live view; every other
					// status tries to start the session again.
					if (status==5) {
					}else if (status==2) {
						name= (String) item.get("camera_name");
						cameraid = (String) item.get("cameraid");
						user = (String) item.get("camera_user");
						pwd = (String) item.get("camera_pwd");
						type = (Integer) item.get("camera_type");
						Intent intent=new Intent(IpcamClientActivity.this,PlayActivity.class);
						
						/*
						 * 远程播放
						 */
						intent.putExtra("camera_type", 1);
						intent.putExtra("stream_type", 3);
						intent.putExtra("camera_name", name);
						intent.putExtra("cameraid", cameraid);
						intent.putExtra("camera_user", user);
						intent.putExtra("camera_pwd", pwd);
						intent.putExtra("camera_type", type);
						Log.d("info", position+"<<<<<<<<<");
						intent.putExtra("position", ""+position);
						startActivityForResult(intent, 2);
					}else {
						String did = (String) item.get("cameraid");
						String User = (String) item.get("camera_user");
						String Pwd = (String) item.get("camera_pwd");
	
						// Same prefix-to-service choice as in ppppRestartHandler, using the row's
						// stored password.
						if (did.toLowerCase().startsWith(Custom.vsta)) {
	        				NativeCaller.StartPPPPExt(did, "admin", Pwd, 1, MySharedPreferenceUtil.getString(IpcamClientActivity.this, "userid", ""), Custom.vstaservice, 0);
	        	        }else if (did.toLowerCase().startsWith(Custom.elso)) {
	        				NativeCaller.StartPPPPExt(did, "admin", Pwd, 1, MySharedPreferenceUtil.getString(IpcamClientActivity.this, "userid", ""), Custom.elsoservice, 0);
	        	        }else if (did.toLowerCase().startsWith(Custom.vste)) {
	        				NativeCaller.StartPPPPExt(did, "admin", Pwd, 1, MySharedPreferenceUtil.getString(getApplicationContext(), "userid", ""), Custom.vsteservice, 0);
	        	        }else if (did.toLowerCase().startsWith(Custom.vstd)) {
	        				NativeCaller.StartPPPPExt(did, "admin", Pwd, 1, MySharedPreferenceUtil.getString(IpcamClientActivity.this, "userid", ""), Custom.vstdservice, 1);
	        	        }else if (did.toLowerCase().startsWith(Custom.vstf)) {
	        				NativeCaller.StartPPPPExt(did, "admin", Pwd, 1, MySharedPreferenceUtil.getString(IpcamClientActivity.this, "userid", ""), Custom.vstfservice, 1);
	        	        }else if (did.toLowerCase().startsWith(Custom.vstg)){
	        				NativeCaller.StartPPPPExt(did, "admin", Pwd, 1, MySharedPreferenceUtil.getString(IpcamClientActivity.this, "userid", ""), Custom.vstgservice, 0);
	        	        }else {
	        				NativeCaller.StartPPPPExt(did, "admin", Pwd, 1, MySharedPreferenceUtil.getString(IpcamClientActivity.this, "userid", ""), "", 0);
	        	        }
						
					}
				}else {
					showAddActivity();
				}
				
			}
		});
		
		// Returning false leaves the long press unconsumed, so the list may also go on to its
		// normal item handling.
		cameraListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				showSettingContextMenu(position);
				return false;
			}

		});
		
	}
	
	
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {  
	super.onActivityResult(requestCode, resultCode, intent);  
	if (requestCode==2) {
		// Result code 2 carries the last frame as "bmp" and the id as "did". The thumbnail is
		// replaced and the frame is also saved when external storage is mounted.
		if (resultCode==2) {
			Bitmap bmp;
			String cameraid;
			bmp = intent.getParcelableExtra("bmp");
			cameraid= intent.getStringExtra("did");
			BitmapDrawable bmpDraw = new BitmapDrawable(bmp);
			if (this.listAdapter.UpdateCameraImage(cameraid, bmpDraw)) {
				//刷新界面
				this.listAdapter.notifyDataSetChanged();	
			}			
			//对截屏进行存储
			if(existSdcard())
			{
				this.saveBmpToSDcard(cameraid, bmp);
			}
		}
	}else if (requestCode==200) {
		//返回从setting界面来
		if (intent.hasExtra("DID")) {
			Log.i("info","Client接收数据刷新list");
			// Defaults to 0 when the extra is missing.
			int backPosition=intent.getIntExtra("backPosition", 0);
			String cameraid = intent.getStringExtra("DID");
			listAdapter.delCamera(cameraid);
			NativeCaller.StopPPPP(cameraid);
			//刷新界面
			listAdapter.notifyDataSetChanged();
			if (tags.contains(cameraid)) {
				Log.i("info", "删除摄像机，移除："+cameraid);
				tags.remove(cameraid);
				Log.e("JPushInterface", "setPushSetUID 3");
				setPushSetUID();
			}
			// Each PresentAdapter static list is trimmed only when non-empty; get(backPosition)
			// then needs backPosition below that list's size.
			if (PresentAdapter.list.size()!=0&&PresentAdapter.list.get(backPosition)!=null) {
				PresentAdapter.list.remove(backPosition);
			}
			if (PresentAdapter.list1.size()!=0&&PresentAdapter.list1.get(backPosition)!=null) {
				
				PresentAdapter.list1.remove(backPosition);
			}
			if (PresentAdapter.list2.size()!=0&&PresentAdapter.list2.get(backPosition)!=null) {
				PresentAdapter.list2.remove(backPosition);
			}
			if (PresentAdapter.list3.size()!=0&&PresentAdapter.list3.get(backPosition)!=null) {
				PresentAdapter.list3.remove(backPosition);
			}
			if (PresentAdapter.list4.size()!=0&&PresentAdapter.list4.get(backPosition)!=null) {
				PresentAdapter.list4.remove(backPosition);
			}
		}
		Log.i("info","接受的数\ufffd?"+intent.getStringExtra("DID"));
	}else if (requestCode==201) {
		//addcamera界面回来
		Log.i("info","addActivity back");
		// A null intent means the add screen closed without returning data.
		if (intent==null) {
		 return ;
		}
		// The id is added to the push tags before AddCamera is checked; a duplicate id changes
		// nothing in the set. The database row and the session start follow only when the adapter
		// accepts the camera.
		if (intent.hasExtra("Flag")) {
			String name = intent.getStringExtra("camera_name");
			String cameraid = intent.getStringExtra("cameraid");
			String user = intent.getStringExtra("camera_user");
			String pwd = intent.getStringExtra("camera_pwd");
			                    tags.add(cameraid);
								Log.e("JPushInterface", "setPushSetUID 4");
								setPushSetUID();
			if (listAdapter.AddCamera(name, cameraid, user, pwd)){
				Log.i("info","add============");
				listAdapter.notifyDataSetChanged();
				addCamera2db(name, cameraid, user, pwd);

				if (cameraid.toLowerCase().startsWith(Custom.vsta)) {
    				NativeCaller.StartPPPPExt(cameraid, "admin", pwd, 1, MySharedPreferenceUtil.getString(this, "userid", ""), Custom.vstaservice, 0);
    	        }else if (cameraid.toLowerCase().startsWith(Custom.elso)) {
    				NativeCaller.StartPPPPExt(cameraid, "admin", pwd, 1, MySharedPreferenceUtil.getString(this, "userid", ""), Custom.elsoservice, 0);
    	        }else if (cameraid.toLowerCase().startsWith(Custom.vste)) {
    				NativeCaller.StartPPPPExt(cameraid, "admin", pwd, 1, MySharedPreferenceUtil.getString(getApplicationContext(), "userid", ""), Custom.vsteservice, 0);
    	        }else if (cameraid.toLowerCase().startsWith(Custom.vstd)) {
    				NativeCaller.StartPPPPExt(cameraid, "admin", pwd, 1, MySharedPreferenceUtil.getString(this, "userid", ""), Custom.vstdservice, 1);
    	        }else if (cameraid.toLowerCase().startsWith(Custom.vstf)) {
    				NativeCaller.StartPPPPExt(cameraid, "admin", pwd, 1, MySharedPreferenceUtil.getString(this, "userid", ""), Custom.vstfservice, 1);
    	        }else if (cameraid.toLowerCase().startsWith(Custom.vstg)){
    				NativeCaller.StartPPPPExt(cameraid, "admin", pwd, 1, MySharedPreferenceUtil.getString(this, "userid", ""), Custom.vstgservice, 0);
    	        }else {
    				NativeCaller.StartPPPPExt(cameraid, "admin", pwd, 1, MySharedPreferenceUtil.getString(this, "userid", ""), "", 0);
    	        }
			}
		}
	}
	}
	
	/**
	 * Writes the frame as JPEG at quality 80 to ipcam/pic/<did>.jpg under external storage,
	 * replacing the previous file each time. The path is stored as the camera's first picture only
	 * if queryFirstpic finds no row yet. Any exception is only printed.
	 */
	private void saveBmpToSDcard(String did, Bitmap bmp)
	{
		File sdcardDir = new File(android.os.Environment.getExternalStorageDirectory(),"ipcam/pic");
    	if(!sdcardDir.exists())
    	{
    		// mkdirs also creates the ipcam parent when it is missing.
    		sdcardDir.mkdirs();
    	}
    	try {
    		File file = new File(sdcardDir, did + ".jpg");
    		FileOutputStream bos = new FileOutputStream(file);;
    		if (bmp.compress(Bitmap.CompressFormat.JPEG, 80, bos)) {
    			bos.flush();
				
				dbUtil.open();
				Cursor c = dbUtil.queryFirstpic(did);
				int count = c.getCount();
				c.close();
				if ( count > 0 )
				{
					//有图片，则不保存。
				}
				else{
					//还没有图片，则保存。
					Log.d("tag", "还没有图片，则保\ufffd?");
					String path = file.getAbsolutePath();
					dbUtil.addFirstpic(did, path);
				}
		
				dbUtil.close();
    			
    			
    		}
    		bos.close();
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    	}
	}
	
	/**
	 * Same mounted-state check as isSDCardValid.
	 */
	private boolean existSdcard()
	{
		String status=Environment.getExternalStorageState();
		if(status.equals(Environment.MEDIA_MOUNTED))
		{
			return true;
	   	}else
	   	{
	   		return false;
	   	}
	}
	
	private void noPicInCameraInfo()
	{
		String str = getResources().getText(R.string.localpic_no).toString();
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}
	
	private void noVideoInfo()
	{
		String str = getResources().getText(R.string.no_video).toString();
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}
	
	
	/**
	 * Builds MainSettingDialog from the screen size and the row's pppp_status. The count passed
	 * back to onItemClick tells which menu layout it built: with 4 entries, index 2 is remote
	 * playback and 3 the alarm log; otherwise index 2 is the alarm log.
	 */
	private void showSettingContextMenu(final int position) {//点击菜单
		Log.i("info", "showSettingContextMenu+==="+position);
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();// 获取屏幕分辨率宽度
		int height = display.getHeight();
		Log.d("tag","long position"+position);
		final Map<String, Object> mapItem = listAdapter.getItemCamera(position);
		final int status = (Integer)mapItem.get("pppp_status");
		dialog3 = new MainSettingDialog(this,  width,
				height, status);
		// Taps on the dialog's root view go to this activity's onClick, whose R.id.root case
		// dismisses dialog3.
		dialog3.mRoot.setOnClickListener(this);
		dialog3.setOnClickListener(new MainSettingDialog.OnListener() {   //根据点击进行相应的跳转
			
			public void onItemClick(int i, int count) {
				
				
				Log.e("debug",
						"IpcamClient Menu onclick itemposition=" + i
								+ ", count=" + count);

				if (count==4) {
					switch (i) {
					case 0:
						String cameraid = (String) mapItem
								.get("cameraid");
						String name = (String) mapItem
								.get("camera_name");
						String user = (String) mapItem
								.get("camera_user");
						String pwd = (String) mapItem
								.get("camera_pwd");
						String strStatus = mapItem.get("pppp_status") + "";

						Intent intent=new Intent(IpcamClientActivity.this,SettingActivity.class);
						intent.putExtra("cameraid", cameraid);
						intent.putExtra("camera_name", name);
						intent.putExtra("camera_user", user);
						intent.putExtra("camera_pwd", pwd);
						intent.putExtra("status", strStatus);
						intent.putExtra("selectPosition", position);
						// Request code 200 makes a deletion in SettingActivity come back through
						// onActivityResult; selectPosition lets it report backPosition.
						startActivityForResult(intent, 200);///SettingActivity
						break;
					case 1:

						// 跳转本地图片
						  Intent intent1 = new Intent(IpcamClientActivity.this,LocalPicOrVedioList.class);
				    	  String name1 = (String)mapItem.get("camera_name");
				    	  String cameraid1 = (String)mapItem.get("cameraid");
				    	 // Each check opens dbUtil and leaves it open, and || skips the video
				    	 // query when pictures exist, so the single close below covers either
				    	 // path.
				    	 if(checkHavePicInDb(cameraid1) ||checkHaveVideoInDb(cameraid1))
				    	 {
				    		 intent1.putExtra("camera_name", name1);
				    		 intent1.putExtra("cameraid", cameraid1);
				 			 startActivity(intent1);
				    	 }
				    	 else
				    	 {
				    		 noPicInCameraInfo();
				    	 }   	
				     dbUtil.close();
						break;
					case 2:
						// 远程录像回放
						if (status==2) {
							String name2 = (String)mapItem.get("camera_name");
			    	    	 String cameraid2 = (String)mapItem.get("cameraid");
			    	    	 String user2 = (String)mapItem.get("camera_user");
			    	    	 String pwd2 = (String)mapItem.get("camera_pwd");
			    	    	 Intent intent2 = new Intent(IpcamClientActivity.this,PlayBackTFActivity.class);
			    			 intent2.putExtra("camera_name", name2);
			    			 intent2.putExtra("cameraid", cameraid2);
			    			 intent2.putExtra("camera_pwd", pwd2);
			    			 intent2.putExtra("camera_user", user2);
			    			 Log.i("info", "camera_user:"+user2);
			    			 startActivity(intent2);
						}else {
							Log.i("info","不在\ufffd?");
							Toast.makeText(IpcamClientActivity.this, IpcamClientActivity.this.getResources().getString(R.string.remote_video_offline), Toast.LENGTH_SHORT).show();
						}
						break;
					case 3:
						String name3 = (String) mapItem.get("camera_name");
				    	 String cameraid3 = (String) mapItem.get("cameraid");
				    	 String user3 = (String) mapItem.get("camera_user");
				    	 String pwd3 = (String) mapItem.get("camera_pwd");
				    	 
				    	 
				    	 int p2pMode=(Integer)mapItem.get("camera_type");
				    	 String pos=position+"";
						 Intent intent3=new Intent(IpcamClientActivity.this,AlarmLogActivity.class);
		
						 // Unlike the other alarm-log entry, this one also passes type, stream
						 // type 3 and the row position as a string.
						 intent3.putExtra("camera_type", p2pMode);
						 intent3.putExtra("cameraid", cameraid3);
						 intent3.putExtra("camera_name", name3);
							intent3.putExtra("stream_type", 3);
						 intent3.putExtra("position", pos);
						 
						 
		    			 startActivity(intent3);
		    			 
		    			 Log.i("info", "statue:"+status+"goAlaymLogActivity:"+ "---name:"+name3+"did:"+cameraid3+"p2pMode:"+p2pMode+"pos:"+pos+"!!!3");
						break;

					default:
						break;
					}
				}else {
					switch (i) {
					case 0:
						String cameraid = (String) mapItem
								.get("cameraid");
						String name = (String) mapItem
								.get("camera_name");
						String user = (String) mapItem
								.get("camera_user");
						String pwd = (String) mapItem
								.get("camera_pwd");
						String strStatus = mapItem.get("pppp_status") + "";

						Intent intent=new Intent(IpcamClientActivity.this,SettingActivity.class);
						intent.putExtra("cameraid", cameraid);
						intent.putExtra("camera_name", name);
						intent.putExtra("camera_user", user);
						intent.putExtra("camera_pwd", pwd);
						intent.putExtra("status", strStatus);
						intent.putExtra("selectPosition", position);
						Log.i("info", "离线status:"+strStatus);
						startActivityForResult(intent, 200);
						break;
					case 1:
						
						
						// 跳转本地图片
						  Intent intent1 = new Intent(IpcamClientActivity.this,LocalPicOrVedioList.class);
				    	  String cameraid1 = (String)mapItem.get("cameraid");
				    	  String name1 = (String)mapItem.get("camera_name");
				    	 if(checkHavePicInDb(cameraid1)||checkHaveVideoInDb(cameraid1))
				    	 {
				    		 intent1.putExtra("camera_name", name1);
				    		 intent1.putExtra("cameraid", cameraid1);
				 			 startActivity(intent1);
				    	 }
				    	 else
				    	 {
				    		 noPicInCameraInfo();
				    	 }   	
				     dbUtil.close();
						break;
					case 2:
						

						// 按事件查询录像
						  String name2 = (String)mapItem.get("camera_name");
		    	    	 String cameraid2 = (String)mapItem.get("cameraid");
		    	    	 String user2 = (String)mapItem.get("camera_user");
		    	    	 String pwd2 = (String)mapItem.get("camera_pwd");
		    			 // This alarm-log entry passes only the id and name.
		    			 Intent intent2=new Intent(IpcamClientActivity.this,AlarmLogActivity.class);
		    			 intent2.putExtra("cameraid", cameraid2);
		    			 intent2.putExtra("camera_name", name2);
		    			 startActivity(intent2);
						
		    			 Log.i("info", "statue:"+status+"000goAlaymLogActivity:"+ "---name:"+name2+"did:"+cameraid2+"user:"+user2);
						break;

					default:
						break;
					}
				}
			}
		});
		dialog3.show();
	}
	
	
	/**
	 * Opens dbUtil without closing it, so the caller must call dbUtil.close(). Returns true when
	 * at least one video row exists for the id.
	 */
	private boolean checkHaveVideoInDb(String cameraid) {
		boolean existVideo = true;
		dbUtil.open();
		Cursor c = dbUtil.queryAllVideo(cameraid);
		int count = c.getCount();
		c.close();
		if ( count > 0 )
		{
			existVideo = true;
		}
		else
		{
			existVideo = false;
		}
		return existVideo;
	}

	/**
	 * Same contract as checkHaveVideoInDb, but over picture rows.
	 */
	private boolean checkHavePicInDb(String cameraid)
	{
		boolean existPic = true;
		dbUtil.open();
		Cursor c = dbUtil.queryAllPicture(cameraid);
		int count = c.getCount();
		c.close();
		if ( count > 0 )
		{
			existPic = true;
		}
		else
		{
			existPic = false;
		}
		return existPic;
	}
	
	/**
	 * Like the row tap, but the caller chooses the type and stream, and neither a position nor a
	 * result code is passed.
	 */
	protected void startPlayActivity(int camera_type,
			int stream_type, Map<String, Object> item) {
		
		String name = (String)item.get("camera_name");
    	String cameraid = (String)item.get("cameraid");
    	String user = (String)item.get("camera_user");
    	String pwd = (String)item.get("camera_pwd");
    	Intent intent=new Intent(this,PlayActivity.class);
    	
    	/*
    	 * 远程播放
    	 */
    	intent.putExtra("camera_type", camera_type);
    	intent.putExtra("stream_type", stream_type);
		intent.putExtra("camera_name", name);
		intent.putExtra("cameraid", cameraid);
		intent.putExtra("camera_user", user);
		intent.putExtra("camera_pwd", pwd);
		startActivity(intent);

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {//主菜单加载
		MenuItem miAbout = menu.add(Menu.NONE, MENU_ID_ABOUT, Menu.NONE, R.string.str_about);
		miAbout.setIcon(R.drawable.info);
		MenuItem miExit = menu.add(Menu.NONE, MENU_ID_EXIT, Menu.NONE, R.string.exit);
		miExit.setIcon(R.drawable.content_remove);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * True only when external storage is in the MEDIA_MOUNTED state.
	 */
	private boolean isSDCardValid() {//判断有无SDcard
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Precondition: progressDialog must already be built. A worker thread streams the response
	 * into update.apk at the external storage root through a 1 MiB buffer and reports progress
	 * through downhandler. The transfer starts whenever the stream is non-null, even when the
	 * length is unknown, and calls down() at the end.
	 */
	private void downLoad(final String url) {//下载程序
		progressDialog.show();
		new Thread() {
			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {

					response = client.execute(get);// 得到repons
					HttpEntity entity = response.getEntity();

					long length = entity.getContentLength();// 这个是文件大小
					// getContentLength is -1 when the server sends no length; percent then stays 0
					// throughout.
					fileLength = (int) entity.getContentLength();
					InputStream is = entity.getContent();// 从输入流中获取数据

					if (fileLength > 0 || is != null) {
						File file = new File(Environment
								.getExternalStorageDirectory().getPath(),
								UPDATE_SAVENAME);
						FileOutputStream fileOutputStream = new FileOutputStream(
								file);
						byte[] buffer = new byte[1024 * 1024];
						int length1 = 0;
						downloadPercent = 0;
						send(0);// 第一次发送
						int i = 0;
						while ((length1 = is.read(buffer)) != -1) {

							fileOutputStream.write(buffer, 0, length1);
							i = i + length1;
							// i*100L avoids int overflow above about 21 MB. For example, with
							// fileLength 5,000,000 and i 2,097,152 bytes read, the result is
							// 209,715,200/5,000,000, that is 41.
							downloadPercent = fileLength > 0 ? (int) ((i * 100L) / fileLength) : 0;

							send(1);
							if (length < 0) {

							} else if (length == 0) {

							} else {

							}
						}

						fileOutputStream.flush();
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
						down();
					} else {//异常处理
						send(3);
					}

				} catch (ClientProtocolException e) {// 异常
					e.printStackTrace();
				} catch (IOException e) {

					e.printStackTrace();
				}

			}
		}.start();// 线程开始

	}

	/**
	 * Runs on the main thread through downhandler: closes the progress dialog, shows a toast and
	 * starts the install check.
	 */
	void down() {
		downhandler.post(new Runnable() {
			@Override
			public void run() {
				progressDialog.cancel();
				Toast.makeText(
						IpcamClientActivity.this,
						IpcamClientActivity.this.getResources().getText(
								R.string.downloadinstall), Toast.LENGTH_LONG).show();
				update();
			}
		});

	}

	/**
	 * The downloaded file is handed to the package installer only if hasSameSignatureAsApp accepts
	 * it; otherwise it logs and returns.
	 */
	void update() {
		Log.i("info", "\ufffd?\ufffd\ufffd安装!");
		File file = new File(Environment.getExternalStorageDirectory()
				.getPath(), UPDATE_SAVENAME);
		if (!hasSameSignatureAsApp(this, file)) {
			Log.d("info","下载失败");
			return;
		}
		                            
	      Intent intent=new Intent(Intent.ACTION_VIEW);  
          intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");  
          startActivity(intent);         
	}

	/**
	 * Reads the archive's signing certificates and returns false when they can't be read or are
	 * empty. Arrays.equals requires the same count and each pair equal in order, and Signature
	 * equality compares the certificate bytes. A missing own package also gives false.
	 */
	static boolean hasSameSignatureAsApp(Context context, File apk) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			Signature[] own = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			return own != null && Arrays.equals(own, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	private ProgressDialog vserprogressdialog = null;

	/**
	 * Codes used by downLoad: 0 before the first read, 1 after each chunk, 3 when there is no
	 * stream.
	 */
	private void send(int i) // 发消息
	{
		Message message = new Message();
		message.what = i;
		downhandler.sendMessage(message);

	}

	Handler downhandler = new Handler() {

		public void handleMessage(Message msg) {

			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					// The maximum is in whole MiB; a 5,000,000-byte file gives 5,000,000/1024/1024
					// = 4.
					progressDialog.setMax(fileLength / 1024 / 1024);
					break;

				case 1:
					// Rewrites the message with the latest percent and shows the dialog again
					// after each chunk.
					progressDialog.setMessage(""
							+ IpcamClientActivity.this.getResources().getText(R.string.alreadydown)+downloadPercent+ "%");
					progressDialog.show();
					break;
				case 2:
					progressDialog.dismiss();
					Log.d("info","下载完成");
					break;
				case 3:
					Log.d("info","下载失败");
					break;
				default:
					break;
				}
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Result of the menu-driven getUpdate: 0 means no newer version, 1 offers the download. Both
	 * first dismiss the searching spinner.
	 */
	private Handler getHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				vserprogressdialog.dismiss();
				AlertDialog.Builder builder0 = new AlertDialog.Builder(
						IpcamClientActivity.this);
				builder0.setTitle(IpcamClientActivity.this.getResources().getText(
						R.string.update_result));
				builder0.setMessage(IpcamClientActivity.this.getResources().getText(
						R.string.updateversion));
				builder0.setPositiveButton(IpcamClientActivity.this.getResources().getText(
						R.string.str_ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}

						}).create().show();
				break;
			case 1:
				vserprogressdialog.dismiss();
			AlertDialog.Builder builder1 = new AlertDialog.Builder(
							IpcamClientActivity.this);
					builder1.setTitle(IpcamClientActivity.this.getResources().getText(
							R.string.update_result));
					// The message combines the installed versionName and the fetched ver.
					builder1.setMessage(IpcamClientActivity.this.getResources().getText(
							R.string.updates)
							+ getVersionName()
							+ ","
							+ getText(R.string.updatess) + ver);
					builder1.setPositiveButton(
							IpcamClientActivity.this.getResources().getText(
									R.string.str_update),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (isSDCardValid()) {
										try {
											progressDialog = new ProgressDialog(
													IpcamClientActivity.this);
											progressDialog
													.setTitle(IpcamClientActivity.this
															.getResources()
															.getText(
																	R.string.downloading));
											progressDialog
													.setMessage(IpcamClientActivity.this
															.getResources().getText(R.string.downwait));
											progressDialog
													.setProgressStyle(ProgressDialog.STYLE_SPINNER);
											downLoad(downloadurl);
										} catch (Exception e) {
											e.printStackTrace();
										}

									}
								}
							});
					builder1.setNegativeButton(IpcamClientActivity.this.getResources().getText(
							R.string.str_noupdate), null);
					builder1.create().show();
					break;
			default:
				break;
				}
		}

	};

	/**
	 * Returns the installed versionName, or null if the package lookup fails.
	 */
	private String getVersionName() {
		PackageManager pm = getPackageManager();
		PackageInfo packageInfo;
		String ver = null;
		try {
			packageInfo = pm.getPackageInfo(getPackageName(), 0);

			ver = packageInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
		return ver;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {//主菜单消息响应

		switch (item.getItemId()) {
			case MENU_ID_ADD:
				vserprogressdialog.show();
				getUpdate();
				return true;
			case MENU_ID_SEARCH:
				showSearchActivity();
				return true;
			case MENU_ID_ABOUT:
				showAbout();
				return true;
			// break rather than return, so super.onMenuItemSelected also runs after finish().
			case MENU_ID_EXIT:
				finish();
				break;
		}
		
		return super.onMenuItemSelected(featureId, item);

	}
	

	private void showSearchActivity() {//搜索
		Intent intent=new Intent(this,SearchActivity.class);
		startActivity(intent);
	}
	
	private void showAbout() {
		Intent intent=new Intent(this,AboutActivity.class);
		startActivity(intent);
	}
	
	private void showAddActivity() {

		Log.d(TAG,"showAddActivity() 1");
		// Request code 201 makes the new camera come back through onActivityResult.
		startActivityForResult(new Intent(this,AddCameraActivity.class),201);
		Log.d(TAG,"showAddActivity() 2");
	}
	
	/**
	 * Fetches the descriptor on a worker thread with a 6 s connect timeout and posts 1 to
	 * getHandler when ver is newer, or 0 otherwise. A non-200 response or an exception posts
	 * nothing, and vserprogressdialog stays up.
	 */
	private void getUpdate() {//获取更新消息，发请求
		new Thread() {
			public void run() {
				try {
					Log.i("info", "getUpdate()");
					
			
					URL url = new URL(uriUpdate);
					HttpURLConnection con = (HttpURLConnection) url.openConnection();
					con.setRequestMethod("GET");
					con.setConnectTimeout(6000);
					int code = con.getResponseCode();
					if (code == 200) {

						InputStream is = con.getInputStream();
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						DocumentBuilder builder;
						try {
							builder = factory.newDocumentBuilder();
							Document document = builder.parse(is);
							// Takes the first element with this tag and reads the text of its
							// first ver and downloadurl children.
							Element root = (Element) document.getElementsByTagName("PnPCam").item(0);
							ver = root.getElementsByTagName("ver").item(0).getFirstChild().getNodeValue();
							downloadurl = root.getElementsByTagName("downloadurl").item(0).getFirstChild().getNodeValue();
							// Compares the fetched ver with the installed version through
							// AboutActivity.isNewerVersion.
							if (AboutActivity.isNewerVersion(ver, getVersionName())) {
								Message msg = new Message();
								msg.what = 1;
								getHandler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = 0;
								
								getHandler.sendMessage(msg);
							}

						} catch (SAXException e) {
							e.printStackTrace();
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						}
					}
				} catch (MalformedURLException e) {

					e.printStackTrace();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}

		}.start();
	}
	
	
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		final int position = menuInfo.position;
		Map<String, Object> item1 = listAdapter.getItemContent(position);

		if (item1==null) {
			return false;
		}
		int status= ((Integer)item1.get("pppp_status")).intValue();
		
		switch (item.getItemId()) {
		// Started without a result code, so a deletion made from here never reaches the
		// request-200 cleanup.
		case CONTEXTMENU_SETTING_CAMERA:
			String cameraid2 = (String) item1.get("cameraid");
			String name = (String) item1.get("camera_name");
			String user = (String) item1.get("camera_user");
			String pwd = (String) item1.get("camera_pwd");
			String statue= item1.get("pppp_status")+"";
			Intent intent2=new Intent(IpcamClientActivity.this,SettingActivity.class);
			intent2.putExtra("cameraid", cameraid2);
			intent2.putExtra("camera_name", name);
			intent2.putExtra("camera_user", user);
			intent2.putExtra("camera_pwd", pwd);
			intent2.putExtra("status", statue);
			startActivity(intent2);
			return true;
		case CONTEXTMENU_LOCALPICTURE_CAMERA:// 跳转本地图片
			  Intent intent4 = new Intent(this,LocalPicOrVedioList.class);
			  String cameraid4 = (String)item1.get("cameraid");
			  String name4 = (String)item1.get("camera_name");
    		  intent4.putExtra("cameraid", cameraid4);
    		  intent4.putExtra("camera_name", name4);
    		  startActivity(intent4);
			return true;
		// Opens the same screen as the local-picture entry, adding user and password.
		case CONTEXTMENU_LOCALVIDEO_CAMERA:// 跳转本地小视频
			String name5 = (String)item1.get("camera_name");
	    	 String cameraid5 = (String)item1.get("cameraid");
	    	 String user5 = (String)item1.get("camera_user");
	    	 String pwd5 = (String)item1.get("camera_pwd");
	    	 Intent intent5 = new Intent(this,LocalPicOrVedioList.class);
	    	 intent5.putExtra("camera_name", name5);
	    	 intent5.putExtra("cameraid", cameraid5);
	    	 intent5.putExtra("camera_user", user5);
	    	 intent5.putExtra("camera_pwd", pwd5);
	    	 startActivity(intent5);
			return true;
		case CONTEXTMENU_REMOTEVIDEO_CAMERA:// 远程录像回放
				if (status==2) {
					 String name6 = (String)item1.get("camera_name");
		    	    	 String cameraid6 = (String)item1.get("cameraid");
		    	    	 String user6 = (String)item1.get("camera_user");
		    	    	 String pwd6 = (String)item1.get("camera_pwd");
		    	    	 Intent intent6 = new Intent(IpcamClientActivity.this,PlayBackTFActivity.class);
		    			 intent6.putExtra("camera_name", name6);
		    			 intent6.putExtra("cameraid", cameraid6);
		    			 intent6.putExtra("camera_pwd", pwd6);
		    			 intent6.putExtra("camera_user", user6);
		    			 startActivity(intent6);
				}else {
					Toast.makeText(IpcamClientActivity.this, IpcamClientActivity.this.getResources().getString(R.string.remote_video_offline), Toast.LENGTH_SHORT).show();
				}
				
				
			return true;
		case CONTEXTMENU_LOCALEVENT_CAMERA:// 跳转到告警事件列表
				Intent intent = new Intent(this,AlarmLogActivity.class);
				
	    		// The cast works only if getListItems returns a Serializable list, such as an
	    		// ArrayList.
	    		intent.putExtra("listcamera",(Serializable)listAdapter.getListItems());

				startActivity(intent);
				
			return true;
		default:
			break;
		}
		
		
		
		return super.onContextItemSelected(item);
	}
	/**
	 * Looks up the views, attaches the "add" footer, which must precede setAdapter in onCreate,
	 * and tiles top_bg in both directions as the top bar background.
	 */
	private void findView()
	{
		ipcammain = (LinearLayout)findViewById(R.id.ipcammain);
		imgAddCamera = (ImageView)findViewById(R.id.imgAddDevice);
		imgSearchCamera = (ImageView)findViewById(R.id.imgSearchDevice);	
		cameraListView = (ListView)findViewById(R.id.listviewCamera);
		muScreen = (ImageButton) findViewById(R.id.ptz_vert_muscreen);
		addview = getLayoutInflater().inflate(R.layout.addvidicon_listitem, null);
		cameraListView.addFooterView(addview);
		RelativeLayout layout=(RelativeLayout)findViewById(R.id.top_relativeLayout);
		Bitmap fromResource = BitmapFactory.decodeResource(getResources(),R.drawable.top_bg);

		BitmapDrawable bitmapDrawable = new BitmapDrawable(fromResource);
		bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		bitmapDrawable.setDither(true);
		layout.setBackgroundDrawable(bitmapDrawable);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		Log.d("tag","onKeyDown 1");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.dialog!=null) {
			timeTag=0;}
			showSureDialog(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgAddDevice:
			Log.d(TAG,"imgAddCamera 1");
			showAddActivity();
			break;
		case R.id.imgSearchDevice:
			showSearchActivity();
			break;
		// Collects the cameras in listItems that also appear in statuslist, in listItems order,
		// and opens PlayActivity_four; with none it shows an alert.
		case R.id.ptz_vert_muscreen://点击4画面的按钮
			Log.i("info", "进入4画面按钮");
			Log.i("info", "在线相机数量:"+listAdapter.statuslist.size());
			Log.i("info", "listItems.size():"+listAdapter.listItems.size());
			//清空各个list集合
			ArrayList<String> didlist=new ArrayList<String>();
			ArrayList<String> namelist=new ArrayList<String>();
			ArrayList<Integer> position=new ArrayList<Integer>();
			ArrayList<Integer> stypelist=new ArrayList<Integer>();
				//清空各个数组
				didlist.clear();
				namelist.clear();	
				position.clear();
				stypelist.clear();
				
			// The stored position is the index into statuslist, not into listItems. For example,
			// listItems [A,B,C] and statuslist [C,A] give didlist [A,C] and positionlist [1,0].
			for (int i = 0; i < listAdapter.listItems.size(); i++) {
				for (int j = 0; j < listAdapter.statuslist.size(); j++) {
					if (listAdapter.listItems.get(i).get("cameraid").equals(listAdapter.statuslist.get(j).get("cameraid"))) {
						didlist.add(listAdapter.statuslist.get(j).get("cameraid")+"");
						namelist.add(listAdapter.statuslist.get(j).get("camera_name")+"");
						stypelist.add((Integer) listAdapter.statuslist.get(j).get("camera_type"));
						position.add(j);
					}
				}
			}
			
			Log.i("info", "didList:"+"---"+didlist);
			if (didlist.size()!=0) {
				Intent intent=new Intent(IpcamClientActivity.this,PlayActivity_four.class);

				intent.putStringArrayListExtra("didlist", didlist);
				intent.putStringArrayListExtra("namelist", namelist);
				intent.putIntegerArrayListExtra("positionlist", position);
				intent.putIntegerArrayListExtra("stypelist", stypelist);
				startActivity(intent);
			}else {
				new AlertDialog.Builder(IpcamClientActivity.this)
				.setMessage(R.string.alert_no)
				.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
			}
			break;
		case R.id.root:
				if (dialog3.isShowing()) {
					dialog3.dismiss();
				}

			break;
		default:
			break;
		}

	}
	class updateSysver implements Runnable{

		@Override
		public void run() {
			
		}
		
	}
	 /**
	  * Logs the id only; sysver is not stored.
	  */
	 public void setCameraSysver(String did, String sysver) {
		 Log.i("info", "-----------did:"+did);
	 }
	 /**
	  * Only type 0x6001 is handled. splitValue returns "-1" rather than null when sys_ver is
	  * absent, and getIsH264 then stores type 65 for that camera.
	  */
	 public void CallBackGetStatus(String cameraid, String param, int type) {
	    	if (type == 0x6001) {
	    		String s = splitValue(param, "sys_ver=");
	    		if (s!=null) {
	    			getIsH264(cameraid,s);
				}
		    }
	    }
	 private void getIsH264(String DID,String sys_ver) {
			
			String[] split = sys_ver.split("\\.");//回调 摄像机 版本号
			int cameraType=65;
			if (split.length==4) {
				int parseInt = Integer.parseInt(split[1]);
				if (parseInt >=1&parseInt<=9) {
					int parseInt3 = Integer.parseInt(split[2]);
					if (parseInt3>=0&parseInt3<=40) {
					    cameraType=0;
					}else if (parseInt3==128) {
						cameraType=0;
					}else if (parseInt3==64||parseInt3==192) {
						cameraType=64;
					}else {
						cameraType=0;
					}
				} else if(parseInt ==100){
		        	cameraType=64;
		        }
			}
			LogTools.logW("...camrat type:"+cameraType+"");
			MySharedPreferenceUtil.savePackName(IpcamClientActivity.this, DID+"_cameratype",cameraType+"");
		}
	 
	 private String splitValue(String fullStr, String key) {
	    	String[] split = fullStr.split(";");
	    	for (int i = 0; i < split.length; i++) {
	    		String param = split[i].trim();
				if (param.startsWith("var ")) {
					param = param.substring(4, param.length());
				}
	    		if (param.startsWith(key)) {
					String result = param.substring(param.indexOf("=")+1);
					return result;
				}
			}
			return "-1";
	    }
	 
	/**
	 * Launch-time check started from onCreate: 3 s connect timeout and its own root element. It
	 * posts an empty message to updateHandler only for a newer version and stays silent otherwise.
	 */
	class LaunchUpdateCheck implements Runnable{
		public void run() {
			try {
				
				Log.i("info", "run()");
				
				URL url = new URL(uriUpdate);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setRequestMethod("GET");
				con.setConnectTimeout(3000);
				int code = con.getResponseCode();
				if (code == 200) {
					Log.i("info", "网络正常，开始检查版\ufffd?");
					InputStream is = con.getInputStream();
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document document = builder.parse(is);
					Element root = (Element) document.getElementsByTagName("VSTARCAM").item(0);
					ver = root.getElementsByTagName("ver").item(0).getFirstChild().getNodeValue();
					downloadurl = root.getElementsByTagName("downloadurl").item(0).getFirstChild().getNodeValue();
					if (AboutActivity.isNewerVersion(ver, getVersionName())) {
						Log.i("info", "有新版本\ufffd?\ufffd\ufffd更新");
						Message msg = new Message();
						updateHandler.sendMessage(msg);
					} else {
						Log.i("info", "?");
					}
				}
				Log.i("info", "catch---start0");
			}
			catch (MalformedURLException e) {

				e.printStackTrace();
				Log.i("info", "catch---start");
			} catch (ParserConfigurationException e) {
				Log.i("info", "catch---start1");
				e.printStackTrace();
			} catch (SAXException e) {
				Log.i("info", "catch---start2");
				e.printStackTrace();
			}catch (IOException e) {
				Log.i("info", "网络异常，\ufffd?出检测更新！");
				
				new Exception("2131427604..............");
			}

		}
	

	}
	
	/**
	 * Written by the download thread and read by downhandler on the main thread.
	 */
	private int downloadPercent = 0 ;
	private int fileLength = 0;
	/**
	 * Back-press state for the exit dialog: timeTag 0 means no press recorded and 1 means timeOne
	 * holds the first press's seconds.
	 */
	private int timeTag = 0;
	private int timeOne = 0 ;
	private int timeTwo = 0 ;
    private boolean ismuScreen = false ;
    
    /**
     * Applies camera changes broadcast from other screens, keyed by camera_option. A missing
     * option (0xffff) or a null cameraid is ignored; 2 edits, 3 changes the user, and any other
     * value adds.
     */
    class CameraInfoReceiver extends BroadcastReceiver{
    	@Override
    	public void onReceive(Context context, Intent intent) {
    			int option = intent.getIntExtra("camera_option", 0xffff);
    			if (option == 0xffff) {
    				return ;
    			}
    			Log.i("info","option:"+option);
    			String name = intent.getStringExtra("camera_name");
    			String did = intent.getStringExtra("cameraid");
    			String user = intent.getStringExtra("camera_user");
    			String pwd = intent.getStringExtra("camera_pwd");
    			
    			if (did == null)
    				return ;
    			if (option == 2) {
    				//修改camera信息
    				Log.d("info","EDIT_CAMERA");
    				String oldDid = intent.getStringExtra("camera_old_id");
    				// The database and the adapter must both accept the change before the session
    				// is restarted.
    				if (UpdateCamera2db(oldDid, name, did, user, pwd)&&listAdapter.UpdateCamera(oldDid, name, did, user, pwd)) {
    					Log.d("info", "修改 did:" + did + " user:" + user);
    					listAdapter.notifyDataSetChanged();
    					/*
    					 * 重新调用StartPPPP启动。
    					 */
    					NativeCaller.StopPPPP(oldDid);
    					if (did.toLowerCase().startsWith(Custom.vsta)) {
            				NativeCaller.StartPPPPExt(did, "admin", pwd, 1, MySharedPreferenceUtil.getString(IpcamClientActivity.this, "userid", ""), Custom.vstaservice, 0);
            	        }else if (did.toLowerCase().startsWith(Custom.elso)) {
            				NativeCaller.StartPPPPExt(did, "admin", pwd, 1, MySharedPreferenceUtil.getString(IpcamClientActivity.this, "userid", ""), Custom.elsoservice, 0);
            	        }else if (did.toLowerCase().startsWith(Custom.vste)) {
            				NativeCaller.StartPPPPExt(did, "admin", pwd, 1, MySharedPreferenceUtil.getString(getApplicationContext(), "userid", ""), Custom.vsteservice, 0);
            	        }else if (did.toLowerCase().startsWith(Custom.vstd)) {
            				NativeCaller.StartPPPPExt(did, "admin", pwd, 1, MySharedPreferenceUtil.getString(IpcamClientActivity.this, "userid", ""), Custom.vstdservice, 1);
            	        }else if (did.toLowerCase().startsWith(Custom.vstf)) {
            				NativeCaller.StartPPPPExt(did, "admin", pwd, 1, MySharedPreferenceUtil.getString(IpcamClientActivity.this, "userid", ""), Custom.vstfservice, 1);
            	        }else if (did.toLowerCase().startsWith(Custom.vstg)){
            				NativeCaller.StartPPPPExt(did, "admin", pwd, 1, MySharedPreferenceUtil.getString(IpcamClientActivity.this, "userid", ""), Custom.vstgservice, 0);
            	        }else {
            				NativeCaller.StartPPPPExt(did, "admin", pwd, 1, MySharedPreferenceUtil.getString(IpcamClientActivity.this, "userid", ""), "", 0);
            	        }
    					
    				}
    			}
    			else if (option == 3) {
    				//更换摄像机用户名
    				Log.d("info","CHANGE_CAMERA_USER");
    				String oldDid = intent.getStringExtra("camera_old_id");
    				if (UpdateCamera2db(oldDid, name, did, user, pwd)&&listAdapter.UpdateCamera(oldDid, name, did, user, pwd)) {
    					Log.d("IpcamClientActivity", "did:" + did + " user:" + user);
    					listAdapter.notifyDataSetChanged();
    					/*
    					 * 重新调用StartPPPP启动。
    					 */
    					NativeCaller.StopPPPP(did);
    					 // This chain tests vstf before vstd; the outcome differs from the other
    					 // chains only for a did that matches both prefixes.
    					 if (did.toLowerCase().startsWith(Custom.vsta)) {
             				NativeCaller.StartPPPPExt(did, "admin", pwd, 1, MySharedPreferenceUtil.getString(IpcamClientActivity.this, "userid", ""), Custom.vstaservice, 0);
             	        }else if (did.toLowerCase().startsWith(Custom.elso)) {
             				NativeCaller.StartPPPPExt(did, "admin", pwd, 1, MySharedPreferenceUtil.getString(IpcamClientActivity.this, "userid", ""), Custom.elsoservice, 0);
             	        }else if (did.toLowerCase().startsWith(Custom.vste)) {
             				NativeCaller.StartPPPPExt(did, "admin", pwd, 1, MySharedPreferenceUtil.getString(getApplicationContext(), "userid", ""), Custom.vsteservice, 0);
             	        }else if (did.toLowerCase().startsWith(Custom.vstf)) {
             				NativeCaller.StartPPPPExt(did, "admin", pwd, 1, MySharedPreferenceUtil.getString(getApplicationContext(), "userid", ""), Custom.vstfservice, 1);
             	        }
             	        else if (did.toLowerCase().startsWith(Custom.vstd)) {
             				NativeCaller.StartPPPPExt(did, "admin", pwd, 1, MySharedPreferenceUtil.getString(getApplicationContext(), "userid", ""), Custom.vstdservice, 1);
             	        }else if (did.toLowerCase().startsWith(Custom.vstg)){
             				NativeCaller.StartPPPPExt(did, "admin", pwd, 1, MySharedPreferenceUtil.getString(IpcamClientActivity.this, "userid", ""), Custom.vstgservice, 0);
             	        }else {
             				NativeCaller.StartPPPPExt(did, "admin", pwd, 1, MySharedPreferenceUtil.getString(IpcamClientActivity.this, "userid", ""), "", 0);
             	        }
    				}
    			}
    			else
    			{
    				//添加新的camera
    				Log.d("info","ADD:"+did+",name:"+name);
    				// Unlike the request-201 path, the push tag is added only after the adapter
    				// accepts the camera.
    				if (listAdapter.AddCamera(name, did, user, pwd)) {
						
						listAdapter.notifyDataSetChanged();
						addCamera2db(name, did, user, pwd);
						if (did.toLowerCase().startsWith(Custom.vsta)) {
		    				NativeCaller.StartPPPPExt(did, "admin", pwd, 1, MySharedPreferenceUtil.getString(IpcamClientActivity.this, "userid", ""), Custom.vstaservice, 0);
		    	        }else if (did.toLowerCase().startsWith(Custom.elso)) {
		    				NativeCaller.StartPPPPExt(did, "admin", pwd, 1, MySharedPreferenceUtil.getString(IpcamClientActivity.this, "userid", ""), Custom.elsoservice, 0);
		    	        }else if (did.toLowerCase().startsWith(Custom.vste)) {
		    				NativeCaller.StartPPPPExt(did, "admin", pwd, 1, MySharedPreferenceUtil.getString(getApplicationContext(), "userid", ""), Custom.vsteservice, 0);
		    	        }else if (did.toLowerCase().startsWith(Custom.vstd)) {
		    				NativeCaller.StartPPPPExt(did, "admin", pwd, 1, MySharedPreferenceUtil.getString(IpcamClientActivity.this, "userid", ""), Custom.vstdservice, 1);
		    	        }else if (did.toLowerCase().startsWith(Custom.vstf)) {
		    				NativeCaller.StartPPPPExt(did, "admin", pwd, 1, MySharedPreferenceUtil.getString(IpcamClientActivity.this, "userid", ""), Custom.vstfservice, 1);
		    	        }else if (did.toLowerCase().startsWith(Custom.vstg)){
		    				NativeCaller.StartPPPPExt(did, "admin", pwd, 1, MySharedPreferenceUtil.getString(IpcamClientActivity.this, "userid", ""), Custom.vstgservice, 0);
		    	        }else {
		    				NativeCaller.StartPPPPExt(did, "admin", pwd, 1, MySharedPreferenceUtil.getString(IpcamClientActivity.this, "userid", ""), "", 0);
		    	        }
						
						tags.add(did);
						Log.e("JPushInterface", "setPushSetUID 2");
						setPushSetUID();
					}
				}
    		}
    }
	
	/**
	 * Registered in onCreate for the "back" action; it moves the task to the background without
	 * finishing this activity.
	 */
	private class MyBroadCast extends BroadcastReceiver
    {
	    @Override
	    public void onReceive(Context context, Intent intent)
	    {	
		   IpcamClientActivity.this.moveTaskToBack(true);
	    }
    }
}
