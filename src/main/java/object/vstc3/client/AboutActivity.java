/*
 * Shows the about screen and runs a manual app update. A tiled header, an underlined update link,
 * a back button and two underlined texts are wired here; both texts open the same fixed web page.
 * The update check shows a spinner, then a background thread downloads an XML file and reads the
 * first ver and downloadurl under the first VSTARCAM element. It compares ver with the installed
 * versionName through isNewerVersion and posts what 0 or 1 to getHandler, which runs on the main
 * thread and shows the result dialog. Accepting the update builds progressDialog, then downLoad
 * saves the APK to external storage on another thread, reporting through send and downhandler.
 * When the download ends, down() hands control back to the main thread, where update() opens the
 * installer only after a signature check.
 */
package object.vstc3.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AboutActivity extends Activity {
	private static final String LOG_TAG = "AboutActivity";
	private TextView tvUpdate = null;
	private TextView tvAbout = null;
	private Button btnOK = null;
	private Button btnAboutOK = null;
	/**
	 * Spinner shown while the update XML is fetched; getHandler dismisses it when a result
	 * arrives, and the fetch thread's finally block dismisses it as well.
	 */
	private ProgressDialog vserprogressdialog = null;
	/**
	 * Written by the fetch thread before it posts message 1, so it is read only after that message
	 * reaches getHandler.
	 */
	private String ver = null;
	/**
	 * Set together with ver from the same XML document; the update button passes it to downLoad.
	 */
	private String downloadurl = null;
	/**
	 * File name under the external storage root; both the download and update() use it, so the two
	 * paths always match.
	 */
	private static final String UPDATE_SAVENAME = "update.apk";
	/**
	 * Download dialog; the update button creates it before calling downLoad, which shows it, and
	 * downhandler and down() use it after that.
	 */
	private ProgressDialog progressDialog = null;
	private TextView tvOnlineCD,tvOnlineCDURL;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(LOG_TAG, "AboutActivity onCreate");
		// Window features have to be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_layout);
		RelativeLayout r1 = (RelativeLayout) findViewById(R.id.top);
		Bitmap b1 = BitmapFactory.decodeResource(getResources(),
				R.drawable.top_bg);
		// The header bitmap is repeated on both axes, so it fills the bar at any width.
		BitmapDrawable bd = new BitmapDrawable(b1);
		bd.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
		bd.setDither(true);
		r1.setBackgroundDrawable(bd);
		vserprogressdialog = new ProgressDialog(AboutActivity.this);
		vserprogressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		vserprogressdialog
				.setMessage(getString(R.string.searching_tip));
		tvUpdate = (TextView) this.findViewById(R.id.checkupdate_shou);
		// setFlags replaces the paint's flags with only the underline flag, which makes the text
		// look like a link.
		tvUpdate.getPaint().setFlags(TextPaint.UNDERLINE_TEXT_FLAG);
		tvUpdate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkUpdate();
			}
		});
		btnOK = (Button) this.findViewById(R.id.back);
		btnOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutActivity.this.finish();
			}
		});
		
		// The label and the URL text get the same listener, so tapping either one opens the page.
		tvOnlineCD = (TextView) this.findViewById(R.id.online_cd);
		tvOnlineCDURL = (TextView) this.findViewById(R.id.online_cd_url);
		tvOnlineCD.getPaint().setFlags(TextPaint.UNDERLINE_TEXT_FLAG);
		tvOnlineCDURL.getPaint().setFlags(TextPaint.UNDERLINE_TEXT_FLAG);
		tvOnlineCD.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goWeb();
			}
		});
		
		tvOnlineCDURL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goWeb();
			}
		});

	}
	
	/**
	 * Sends an ACTION_VIEW intent with the http URI so the system hands it to a browser;
	 * startActivity throws ActivityNotFoundException if nothing can handle it.
	 */
	private void goWeb(){
		Intent intent= new Intent();  
		  intent.setAction(Intent.ACTION_VIEW);  
		  Uri content_url = Uri.parse(uriString);  
		  intent.setData(content_url);  
		  startActivity(intent); 
	}
	
	private static final String uriString = "http://cd.vendor.example";

	private void checkUpdate() {
		// The spinner is shown before the thread starts, so it stays visible during the request.
		vserprogressdialog.show();
		getUpdate();
	}

	private static final String uriUpdate = "http://update.vendor.example/Updates/2001/update.xml";
	// 获得更新信息的handler
	private Handler getHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The remote version is equal to or older than the installed one: only an OK dialog is
			// shown.
			case 0: // 没有更新
				vserprogressdialog.dismiss();
				Builder latestDialog = new AlertDialog.Builder(
						AboutActivity.this);
				latestDialog.setTitle(getResources().getText(
						R.string.update_result));
				latestDialog.setMessage(getResources().getText(
						R.string.updateversion));
				latestDialog
						.setPositiveButton(
								getResources().getText(
										R.string.str_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
				latestDialog.create().show();
				break;
			case 1: // 有更新版本
				vserprogressdialog.dismiss();
				Builder ensureDialog = new AlertDialog.Builder(
						AboutActivity.this);
				ensureDialog.setTitle(getResources().getText(
						R.string.update_result));
				// The text joins the installed versionName and the remote ver, for example
				// "...1.2,...1.3".
				ensureDialog
						.setMessage(getResources().getText(R.string.updates)
								+ getVersionName()
								+ ","
								+ getText(R.string.updatess)
								+ ver);
				ensureDialog
						.setPositiveButton(
								getResources().getText(
										R.string.str_update),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										// If external storage is not mounted, the dialog closes
										// and nothing else happens.
										if (!isSDCardValid()) {
										} else {
											try {
												// 设置进度条
												progressDialog = new ProgressDialog(
														AboutActivity.this);
												progressDialog
														.setTitle(getResources()
																.getText(
																		R.string.downloading));
												progressDialog
														.setMessage(getResources()
																.getText(
																		R.string.downwait));
												progressDialog
														.setProgressStyle(ProgressDialog.STYLE_SPINNER);
												// progressDialog was set up just above, before
												// downLoad shows it.
												downLoad(downloadurl);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								});
				// A null listener means the button only closes the dialog.
				ensureDialog.setNegativeButton(getResources().getText(
						R.string.str_noupdate), null);
				ensureDialog.create().show();
				break;
			}
		}
	};

	// 从服务器中获取XML
	private void getUpdate() {
		// Network and parsing run off the main thread; results reach the UI only as messages to
		// getHandler.
		new Thread() {
			@Override
			public void run() {
				try {
					Log.i("info", "getUpdate()");
					URL url = new URL(uriUpdate); // 服务器上XML文件的路径
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setRequestMethod("GET");
					// The 6000 ms limit applies to opening the connection only.
					conn.setConnectTimeout(6 * 1000); // 设置超时的时间为6s
					// For any other status no message is posted, so no dialog appears.
					if (conn.getResponseCode() == 200) {
						InputStream is = conn.getInputStream();
						DocumentBuilderFactory factory = DocumentBuilderFactory
								.newInstance();
						try {
							// 禁止DOCTYPE，防止外部实体注入
							factory.setFeature(
									"http://apache.org/xml/features/disallow-doctype-decl",
									true);
						} catch (ParserConfigurationException e3) {
							// 解析器不支持该特性时照常解析
						}
						DocumentBuilder builder;
						try {
							builder = factory.newDocumentBuilder();
							Document doc = builder.parse(is); // Document代表文档
							// Expected shape:
							// <VSTARCAM><ver>x</ver><downloadurl>y</downloadurl></VSTARCAM>. Each
							// value is the first child text node of the first matching element.
							Element rootElement = (Element) doc
									.getElementsByTagName("VSTARCAM").item(0);
							NodeList versionName = rootElement
									.getElementsByTagName("ver");
							Node e = versionName.item(0);
							ver = e.getFirstChild().getNodeValue(); // 最新版本的versionName
							NodeList description = rootElement
									.getElementsByTagName("downloadurl");
							Node e1 = description.item(0);
							downloadurl = e1.getFirstChild().getNodeValue(); // 下载地址的URL
							// What 0 means "no update" and what 1 means "offer update"; the
							// handler switches on exactly these two values.
							if (!isNewerVersion(ver, getVersionName())) { // 如果发现没有更新
								Message msg = new Message();
								msg.what = 0;
								getHandler.sendMessage(msg);
							} else { // 发现更新版本
								Message msg = new Message();
								msg.what = 1;
								getHandler.sendMessage(msg);
							}

						} catch (SAXException e2) {
							e2.printStackTrace();
						} catch (ParserConfigurationException e2) {
							e2.printStackTrace();
						}
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					vserprogressdialog.dismiss(); // 出错或非200时也关掉搜索框
				}
			}
		}.start();
	}

	// 获取当前App的versionName
	private String getVersionName() {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo;
		// Stays null when the package lookup fails, and null is then returned.
		String version = null;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	// 按点分段逐段比较数字，ver 比 current 新时返回 true
	static boolean isNewerVersion(String ver, String current) {
		String[] a = ver.trim().split("\\."), b = current.trim().split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			String x = i < a.length ? a[i].replaceAll("\\D", "") : "";
			String y = i < b.length ? b[i].replaceAll("\\D", "") : "";
			int d = Integer.compare(x.isEmpty() ? 0 : Integer.parseInt(x), y.isEmpty() ? 0 : Integer.parseInt(y));
			if (d != 0)
				return d > 0;
		}
		// All segments are equal, so no newer version is reported.
		return false;
	}

	/**
	 * Taken from Content-Length and cast to int; it is -1 when the server sends no length.
	 */
	private int fileLength;

	// 发送通知至handler中
	private void send(int what) {
		Message msg = new Message();
		msg.what = what;
		downhandler.sendMessage(msg); // 通知Handler中的线程
	}

	/**
	 * The download thread writes it; downhandler reads it later, so the value shown can be newer
	 * than the one current when the message was sent.
	 */
	private int downloadPercent = 0;
	/**
	 * Created on the main thread, so progress updates from the download thread are applied there.
	 */
	Handler downhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					// The maximum is in whole MiB, for example 5,500,000 bytes / 1024 / 1024 = 5.
					// An unknown length of -1 gives 0.
					progressDialog.setMax(fileLength / 1024 / 1024);
					break;
				case 1:
					progressDialog.setMessage(""
							+ getResources().getText(R.string.alreadydown)
							+ downloadPercent + "%");
					progressDialog.show();
					break;
				case 2:
					progressDialog.dismiss();
					Log.d("info", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
					break;
				case 3:
					Log.d("info", "");
					break;
				}
			}
			super.handleMessage(msg);
		};
	};

	// 下载完成后用activity做出提示框提示用户是否现在安装
	void down() {
		downhandler.post(new Runnable() {
			public void run() {
				progressDialog.cancel();
				Toast.makeText(AboutActivity.this,
						getResources().getText(R.string.downloadinstall), Toast.LENGTH_LONG)
						.show();
				update();
			}

		});
	}

	// 调用系统的类去安装APK
	void update() {
		Log.i("info", "\ufffd\ufffd\u02bc\ufffd\ufffd\u05f0!");
		File updateFile = new File(Environment.getExternalStorageDirectory()
				.getPath(), UPDATE_SAVENAME);
		if (!IpcamClientActivity.hasSameSignatureAsApp(this, updateFile)) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The file URI with the APK MIME type makes the system offer the package installer.
		intent.setDataAndType(Uri.fromFile(updateFile),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	// 下载APK并存放在本地SDCard
	private void downLoad(final String url) {
		progressDialog.show();
		new Thread() {

			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity(); // 获得HttpEntity通过HttpResponse
					long length = entity.getContentLength(); // 获取文件大小
					// Content-Length, or -1 if the server sends none.
					fileLength = (int) entity.getContentLength();
					InputStream is = entity.getContent(); // 从HttpResponse中获取实体返回的输入流
					if (is != null || fileLength > 0) {
						File file = new File(Environment
								.getExternalStorageDirectory().getPath(),
								UPDATE_SAVENAME);
						FileOutputStream fos = new FileOutputStream(file);
						// A 1 MiB buffer; each read sends one progress message, so progress
						// updates come no more often than once per read.
						byte[] b = new byte[1024 * 1024];
						int ch = 0;
						int downLoadFileSize = 0;
						downloadPercent = 0;
						send(0);
						while ((ch = is.read(b)) != -1) {
							fos.write(b, 0, ch); // 将获取到的流写入文件中
							downLoadFileSize = downLoadFileSize + ch;
							// Multiplying by 100L in long keeps large files from overflowing int,
							// since 30,000,000 * 100 is more than Integer.MAX_VALUE. Example:
							// 2,621,440 of 10,485,760 bytes gives 25. An unknown length shows 0.
							downloadPercent = fileLength > 0 ? (int) (downLoadFileSize * 100L
									/ fileLength) : 0;
							send(1);
							if (length < 0) {
							}
						}
						fos.flush();
						if (fos != null) {
							fos.close();
							fos = null;
						}
						// The install prompt comes only after the file has been flushed and
						// closed.
						down();
					} else
						send(3);
				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
					// A failed request or read closes the download dialog through code 2.
					send(2);
				} catch (IOException e) {
					e.printStackTrace();
					send(2);
				}
			}

		}.start();
	}

	/**
	 * True only for MEDIA_MOUNTED; read-only or missing storage counts as not valid.
	 */
	private boolean isSDCardValid() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

}
