/*
 * Robolectric tests of the app's update check, run at launch by IpcamClientActivity and from
 * AboutActivity's check button, against a FolderServer serving a temporary folder. setUp binds
 * BridgeService, mounts external storage and writes a fixed 300 KB random payload as
 * files/client-update.apk. Each test writes an XML feed naming a version relative to the installed
 * versionName, starts the server, and polls with Wait.until for a dialog, a toast, the server's
 * request log or the end of the launch thread. Results are checked against update.apk in external
 * storage and against the started-activity queue, and tearDown stops any server a test started.
 */
package object.vstc3.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.FolderServer;
import vstc2.nativecaller.NativeCaller;

/** Issue #7: the update checks at launch and from About, against the server stand-in serving a temp folder. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
	/**
	 * A fresh root per test; files written under it are requested by their relative path, so
	 * "Updates/2001/camera.xml" appears in the server log as "/Updates/2001/camera.xml".
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	Application app;
	FolderServer server;
	/**
	 * Filled in setUp from Random seed 7, so the content is the same on every run and can be
	 * compared byte for byte with the downloaded file.
	 */
	byte[] apk = new byte[300 * 1024];

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		NativeCaller.reset();
		// The shadow answers any bindService for BridgeService with this instance's binder, so
		// activities that bind to it get a connection under Robolectric.
		BridgeService service = Robolectric.buildService(BridgeService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BridgeService.class),
				service.onBind(null));
		// The download lands under getExternalStorageDirectory, which is where downloaded() looks.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new Random(7).nextBytes(apk);
		write("files/client-update.apk", apk);
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Feeds are built from this value: appending ".1" gives a version with one more part, so an
	 * installed 2.0 would be offered 2.0.1.
	 */
	String appVersion() throws Exception {
		return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
	}

	void write(String path, byte[] data) throws IOException {
		File f = new File(folder.getRoot(), path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
	}

	/** Writes a feed at path naming version ver, with the download on the feed's own host, and starts the server. */
	void serveFeed(String path, String host, String ver) throws IOException {
		// The download URL takes its host from the caller, while its path matches the payload
		// written in setUp.
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><VSTARCAM><ver>" + ver + "</ver><downloadurl>http://" + host
				+ "/files/client-update.apk</downloadurl></VSTARCAM>";
		write(path, xml.getBytes(StandardCharsets.UTF_8));
		// The server starts only after the feed exists, and is kept in a field so tearDown can
		// stop it.
		server = FolderServer.start(folder.getRoot());
	}

	File downloaded() {
		return new File(Environment.getExternalStorageDirectory().getPath(), "update.apk");
	}

	static AlertDialog waitForDialog() {
		// the latest dialog that is not the check's or the download's spinner
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		// Returns whatever dialog is latest once the wait ends; Wait.until fails the test after 10
		// seconds.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	void waitForDownload() {
		// The end of a download is detected by the latest toast reading R.string.downloadinstall,
		// and Wait.until idles the main looper between polls so that toast gets posted.
		String done = app.getString(R.string.downloadinstall);
		Wait.until(() -> done.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Whether the launcher's update check (its LaunchUpdateCheck thread) is still at work. */
	static boolean launchCheckRunning() {
		// Scans every live thread's stack for a frame of the nested LaunchUpdateCheck class; false
		// means the check has finished or never started.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : stack) {
				if (e.getClassName().equals(IpcamClientActivity.class.getName() + "$LaunchUpdateCheck")) {
					return true;
				}
			}
		}
		return false;
	}

	static Intent installerStarted(android.app.Activity a) {
		Intent i;
		// Each getNextStartedActivity call removes an intent from the queue, so this drains it up
		// to the first ACTION_VIEW and returns null if there is none.
		while ((i = shadowOf(a).getNextStartedActivity()) != null) {
			if (Intent.ACTION_VIEW.equals(i.getAction())) {
				return i;
			}
		}
		return null;
	}

	@Test
	public void launchWithNewerVersionDownloadsAndSignatureCheckRefusesTheFile() throws Exception {
		// One version part more than installed, so the launch check offers an update.
		serveFeed("Updates/2001/camera.xml", "update.example", appVersion() + ".1");
		IpcamClientActivity a = Robolectric.buildActivity(IpcamClientActivity.class).setup().get();

		AlertDialog d = waitForDialog();
		CheckBox cb = (CheckBox) d.findViewById(R.id.isupdate);
		assertEquals(app.getString(R.string.viewupdates), cb.getText().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForDownload();

		// Once the download is done the latest dialog is the download's progress dialog, whose
		// message ends at 100%.
		ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.alreadydown) + "100%", shadowOf(progress).getMessage().toString());
		assertArrayEquals(apk, Files.readAllBytes(downloaded().toPath()));
		// The file arrived intact, yet no ACTION_VIEW intent may have been started.
		assertNull("an unsigned APK must not reach the installer", installerStarted(a));
	}

	@Test
	public void launchNoClosesTheDialogWithoutDownload() throws Exception {
		serveFeed("Updates/2001/camera.xml", "update.example", appVersion() + ".1");
		Robolectric.buildActivity(IpcamClientActivity.class).setup();

		AlertDialog d = waitForDialog();
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The negative button only dismisses, so once the dialog is gone update.apk must not
		// exist.
		Wait.until(() -> !d.isShowing());
		assertFalse(downloaded().exists());
	}

	@Test
	public void launchWithSameVersionShowsNothing() throws Exception {
		serveFeed("Updates/2001/camera.xml", "update.example", appVersion());
		Robolectric.buildActivity(IpcamClientActivity.class).setup();

		// With an equal version no dialog should appear, so the test waits until the feed was
		// requested and the launch thread has ended, then idles once more so any dialog posted
		// late would be showing before the assertion.
		Wait.until(() -> server.served().contains("/Updates/2001/camera.xml") && !launchCheckRunning());
		ShadowLooper.idleMainLooper();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void launchWithoutServerTheListWorks() {
		// No server is started here, so the launch check cannot reach a feed while the list keeps
		// working.
		IpcamClientActivityTest.saveCamera(app, "door", IpcamClientActivityTest.GOOD, "888888");
		IpcamClientActivity a = Robolectric.buildActivity(IpcamClientActivity.class).setup().get();

		Wait.until(() -> IpcamClientActivityTest.status(a, IpcamClientActivityTest.GOOD) == 2 && !launchCheckRunning());
		ShadowLooper.idleMainLooper();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// On failure the message shows the title and text of the unexpected dialog.
		assertNull(d == null ? null : shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage(), d);
	}

	@Test
	public void aboutCheckUpdateShowsBothVersionsDownloadsAndSignatureCheckRefusesTheFile() throws Exception {
		// The About check reads update.xml, not the launcher's camera.xml.
		serveFeed("Updates/2001/update.xml", "update.vendor.example", appVersion() + ".1");
		IpcamClientActivity main = Robolectric.buildActivity(IpcamClientActivity.class).setup().get();
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		// Opens About the way a user would, by selecting the item with the str_about title from
		// the options menu, then builds AboutActivity from the captured intent.
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findMenuItem(app.getString(R.string.str_about)));
		Intent about = shadowOf(main).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class, about).setup().get();

		a.findViewById(R.id.checkupdate_shou).performClick();
		AlertDialog d = waitForDialog();
		String msg = shadowOf(d).getMessage().toString();
		// The offer must name both the installed version and the one offered.
		assertTrue(msg, msg.contains(appVersion()) && msg.contains(appVersion() + ".1"));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForDownload();

		assertArrayEquals(apk, Files.readAllBytes(downloaded().toPath()));
		assertNull("an unsigned APK must not reach the installer", installerStarted(a));
	}

	@Test
	public void aboutWithSameVersionSaysUpToDate() throws Exception {
		serveFeed("Updates/2001/update.xml", "update.vendor.example", appVersion());
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();

		a.findViewById(R.id.checkupdate_shou).performClick();
		AlertDialog d = waitForDialog();
		assertEquals(app.getString(R.string.updateversion), shadowOf(d).getMessage().toString());

		// an older version with more parts is not offered either
		d.dismiss();
		server.stop();
		serveFeed("Updates/2001/update.xml", "update.vendor.example", "0.9.9");
		a.findViewById(R.id.checkupdate_shou).performClick();
		// After dismiss the latest dialog can still be d, so this waits for a dialog other than d
		// before reading the second answer.
		Wait.until(() -> waitForDialog() != d);
		AlertDialog older = waitForDialog();
		assertEquals(app.getString(R.string.updateversion), shadowOf(older).getMessage().toString());
	}

	@Test
	public void aboutOnlineManualOpensTheBrowser() {
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		View manual = a.findViewById(R.id.online_cd);
		manual.performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		// Only the host of the opened address is checked.
		assertEquals("cd.vendor.example", i.getData().getHost());
	}
}
