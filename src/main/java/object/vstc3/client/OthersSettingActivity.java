/*
 * Shows a camera's firmware and app versions next to the newest firmware version reported by a web
 * service, and lets the user start a firmware upgrade. onCreate shows a spinner, reads the camera
 * id, arms a 5-second timeout and binds BridgeService, whose connection requests the camera's
 * system data. CallBack_CameraStatusParams stores the local versions and posts GetDatasuccess;
 * that handler fills the views and calls getFirmware, which queries the server on a worker thread.
 * The worker stores download_server, filePath_sys and serverVer. onClick reads these fields before
 * it opens the upgrade dialog through updateHandler.
 */
package object.vstc3.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import object.p2pipcam.utils.WebData;

import org.json.JSONException;
import org.json.JSONObject;

import vstc2.nativecaller.NativeCaller;

public class OthersSettingActivity extends Activity implements View.OnClickListener{

	private Button back,checkUpdate;
	private TextView tvsysver,tvappver;
	private RelativeLayout app_layout,sys_layout;
	private ImageView sys_new,app_new;
	/**
	 * Shown in tvsysver and sent to the server; it stays "noinfo" until the camera callback
	 * replaces it, and every version parser below splits it on dots.
	 */
	private String LocalSysver = "noinfo" ;
	private String LocalAppver;
	private String NetAppver;
	private String NetSysver;
	/**
	 * Becomes true once the camera reports its versions; the timeout runnable reads it to decide
	 * whether to dismiss the spinner.
	 */
	private boolean isGetSysData = false;
	private ProgressDialog progressDialog = null;
	/**
	 * Milliseconds before the timeout runnable runs.
	 */
	private final int TIMEOUT = 5000;
	private final int GetDatasuccess = 1;
	private String did,oemID,language;
	private BridgeService bridgeService;
	
	// 固件升级
	private static final String serviceNameSpace = "http://127.0.0.1/";
	private static final String guid = "{00000000-0000-0000-0000-000000000000}";
	private static final String getUpdateInfo = "firmware";
	public final static String ConnectionURL="http://api2.fwcheck.example/2.0/services/Checkfirmware?wsdl";
	/**
	 * Written by the worker thread after a valid server reply; onClick refuses to upgrade while
	 * download_server or filePath_sys is null or empty.
	 */
	private String download_server,filePath_sys,filePath_app;
	private boolean sys_isnew = false,app_isnew = false;
	private RelativeLayout service_app,service_sysver;
	private TextView tv_service_app,tv_service_sysver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_others);
		// Country code such as "US", passed to the server as the language parameter.
		language = Locale.getDefault().getCountry();
		showProgressDialog();
		initView();
		getData();
		// Armed after the spinner is shown, so the runnable can close it if the camera never
		// answers within TIMEOUT.
		handler.postDelayed(runnable,TIMEOUT);
		// Binding is asynchronous; the camera query is only sent from onServiceConnected, after
		// did has been read by getData above.
		bindService(new Intent(OthersSettingActivity.this, BridgeService.class), conn, Context.BIND_AUTO_CREATE);
	}
	
	private void initView(){
		// 主app升级
		tv_service_app = (TextView) findViewById(R.id.service_appver_text);
		tv_service_app.setOnClickListener(this);
		tv_service_sysver = (TextView) findViewById(R.id.service_sysver_text);
		tv_service_sysver.setOnClickListener(this);
		
		service_sysver = (RelativeLayout) findViewById(R.id.service_sysver);
		service_app = (RelativeLayout) findViewById(R.id.service_app);
		service_sysver.setOnClickListener(this);
		service_app.setOnClickListener(this);
		
		sys_layout=(RelativeLayout) findViewById(R.id.linearLayout1);
		sys_layout.setOnClickListener(this);
		app_layout = (RelativeLayout) findViewById(R.id.linearLayout2);
		app_layout.setOnClickListener(this);
		sys_new = (ImageView) findViewById(R.id.issysnew);
		app_new = (ImageView) findViewById(R.id.isappnew);
		tvsysver = (TextView) findViewById(R.id.sysver);
		tvappver = (TextView) findViewById(R.id.appver);
		checkUpdate=(Button) findViewById(R.id.btn_checkupdate);
		back=(Button) findViewById(R.id.back);
		checkUpdate.setOnClickListener(this);
		back.setOnClickListener(this);
		RelativeLayout topLayout = (RelativeLayout)findViewById(R.id.top);
		// Tiles the top_bg bitmap across the title bar in both directions instead of stretching
		// it.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.top_bg);
		BitmapDrawable drawable = new BitmapDrawable(bmp);
		drawable.setTileModeXY(Shader.TileMode.REPEAT , Shader.TileMode.REPEAT );
		drawable.setDither(true);
		topLayout.setBackgroundDrawable(drawable);		
	}
	
	private void showProgressDialog(){
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(this.getString(R.string.others_status));
		progressDialog.show();
	}
	
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			BridgeService.ControllerBinder controllerBinder = (BridgeService.ControllerBinder) binder;
			bridgeService = controllerBinder.getBridgeService();
			// Passes this activity and the camera id read in getData; 13 is the request code
			// handed to the service.
			bridgeService.getCameraSystemData(OthersSettingActivity.this, did, 13);	
		}
	};
	
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending runnable keeps it from touching the progress dialog after the
		// activity is gone.
		handler.removeCallbacks(runnable);
		progressDialog.dismiss();
		unbindService(conn);
	};
	
	protected void onPause() {
		// Swaps in the slide-out animation before the activity pauses.
		overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
		super.onPause();
	};
	
	private void getData(){
		Intent it = getIntent();
		// Null if the launching intent carries no "cameraid" extra.
		did = it.getStringExtra("cameraid");
		Log.i("info", "language:"+language);
	}
	
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			// Dismisses the spinner only when no camera data has arrived; after a success,
			// getFirmware has already dismissed it.
			if(!isGetSysData){
				isGetSysData = false;
				if(progressDialog.isShowing())
					progressDialog.dismiss();
			}
		}
	};
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case GetDatasuccess:
					isGetSysData = true;//获取成功，标志isGetData位true,取消延时handler
					tvsysver.setText(LocalSysver);
					tvappver.setText(LocalAppver);	
					// 固件升级
					getFirmware();
				break;
			}
		}
	};
	
	/*
	 * @cameraSystemVersion:系统版本号
	 * @cameraAppVersion:软件版本号
	 * @oemType:oem 标识，为空时记为 "OEM"
	 */
	public void CallBack_CameraStatusParams(String cameraSystemVersion,String cameraAppVersion,String oemType){
		// Stores the versions in fields and sends a message to handler, so the views are updated
		// on the main thread that created handler.
		Log.i("info", "callback"+cameraSystemVersion+"==appver"+cameraAppVersion+"oemid"+oemType);
		LocalAppver=cameraAppVersion;
		LocalSysver=cameraSystemVersion;
		oemID = oemType;
		if(oemID==null || oemID.equals(""))
			oemID = "OEM";
		handler.sendEmptyMessage(GetDatasuccess);
	}
	
	private Handler updateHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 1://sys
					Log.i("info", "did:"+did+"download_server:"+download_server+"filePath_sys:"+filePath_sys);
					new AlertDialog.Builder(OthersSettingActivity.this).setTitle(R.string.others_alertdialog_title)
					.setCancelable(false)
					.setNegativeButton(R.string.str_noupdate, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setPositiveButton(R.string.str_update, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sys_isnew = false;
							// The trailing 0 pairs the system file path with the system upgrade;
							// the app branch passes 1 with filePath_app.
							NativeCaller.UpgradeFirmware(did, download_server, filePath_sys, 0);
							Toast.makeText(OthersSettingActivity.this.getApplicationContext(), OthersSettingActivity.this.getApplicationContext().getResources().getText(R.string.others_updateing), Toast.LENGTH_LONG).show();
						}
					})
					.show();
				break;
				case 2: //软件
					new AlertDialog.Builder(OthersSettingActivity.this).setTitle(R.string.others_alertdialog_title)
					.setCancelable(false)
					.setNegativeButton(R.string.str_noupdate, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setPositiveButton(R.string.str_update, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							app_isnew = false;
							// filePath_app is assigned only by getNetSystemData's parser.
							NativeCaller.UpgradeFirmware(did, download_server, filePath_app, 1);
							Toast.makeText(OthersSettingActivity.this.getApplicationContext(), OthersSettingActivity.this.getApplicationContext().getResources().getText(R.string.others_updateing_ui), Toast.LENGTH_LONG).show();
						}
					})
					.show();
				break;
			}
		}
	};
	
	/**
	 * 返回当前sysver第四段的数值
	 * @return
	 */
	private int checkversion(){
		String newStr = LocalSysver;
		String tmp=null;
		String[] parts = newStr.split("\\.");
		for (String str : parts)
		{
 			System.out.println(str);
			tmp = parts[3]; 
		}
		int ver = Integer.parseInt(tmp);
		return ver;
	}
	
	/**
	 * 第二段 >= 3 返回 2；否则第三段为 64 返回 1，为 0 返回 0，其他（含不足三段或非数字）返回 -1
	 */
	private int getIsH264(){
		String newStr = LocalSysver;
		String tmp=null,tmp2 = null;
		String[] parts = newStr.split("\\.");
		if(parts.length < 3 || !parts[1].matches("\\d{1,9}") || !parts[2].matches("\\d{1,9}"))
			return -1;
		for (String str : parts)
		{
 			System.out.println(str);
			tmp = parts[2]; 
			tmp2 = parts[1];
		}
		if(Integer.parseInt(tmp2) >= 3)
			return 2;
		else{
			int ver = Integer.parseInt(tmp);
			if(ver==64)
				return 1;
			else if(ver == 0)
				return 0;
		}
		return -1;
	}

	/**
	 * The server's version name; onClick compares it with LocalSysver to reject an upgrade to the
	 * same version.
	 */
	private String serverVer = null;
	private void getFirmware(){
		if(progressDialog.isShowing())
			progressDialog.dismiss();
		Log.i("info", "getFirmware:"+getIsH264());
			// The request runs off the main thread because Android rejects network I/O on it.
			getFirmwareData getfw = new getFirmwareData();
			new Thread(getfw).start();
		
	}
	
	private Handler serverHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			
		};
	};
				
	/**
	 * Requests firmware information for LocalSysver and language, and parses the reply as JSON
	 * with the keys name, download_file and download_server.
	 */
	class getFirmwareData implements Runnable {
		
		getFirmwareData(){
			
		}
		public void run(){
			String result = WebData.sendHttpMessage(getUpdateInfo, getUpdateInfo, LocalSysver, language);
			if(result != null && !result.equals("")) {				
				try {
					JSONObject jsonObj = new JSONObject(result); 
					String ver,download_file,download_server;
					// optString returns "" for a missing key, so the blank check below also
					// rejects replies that lack a field.
					ver = jsonObj.optString("name");
					download_file = jsonObj.optString("download_file");
					download_server = jsonObj.optString("download_server");
					if(ver.trim().length() == 0 || download_file.trim().length() == 0
							|| download_server.trim().length() == 0 )
						return;
					Message msg = new Message();
					msg.obj = ver;
					serverVer = ver;
					// Shows the server version through a handler bound to the main looper, because
					// views cannot be touched from this thread.
					sysVerHandler.sendMessage(msg);
					// Qualified because the local variable of the same name shadows the field.
					OthersSettingActivity.this.download_server = download_server;
					filePath_sys = download_file;
					Log.i("info", "serverVer:"+serverVer+",serverPath:"+download_server+",downfilepath:"+filePath_sys);
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * Parses a tag-delimited reply with substring searches: a <sys> section and an <app> section,
	 * each holding <ver>, <download_server> and <download_file>.
	 */
	class getNetSystemData implements Runnable {
		
		getNetSystemData(){
			
		}
		public void run(){
			String request;
			InputStream inputStream;
			try{
				request = "http://api2.fwcheck.example/2.0/services/Checkfirmware?method="+ getUpdateInfo +"&sysver="+LocalSysver+"&lan="+language;
				URL url = new URL(request);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(3000);
				if(conn.getResponseCode() == 200){
					if(progressDialog.isShowing())
						progressDialog.dismiss();
					inputStream = conn.getInputStream();
					byte[] data = new byte[200 * 1024];
					int len = inputStream.read(data);
					String webString = new String(data, 0, len);
					// Splitting on spaces and joining the pieces removes every space, so "<ver>
					// 1.2 </ver>" becomes "<ver>1.2</ver>".
					String[] send_result = webString.split(" ");
					StringBuffer sBuffer = new StringBuffer();
					for(int i=0; i<send_result.length; i++){
						sBuffer.append(send_result[i]);
					}
					Log.i("info", "=="+sBuffer);
					if( sBuffer.length() == 0 ){
						return ;
					}
					webString = sBuffer.toString();
					// The substring starts at the opening tag, so sysString keeps "<sys>" and the
					// nested tags are searched inside it.
					String sysString = webString.substring(webString.indexOf("<sys>"), webString.indexOf("</sys>")).trim();
					Log.i("info", "??sysString:"+sysString);
					if(sysString.length() == 0 )
						return ;
					String netSysString = sysString.substring(sysString.indexOf("<ver>") + "<ver>".length(), sysString.indexOf("</ver>")); 
					Log.i("info", "service ver:"+netSysString);
					Message sysVerMsg = new Message();
					sysVerMsg.obj = netSysString;
					sysVerHandler.sendMessage(sysVerMsg);
					
					webString = sBuffer.toString();
					String appString = webString.substring(webString.indexOf("<app>"), webString.indexOf("</app>")); 
					Log.i("info", "??"+appString);
					if(appString.length() == 0 )
						return ;
					String netAppString = appString.substring(appString.indexOf("<ver>") + "<ver>".length(), appString.indexOf("</ver>")); 
					Log.i("info", "serviceAppVer ver:"+netAppString);
					Message appVerMsg = new Message();
					appVerMsg.obj = netAppString;
					appVerHandler.sendMessage(appVerMsg);
					
					
					String server_temp = sysString.substring(sysString.indexOf("<"+"download"+"_"+"server"+">"), sysString.indexOf("</"+"download"+"_"+"server"+">"));
					if(server_temp.length() == 0 )
						return ;
					// Drops the opening tag's length, leaving only the text between the tags.
					download_server = server_temp.substring(("<"+"download"+"_"+"server"+">").length()).trim();
					Log.i("info", "download_server:"+download_server);
					if(download_server.length() == 0)
						return ;
					String download_file_temp = sysString.substring(sysString.indexOf("<"+"download"+"_"+"file"+">"), sysString.indexOf("</"+"download"+"_"+"file"+">")).trim();
					Log.e("info", "download_file_temp:"+download_file_temp+","+download_file_temp.length());
					if(download_file_temp.length() == 0 ){
						Log.e("info", ".........");
						return ;
					}
					filePath_sys = download_file_temp.substring(("<"+"download"+"_"+"file"+">").length()).trim();
					Log.i("info", "download_file_sys:"+filePath_sys+","+filePath_sys.length());
					if(filePath_sys.length() == 0)
						return ;
					String filePath_app_ = appString.substring(appString.indexOf("<"+"download"+"_"+"file"+">"), appString.indexOf("</"+"download"+"_"+"file"+">")).trim();
					if(filePath_app_.length() == 0)
						return ;
					filePath_app = filePath_app_.substring(("<"+"download"+"_"+"file"+">").length()).trim();
					Log.i("info", "download_file_app:"+filePath_app);
					if(filePath_app.length() == 0)
						return ;
					String sysStartString = sysString.substring(sysString.indexOf("<"+"ver"+">"), sysString.indexOf("</"+"ver"+">")).trim();
					if(sysStartString.length() == 0 )
						return ;
					String sysverString = sysStartString.substring(("<"+"ver"+">").length()).trim();
					Log.i("info", "sysverString:"+sysverString);
					if(sysverString.length() == 0)
						return ;
					String appverString = appString.substring(appString.indexOf("<ver>"), appString.indexOf("</ver>")).trim();
					if(appverString.length() == 0 )
						return ;
					String appverString2 = appverString.substring(("<"+"ver"+">").length()).trim();
					Log.i("info", "appverString:"+appverString2);
					if(appverString2.length() == 0)
						return ;
				
					String LocalSysVer = null;
					// Keeps only the fourth dot-separated segment, or null when there are fewer
					// than four.
					String[] test2 = LocalSysver.split("\\.");
					if(test2.length > 3){
						for (String str : test2)
						{
							System.out.println(str);
							LocalSysVer = test2[3];
						}
					}
					Log.i("info", "==="+LocalSysVer+"---------"+LocalSysVer);
					String NetSysVer = null;
					String[] test3 = sysverString.split("\\.");
					if(test3.length > 3){
						for (String str : test3)
						{
							System.out.println(str);
							NetSysVer = test3[3];
						}
					}
					Log.i("info", "NetSysVer:"+NetSysVer);
					if(NetSysVer.length() == 0 )
						return;
					int intNetSysVer = Integer.parseInt(NetSysVer);
					int intLocalSysVer = Integer.parseInt(LocalSysVer);
					String NetAppver = null;
					String[] test4 = appverString2.split("\\.");
					if(test4.length > 3){
						for (String str : test4)
						{
							System.out.println(str);
							NetAppver = test4[3];
						}
					}
					Log.i("info", "NetAppver:"+NetAppver);
						String LocalAppVer = null;
						String[] test5 = LocalAppver.split("\\.");
						if(test5.length > 3){
							for (String str : test5)
							{
								System.out.println(str);
								LocalAppVer = test5[3];
							}
						}
					Log.i("info", "LocalAppVerEnd:"+LocalAppVer);
					int intNetAppVer = Integer.parseInt(NetAppver);
					int intLocalAppVer = Integer.parseInt(LocalAppVer);
					Log.i("info", "intNetSysVer"+intNetSysVer+"--"+"intLocalSysVer"+intLocalSysVer);
					
					
				}
			}catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	} 

	/**
	 * Runs on the main thread, so worker threads post version strings here to fill the server
	 * system-version text.
	 */
	private Handler sysVerHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			String newestVer = (String) msg.obj;
			Log.e("info", "sys:"+newestVer);
			tv_service_sysver.setText(newestVer);
		};
	};
	/**
	 * Main-thread target for the server app-version text.
	 */
	private Handler appVerHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			String newestVer = (String) msg.obj;
			Log.e("info", "app:"+newestVer);
			tv_service_app.setText(newestVer);
		};
	};
	
	/**
	 * Reveals the new-system-version marker.
	 */
	private Handler sysNewHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {		
			sys_new.setVisibility(View.VISIBLE);
		};
	};
	private Handler appNewHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			app_new.setVisibility(View.VISIBLE);
		};
	};
	/**
	 * Shows the "system version is newest" message as a toast.
	 */
	private Handler infoHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			Toast.makeText(OthersSettingActivity.this.getApplicationContext(), OthersSettingActivity.this.getString(R.string.others_sysverisnew), Toast.LENGTH_LONG).show();
		}
	};
	
	@Override
	public void onClick(View v) {
		// Only the server system-version row and its text, and the back button, have cases here;
		// clicks on the other registered views do nothing.
		switch(v.getId()){
			case R.id.service_sysver:
			case R.id.service_sysver_text:
			{
				// Both values come from a successful server reply; without them the upgrade call
				// would have no download source.
				if(download_server == null || download_server.length() == 0 || filePath_sys == null || filePath_sys.length() == 0){
					Toast.makeText(OthersSettingActivity.this, getResources().getString(R.string.updatefirmware_faile), Toast.LENGTH_LONG).show();
					return;
				}
				// Equal strings mean the camera already runs the server's version.
				if(LocalSysver.equals(serverVer)){
					Toast.makeText(OthersSettingActivity.this, OthersSettingActivity.this.getResources().getString(R.string.updatefirmware_same_faile), Toast.LENGTH_LONG).show();
					return;
				}
				// Routes through updateHandler case 1, which asks for confirmation before
				// upgrading.
				updateHandler.sendEmptyMessage(1);

			}			
			break;
			case R.id.back:
				finish();
			break;

		}
	}
	
	
}
