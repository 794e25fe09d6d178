/*
 * Robolectric tests that open each camera settings screen from the camera list and check it
 * against the per-camera params and card that NativeCaller keeps. A typical test saves and
 * connects GOOD, then waits in settings() until SettingActivity has built its device list (7
 * entries with the decode entry, 6 without). It then taps an entry index through open(), which
 * asserts the started screen and builds it from the same intent. Results are read back from the
 * screens' texts, from NativeCaller.camera(GOOD) and from DatabaseUtil. The firmware test also
 * serves a TemporaryFolder through FolderServer, and tearDown stops that server.
 */
package object.vstc3.client;

import static object.vstc3.client.IpcamClientActivityTest.GOOD;
import static object.vstc3.client.IpcamClientActivityTest.WRONG;
import static object.vstc3.client.IpcamClientActivityTest.launch;
import static object.vstc3.client.IpcamClientActivityTest.openSettings;
import static object.vstc3.client.IpcamClientActivityTest.position;
import static object.vstc3.client.IpcamClientActivityTest.row;
import static object.vstc3.client.IpcamClientActivityTest.saveCamera;
import static object.vstc3.client.IpcamClientActivityTest.status;
import static object.vstc3.client.IpcamClientActivityTest.statusesSent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.TimeZone;

import object.p2pipcam.utils.DatabaseUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.FolderServer;
import vstc2.nativecaller.NativeCaller;

/** Issue #5: the camera settings screens, opened from the camera list, against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Holds the firmware.list and image files that write() creates and FolderServer serves; JUnit
	 * deletes the folder after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	Application app;
	/**
	 * Only the firmware upgrade test starts a server; in every other test this stays null, so
	 * tearDown checks it first.
	 */
	FolderServer server;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Each test starts from a reset NativeCaller and one BridgeService, whose binder answers
		// the activities' bindService calls.
		NativeCaller.reset();
		BridgeService service = Robolectric.buildService(BridgeService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BridgeService.class),
				service.onBind(null));
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	/** The list with GOOD saved (password 888888) and online. */
	IpcamClientActivity onlineList() {
		// GOOD is saved as Door with password 888888, and the list is returned only after GOOD
		// reaches status 2, so settings open for an online camera.
		saveCamera(app, "Door", GOOD, "888888");
		IpcamClientActivity a = launch();
		Wait.until(() -> status(a, GOOD) == 2);
		return a;
	}

	/** Settings of the camera at position, once its device list is built (GET is sent after 1 s). */
	static SettingActivity settings(IpcamClientActivity a, int position, int items) {
		SettingActivity s = openSettings(a, position).get();
		// Idling the main looper one second fires the delayed GET. The wait then covers the reply,
		// with items set to 7 or 6 depending on whether the decode entry is offered.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Wait.until(() -> deviceItems(s) == items);
		return s;
	}

	static int deviceItems(SettingActivity s) {
		ListView list = (ListView) s.findViewById(R.id.settinglist);
		// Returns -1 while the list has no adapter, so a wait for a count cannot pass early; an
		// offline camera's list has an adapter with no entries and gives 0.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	/** Taps device settings entry index and starts the screen it asks for. */
	static <T extends Activity> T open(SettingActivity s, int index, Class<T> screen) {
		((ListView) s.findViewById(R.id.settinglist)).performItemClick(null, index, index);
		// Checking the component first makes a wrong index fail here with both class names.
		// Building from the started intent keeps its camera extras. Indexes used: 0 Wi-Fi, 1 user,
		// 2 alarm, 3 date, 4 SD card, 5 others, 6 video format.
		Intent intent = shadowOf(s).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks the latest dialog's positive button, then runs the main looper so that work posted by
	 * the click finishes before the test goes on.
	 */
	static void positive() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	static String savedPwd(Application app, String did) {
		DatabaseUtil db = new DatabaseUtil(app);
		db.open();
		Cursor c = db.fetchAllCameras();
		String pwd = null;
		while (c.moveToNext()) {
			// Matches the did in column 2 and takes the password from column 4; with duplicate
			// rows the last one wins, and null means the did is not saved.
			if (did.equals(c.getString(2))) {
				pwd = c.getString(4);
			}
		}
		c.close();
		db.close();
		return pwd;
	}

	@Test
	public void settingsListOnlineWithDecodeOfflineOnlyEditAndDelete() {
		// WRONG is saved before GOOD and waited to status 8, so both rows exist with settled
		// statuses before either settings screen opens.
		saveCamera(app, "Yard", WRONG, "secret");
		IpcamClientActivity a = onlineList();
		Wait.until(() -> status(a, WRONG) == 8);

		// Online, the 7 device entries run from Wi-Fi to Video format, and their heading is
		// visible.
		SettingActivity online = settings(a, position(a, GOOD), 7);
		ListView list = (ListView) online.findViewById(R.id.settinglist);
		assertEquals("Wi-Fi", list.getAdapter().getItem(0));
		assertEquals("Video format", list.getAdapter().getItem(6));
		assertEquals(View.VISIBLE, online.findViewById(R.id.tvset).getVisibility());

		// Opened offline with no wait, settings has 0 device entries, its heading is hidden, and
		// only the 2 entries of the edit list remain.
		SettingActivity offline = openSettings(a, position(a, WRONG)).get();
		assertEquals(0, deviceItems(offline));
		assertEquals(View.GONE, offline.findViewById(R.id.tvset).getVisibility());
		assertEquals(2, ((ListView) offline.findViewById(R.id.editcameralist)).getAdapter().getCount());
	}

	@Test
	public void decodeEntryOnlyForFirmwareX53210X() {
		IpcamClientActivity a = onlineList();
		String[][] cases = { { "48.53.210.14", "7" }, { "10.53.210.99", "7" }, { "48.53.211.14", "6" },
				{ "48.52.210.14", "6" }, { "53.210", "6" }, { "x.53.210", "7" }, { "48.53.2100.1", "6" } };
		for (String[] c : cases) {
			NativeCaller.camera(GOOD).params.put("sys_ver", c[0]);
			// Each case opens its own settings screen after changing sys_ver and finishes it
			// before the next case.
			SettingActivity s = settings(a, 0, Integer.parseInt(c[1]));
			s.finish();
		}
	}

	@Test
	public void wifiShowsNetworksAndSetsTheChosenOne() {
		IpcamClientActivity a = onlineList();
		SettingWifiActivity w = open(settings(a, 0, 7), 0, SettingWifiActivity.class);
		ListView networks = (ListView) w.findViewById(R.id.wifi_list);
		// Three networks are listed, each as the SSID, two spaces and the signal percentage; the
		// current SSID reads None until one is set.
		Wait.until(() -> networks.getAdapter().getCount() == 3);
		assertEquals("None", text(w, R.id.wifi_ssid));
		assertEquals("Office-2G  57%", networks.getAdapter().getItem(1));

		// Tapping a network asks for its key in a dialog whose view is the EditText. After
		// confirming, the SSID shows Office-2G and the camera holds the key as wifi_key.
		networks.performItemClick(null, 1, 1);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText key = (EditText) shadowOf(ask).getView();
		key.setText("office-key");
		positive();
		Wait.until(() -> text(w, R.id.wifi_ssid).equals("Office-2G"));
		assertEquals("office-key", NativeCaller.camera(GOOD).params.get("wifi_key"));
	}

	@Test
	public void userChangesPasswordListAndSavedCameraReconnectWithIt() {
		IpcamClientActivity a = onlineList();
		// the list's warning icon (default password, online) opens the user screen
		View risk = row(a, 0).findViewById(R.id.tv_risk);
		// The icon is visible while GOOD uses the default password. Tapping it first shows a
		// dialog, and confirming starts SettingUserActivity.
		assertEquals(View.VISIBLE, risk.getVisibility());
		risk.performClick();
		positive();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(SettingUserActivity.class.getName(), intent.getComponent().getClassName());
		// popup > Settings > User shows the camera's user name without letting it be changed
		ActivityController<SettingActivity> settings = openSettings(a, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Wait.until(() -> deviceItems(settings.get()) == 7);
		SettingUserActivity u = open(settings.get(), 1, SettingUserActivity.class);
		// SettingActivity is paused, as it would be under the user screen, and it is resumed
		// further down before its entries are used again.
		settings.pause();
		// The user name admin is shown disabled, so only the password can be changed.
		Wait.until(() -> text(u, R.id.user_name).equals("admin"));
		assertFalse(u.findViewById(R.id.user_name).isEnabled());

		((EditText) u.findViewById(R.id.user_pwd)).setText("n3wSecret");
		((EditText) u.findViewById(R.id.user_pwd_sure)).setText("n3wSecret");
		// OK with matching passwords updates the list row's camera_pwd; the wait also needs GOOD
		// back at status 2.
		u.findViewById(R.id.ok).performClick();
		Wait.until(() -> "n3wSecret".equals(a.listAdapter.getItemContent(0).get("camera_pwd")) && status(a, GOOD) == 2);
		// the list restarted the session with the new password
		Wait.until(() -> statusesSent(app, GOOD).size() == 4);
		// The recorded statuses hold two 0-then-2 pairs: the first login and the one after the
		// change. The user screen finishes too.
		assertEquals(Arrays.asList(0, 2, 0, 2), statusesSent(app, GOOD));
		assertTrue(u.isFinishing());
		// The new password reaches the camera, the saved row and the list, and the name stays
		// Door.
		assertEquals("n3wSecret", NativeCaller.camera(GOOD).pwd);
		assertEquals("Door", a.listAdapter.getItemContent(0).get("camera_name"));
		assertEquals("n3wSecret", savedPwd(app, GOOD));
		// back in the same settings list, its entries log in with the new password
		settings.resume();
		SettingAlarmActivity al = open(settings.get(), 2, SettingAlarmActivity.class);
		Wait.until(() -> text(al, R.id.alarm_sensitivity_value).equals("5"));

		// A fresh list loads the saved password, connects, and no longer shows the warning icon.
		IpcamClientActivity restarted = launch();
		Wait.until(() -> status(restarted, GOOD) == 2);
		assertEquals(View.GONE, row(restarted, 0).findViewById(R.id.tv_risk).getVisibility());
	}

	@Test
	public void alarmMotionDetectionAndSensitivityAreKept() {
		IpcamClientActivity a = onlineList();
		SettingActivity s = settings(a, 0, 7);
		SettingAlarmActivity al = open(s, 2, SettingAlarmActivity.class);
		Wait.until(() -> text(al, R.id.alarm_sensitivity_value).equals("5"));
		// The alarm screen opens with motion unarmed and sensitivity shown as 5.
		CheckBox armed = (CheckBox) al.findViewById(R.id.alarm_motion);
		assertFalse(armed.isChecked());
		armed.setChecked(true);
		((SeekBar) al.findViewById(R.id.alarm_sensitivity)).setProgress(7);
		// After arming and moving the bar to 7, OK saves and finishes the screen, and the camera's
		// MOTION_ARMED becomes "1".
		al.findViewById(R.id.ok).performClick();
		Wait.until(al::isFinishing);
		assertEquals("1", NativeCaller.camera(GOOD).params.get(NativeCaller.MOTION_ARMED));

		// Reopening reads the values back: the progress of 7 is displayed as 8, and the box is
		// checked.
		SettingAlarmActivity again = open(s, 2, SettingAlarmActivity.class);
		Wait.until(() -> text(again, R.id.alarm_sensitivity_value).equals("8"));
		assertTrue(((CheckBox) again.findViewById(R.id.alarm_motion)).isChecked());
	}

	@Test
	public void dateShowsCameraTimeAndSetsItFromThePhone() throws Exception {
		TimeZone before = TimeZone.getDefault();
		try {
			// The phone's zone is Tokyo, nine hours ahead of GMT, so syncing has an offset to
			// send. The finally block restores the old default so other tests keep it.
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
			IpcamClientActivity a = onlineList();
			// the camera's clock runs a day behind, in UTC
			NativeCaller.camera(GOOD).params.put("clock_offset", "-86400");
			// The camera reports GMT+00:00. The shown time, parsed as GMT, must lie within 5 s of
			// now minus 86 400 000 ms, which is one day.
			SettingDateActivity d = open(settings(a, 0, 7), 3, SettingDateActivity.class);
			Wait.until(() -> text(d, R.id.date_timezone).equals("GMT+00:00"));
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			f.setTimeZone(TimeZone.getTimeZone("GMT"));
			long shown = f.parse(text(d, R.id.date_time)).getTime();
			assertTrue(Math.abs(System.currentTimeMillis() - 86400000L - shown) < 5000);

			// Sync sends the phone's time and zone. The screen shows GMT+09:00, the shown time
			// parsed in that zone is within 5 s of now, and the camera's tz param is 32400, which
			// is 9 times 3600 seconds.
			d.findViewById(R.id.date_sync).performClick();
			Wait.until(() -> text(d, R.id.date_timezone).equals("GMT+09:00"));
			f.setTimeZone(TimeZone.getTimeZone("GMT+09:00"));
			assertTrue(Math.abs(System.currentTimeMillis() - f.parse(text(d, R.id.date_time)).getTime()) < 5000);
			assertEquals(String.valueOf(9 * 3600), NativeCaller.camera(GOOD).params.get("tz"));
		} finally {
			TimeZone.setDefault(before);
		}
	}

	@Test
	public void sdCardShowsSpaceAndFormatEmptiesItAfterConfirmation() {
		IpcamClientActivity a = onlineList();
		// Arming motion and one detection leave a clip on the card before the SD screen opens.
		NativeCaller.camera(GOOD).params.put(NativeCaller.MOTION_ARMED, "1");
		NativeCaller.MotionDetected(GOOD);
		SettingSDCardActivity sd = open(settings(a, 0, 7), 4, SettingSDCardActivity.class);
		// Once the card reads Inserted, the screen shows total 7580 and free 7574.
		Wait.until(() -> text(sd, R.id.sd_status).equals("Inserted"));
		assertEquals("7580", text(sd, R.id.sd_total));
		assertEquals("7574", text(sd, R.id.sd_free));

		// Cancelling the confirmation leaves the card's single clip in place.
		sd.findViewById(R.id.sd_format).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, NativeCaller.card(NativeCaller.camera(GOOD)).size());
		// Confirming formats the card: free returns to the total of 7580, and the card holds
		// nothing.
		sd.findViewById(R.id.sd_format).performClick();
		positive();
		Wait.until(() -> text(sd, R.id.sd_free).equals("7580"));
		assertTrue(NativeCaller.card(NativeCaller.camera(GOOD)).isEmpty());
	}

	@Test
	public void othersShowsVersionsAndNewestFirmwareAndUpgradesTheCamera() throws Exception {
		write("firmware.list", "48.53.210.15 fw/48.53.210.15.bin\n48.53.210.12 fw/old.bin\n48.54.210.30 fw/other.bin\n");
		write("fw/48.53.210.15.bin", "48.53.210.15\nimage\n");
		server = FolderServer.start(folder.getRoot());
		IpcamClientActivity a = onlineList();
		SettingActivity s = settings(a, 0, 7);
		OthersSettingActivity o = open(s, 5, OthersSettingActivity.class);
		Wait.until(() -> text(o, R.id.service_sysver_text).equals("48.53.210.15"));
		assertEquals("48.53.210.14", text(o, R.id.sysver));
		assertEquals("2.1.0.8", text(o, R.id.appver));

		// Tapping upgrade shows a confirmation once the looper runs; confirming makes the camera
		// report sys_ver 48.53.210.15.
		o.findViewById(R.id.service_sysver).performClick();
		ShadowLooper.idleMainLooper();
		positive();
		Wait.until(() -> "48.53.210.15".equals(NativeCaller.camera(GOOD).params.get("sys_ver")));
		// A new Others screen shows equal versions, so tapping upgrade only shows a toast that the
		// camera already has it.
		OthersSettingActivity after = open(s, 5, OthersSettingActivity.class);
		Wait.until(() -> text(after, R.id.sysver).equals("48.53.210.15"));
		Wait.until(() -> text(after, R.id.service_sysver_text).equals("48.53.210.15"));
		after.findViewById(R.id.service_sysver).performClick();
		assertEquals("The camera already has this firmware", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void decodeShowsFormatAndSwitchesIt() {
		IpcamClientActivity a = onlineList();
		SettingActivity s = settings(a, 0, 7);
		SettingDecodeActivity d = open(s, 6, SettingDecodeActivity.class);
		// The reading dialog is taken right after opening, and it must close once the query
		// released by the one-second idle is answered.
		android.app.Dialog reading = ShadowDialog.getLatestDialog();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Wait.until(() -> !reading.isShowing());
		// both screens asked the camera with its password, and neither logged it
		for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains("888888"));
		}
		// The screen shows H.264. Switching asks for confirmation, finishes the screen on confirm,
		// and sets the camera's videoFormat to "1".
		assertEquals("The camera sends H.264 video", text(d, R.id.textView1));
		assertEquals("H.264", ((Button) d.findViewById(R.id.btn_format)).getText().toString());
		d.findViewById(R.id.btn_format).performClick();
		positive();
		assertTrue(d.isFinishing());
		Wait.until(() -> "1".equals(NativeCaller.camera(GOOD).params.get("videoFormat")));

		// After the same one-second idle, the reopened screen's button reads H.265.
		SettingDecodeActivity again = open(s, 6, SettingDecodeActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Wait.until(() -> text(again, R.id.btn_format).equals("H.265"));
	}

	@Test
	public void repliesAreReadFromVarPairs() {
		saveCamera(app, "Door", GOOD, "888888");
		// The screens are built directly with cameraid and camera_name, and replies are pushed
		// through CallBackCgiResult without any connection.
		Intent intent = new Intent().putExtra("cameraid", GOOD).putExtra("camera_name", "Door");
		SettingSDCardActivity sd = Robolectric.buildActivity(SettingSDCardActivity.class, intent).setup().get();
		// Pairs are read with or without var, with spaces around values and with semicolons in
		// between: sdtotal=100 and sdfree=40 are both picked up, and format is enabled.
		sd.CallBackCgiResult(GOOD, "get_sdcard.cgi", "var sdstatus=1; var sdtotal=100 ;sdfree=40;");
		ShadowLooper.idleMainLooper();
		assertEquals("100", text(sd, R.id.sd_total));
		assertEquals("40", text(sd, R.id.sd_free));
		assertTrue(sd.findViewById(R.id.sd_format).isEnabled());
		// A reply naming another camera is ignored, so the status stays Inserted.
		sd.CallBackCgiResult(WRONG, "get_sdcard.cgi", "var sdstatus=0;");
		ShadowLooper.idleMainLooper();
		assertEquals("Inserted", text(sd, R.id.sd_status));
		// sdstatus 0 shows No card and disables format.
		sd.CallBackCgiResult(GOOD, "get_sdcard.cgi", "var sdstatus=0;var sdtotal=0;var sdfree=0;");
		ShadowLooper.idleMainLooper();
		assertEquals("No card", text(sd, R.id.sd_status));
		assertFalse(sd.findViewById(R.id.sd_format).isEnabled());

		SettingWifiActivity w = Robolectric.buildActivity(SettingWifiActivity.class, intent).setup().get();
		// Scan entries are placed by their bracket index rather than their order, so A at [0] is
		// row 0 and B at [1] is row 1; an empty wifi_ssid shows None.
		w.CallBackCgiResult(GOOD, "get_wifi_scan.cgi", "var ap_number=2;var ap_ssid[1]=B;var ap_signal[1]=9;var ap_ssid[0]=A;var ap_signal[0]=70;");
		w.CallBackCgiResult(GOOD, "get_wifi.cgi", "var wifi_ssid=;");
		ShadowLooper.idleMainLooper();
		ListView networks = (ListView) w.findViewById(R.id.wifi_list);
		assertEquals("A  70%", networks.getAdapter().getItem(0));
		assertEquals("B  9%", networks.getAdapter().getItem(1));
		assertEquals("None", text(w, R.id.wifi_ssid));
		// A scan reply holding only result=-1 empties the list.
		w.CallBackCgiResult(GOOD, "get_wifi_scan.cgi", "var result=-1;");
		ShadowLooper.idleMainLooper();
		assertEquals(0, networks.getAdapter().getCount());

		SettingDateActivity d = Robolectric.buildActivity(SettingDateActivity.class, intent).setup().get();
		// tz counts seconds ahead of GMT: -16200 is -4.5 h and is shown as GMT-04:30. now=0 shown
		// in that zone is 1969-12-31 19:30:00.
		d.CallBackCgiResult(GOOD, "get_datetime.cgi", "var now=0;var tz=-16200;");
		ShadowLooper.idleMainLooper();
		assertEquals("GMT-04:30", text(d, R.id.date_timezone));
		assertEquals("1969-12-31 19:30:00", text(d, R.id.date_time));
	}

	@Test
	public void refusedSettingsLeaveTheCameraAsItWas() {
		IpcamClientActivity a = onlineList();
		SettingActivity s = settings(a, 0, 7);
		SettingUserActivity u = open(s, 1, SettingUserActivity.class);
		Wait.until(() -> text(u, R.id.user_name).equals("admin"));
		((EditText) u.findViewById(R.id.user_pwd)).setText("one");
		((EditText) u.findViewById(R.id.user_pwd_sure)).setText("two");
		// Entries that differ are caught with a toast before anything is sent.
		u.findViewById(R.id.ok).performClick();
		assertEquals("The two passwords differ", ShadowToast.getTextOfLatestToast());
		// the camera's password changed behind the app's back: the camera refuses the login
		NativeCaller.camera(GOOD).pwd = "elsewhere";
		((EditText) u.findViewById(R.id.user_pwd_sure)).setText("one");
		// With the camera's password changed outside the app, the matching pair is refused: a
		// toast shows, the screen stays open, and the list keeps 888888.
		u.findViewById(R.id.ok).performClick();
		Wait.until(() -> "The camera refused the new user and password".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(u.isFinishing());
		assertEquals("888888", a.listAdapter.getItemContent(0).get("camera_pwd"));
		// Restoring the camera password lets the Wi-Fi part of the test log in.
		NativeCaller.camera(GOOD).pwd = "888888";

		SettingWifiActivity w = open(s, 0, SettingWifiActivity.class);
		ListView networks = (ListView) w.findViewById(R.id.wifi_list);
		Wait.until(() -> networks.getAdapter().getCount() == 3);
		networks.performItemClick(null, 0, 0);
		((EditText) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).setText("short");
		// The camera refuses the key short; a toast says so and the SSID stays None.
		positive();
		Wait.until(() -> "The camera could not take this network".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("None", text(w, R.id.wifi_ssid));
	}

	@Test
	public void noFirmwareServerShowsVersionsAndOffersNoUpgrade() {
		IpcamClientActivity a = onlineList();
		OthersSettingActivity o = open(settings(a, 0, 7), 5, OthersSettingActivity.class);
		// Without a server, the camera version still shows. Six seconds of idle let the firmware
		// lookup end, after which upgrade shows a no-update toast and the server version stays
		// empty.
		Wait.until(() -> text(o, R.id.sysver).equals("48.53.210.14"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		o.findViewById(R.id.service_sysver).performClick();
		assertEquals("No firmware update is available", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(o, R.id.service_sysver_text));
	}

	@Test
	public void othersShowsASystemVersionOfTwoParts() {
		IpcamClientActivity a = onlineList();
		NativeCaller.camera(GOOD).params.put("sys_ver", "53.210");
		// A two-part sys_ver drops the decode entry, so settings waits for 6 entries, and Others
		// shows the version unchanged beside the app version.
		OthersSettingActivity o = open(settings(a, 0, 6), 5, OthersSettingActivity.class);
		Wait.until(() -> text(o, R.id.sysver).equals("53.210"));
		assertEquals("2.1.0.8", text(o, R.id.appver));
	}

	void write(String path, String text) throws Exception {
		// Creates parent folders such as fw, then writes the text as UTF-8 under the temporary
		// root.
		File f = new File(folder.getRoot(), path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
