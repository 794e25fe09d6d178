/*
 * Robolectric tests that go from the camera list into LAN search, local pictures and videos,
 * TF-card playback, motion alarms with their notifications, the alarm log and PictureActivity.
 * Each test starts from NativeCaller's reset state and one BridgeService, whose binder the
 * shadowed application hands to every bindService call. Screens are driven by building each
 * activity from the intent the previous screen started. Static helpers write media and alarm rows
 * straight into DatabaseUtil and read alarm rows back, so tests can seed data before launching
 * screens and then check what the app stored.
 */
package object.vstc3.client;

import static object.vstc3.client.IpcamClientActivityTest.GOOD;
import static object.vstc3.client.IpcamClientActivityTest.WRONG;
import static object.vstc3.client.IpcamClientActivityTest.clickPopupItem;
import static object.vstc3.client.IpcamClientActivityTest.launch;
import static object.vstc3.client.IpcamClientActivityTest.popup;
import static object.vstc3.client.IpcamClientActivityTest.saveCamera;
import static object.vstc3.client.IpcamClientActivityTest.savedCount;
import static object.vstc3.client.IpcamClientActivityTest.status;
import static object.vstc3.client.IpcamClientActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import object.p2pipcam.adapter.SearchListAdapter;
import object.p2pipcam.bean.CameraParamsBean;
import object.p2pipcam.utils.DatabaseUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vstc2.nativecaller.NativeCaller;

/** Issue #6: LAN search, local pictures and videos, TF-card playback, alarms and the alarm log, PictureActivity. */
@RunWith(RobolectricTestRunner.class)
public class SearchAlarmMediaTest {
	Application app;
	/**
	 * Holds the NativeCaller.lanFile path as it stands right after reset; tearDown puts it back
	 * because the LAN search test points it at a temporary file.
	 */
	String lanFile;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// NativeCaller is reset before lanFile is read, so the saved path is the one that reset
		// leaves.
		NativeCaller.reset();
		lanFile = NativeCaller.lanFile;
		BridgeService service = Robolectric.buildService(BridgeService.class).create().get();
		// Registering the service's binder under its ComponentName makes the activities'
		// bindService calls connect to this one service instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BridgeService.class),
				service.onBind(null));
	}

	@After
	public void tearDown() {
		// tearDown runs even when a test fails partway, so later tests search with the default LAN
		// file again.
		NativeCaller.lanFile = lanFile;
	}

	static List<String> searchNames(SearchActivity s) {
		// The cast assumes the list's adapter is a SearchListAdapter; names come back in adapter
		// order, and an empty adapter gives an empty list.
		SearchListAdapter adapter = (SearchListAdapter) ((ListView) s.findViewById(R.id.cameralist)).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add((String) adapter.getItemContent(i).get("camera_name"));
		}
		return names;
	}

	/** Writes a picture file and saves it in the database as a picture of did. */
	static File savePicture(Context context, String did, String name, String date) throws IOException {
		// Pictures go under the external storage's ipcam/takepic directory; mkdirs creates it on
		// first use and does nothing once it exists.
		File file = new File(Environment.getExternalStorageDirectory(), "ipcam/takepic/" + name);
		file.getParentFile().mkdirs();
		// The local media test checks this 8 by 6 size when it reads the shown bitmap's width.
		Bitmap bmp = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		try (OutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The stored row holds the file path with type "picture", and the local media screen lists
		// these rows for did.
		saveMedia(context, did, file.getPath(), "picture", date);
		return file;
	}

	static void saveMedia(Context context, String did, String path, String type, String date) {
		// Each call opens a DatabaseUtil, inserts one row and closes it again, so helpers can run
		// before or between activity launches.
		DatabaseUtil db = new DatabaseUtil(context);
		db.open();
		db.createVideoOrPic(did, path, type, date);
		db.close();
	}

	static List<String> alarmTimes(Context context, String did) {
		DatabaseUtil db = new DatabaseUtil(context);
		db.open();
		Cursor c = db.queryAllAlarmLog(did);
		List<String> times = new ArrayList<String>();
		while (c.moveToNext()) {
			// Each row becomes createtime, a space, then content, for example "2026-12-17 08:00:00
			// Motion Alarm", which is why the tests check endsWith(" Motion Alarm") and count the
			// entries.
			times.add(c.getString(c.getColumnIndex("createtime")) + " " + c.getString(c.getColumnIndex("content")));
		}
		// Cursor and database are closed before returning, because Wait.until may call this helper
		// many times.
		c.close();
		db.close();
		return times;
	}

	static void addAlarm(Context context, String did, String createtime) {
		DatabaseUtil db = new DatabaseUtil(context);
		db.open();
		// Content is always "Motion Alarm", so the rows differ only by camera and createtime.
		db.createAlarmLog(did, "Motion Alarm", createtime);
		db.close();
	}

	@Test
	public void lanSearchListsTheLanRefreshSearchesAgainAndAPickIsAddedAndSaved() throws IOException {
		IpcamClientActivity list = launch();
		list.findViewById(R.id.imgSearchDevice).performClick();
		// The search icon only starts an intent; SearchActivity is built from that same intent, so
		// any extras it carries reach the screen.
		Intent started = shadowOf(list).getNextStartedActivity();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started).setup().get();
		// The default LAN file yields three devices. Waiting for all three, then idling three
		// seconds, lets the searching dialog close before the test checks it.
		Wait.until(() -> searchNames(search).size() == 3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(Arrays.asList("Hall", "Garden gate", "Shop"), searchNames(search));
		assertEquals(3, ((ListView) search.findViewById(R.id.cameralist)).getCount());

		// A LAN file with a single device line replaces the default, so the refreshed search can
		// only find Shop.
		File lan = File.createTempFile("lan", ".txt");
		Files.write(lan.toPath(), "GHIJ-678901-GHIJK 192.0.2.31 80 Shop\n".getBytes(StandardCharsets.UTF_8));
		NativeCaller.lanFile = lan.getPath();
		// Refresh empties the list at once, which the zero count checks; the new search then fills
		// it with the one entry.
		search.findViewById(R.id.imgRefresh).performClick();
		assertEquals(0, searchNames(search).size());
		Wait.until(() -> searchNames(search).size() == 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		((ListView) search.findViewById(R.id.cameralist)).performItemClick(null, 0, 0);
		// Tapping the found device starts AddCameraActivity with camera_option 1. Only the
		// password is typed, so the name and device id come from the search row.
		Intent add = shadowOf(search).getNextStartedActivity();
		assertEquals(1, add.getIntExtra("camera_option", 0));
		AddCameraActivity form = Robolectric.buildActivity(AddCameraActivity.class, add).setup().get();
		type(form, R.id.editPwd, "888888");
		form.findViewById(R.id.done).performClick();
		// Saving returns to the list, where the new camera reaches status 2 under its LAN name and
		// is stored in the database once.
		Wait.until(() -> status(list, "GHIJ-678901-GHIJK") == 2);
		assertEquals("Shop", list.listAdapter.getItemContent(0).get("camera_name"));
		assertEquals(1, savedCount(app, "GHIJ-678901-GHIJK"));
	}

	@Test
	public void searchClosedWhileSearchingTakesItsDialogAlong() {
		// The controller is kept so the activity can be destroyed while the search is still
		// running.
		org.robolectric.android.controller.ActivityController<SearchActivity> search =
				Robolectric.buildActivity(SearchActivity.class).setup();
		Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		android.app.Dialog searching = ShadowDialog.getLatestDialog();
		// Destroying the screen while the searching dialog is up must dismiss that dialog as well.
		search.destroy();
		assertFalse(searching.isShowing());
	}

	@Test
	public void localPicturesAndVideosListTheCameraAndOpenThem() throws IOException {
		// GOOD gets one picture and one video, and the video row records only a path with no file
		// written. The picture saved for WRONG must not appear in GOOD's list.
		saveCamera(app, "Door", GOOD, "888888");
		File picture = savePicture(app, GOOD, "door.png", "2026-12-17 10:00:00");
		saveMedia(app, GOOD, new File(Environment.getExternalStorageDirectory(), "pnpcam/video/door.mp4").getPath(),
				"video", "2026-12-17 11:00:00");
		savePicture(app, WRONG, "yard.png", "2026-12-17 12:00:00");
		IpcamClientActivity list = launch();
		Wait.until(() -> status(list, GOOD) == 2);
		// Item 1 of an online camera's popup opens its local pictures and videos.
		list.showSettingPopWindow(0);
		clickPopupItem(popup(), 1);
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(LocalPicOrVedioList.class.getName(), started.getComponent().getClassName());
		LocalPicOrVedioList media = Robolectric.buildActivity(LocalPicOrVedioList.class, started).setup().get();
		ListView rows = (ListView) media.findViewById(R.id.loca_pic_vedio);
		// Two rows means WRONG's picture was left out; row 0 shows the picture's file name.
		assertEquals(2, rows.getCount());
		assertEquals(picture.getName(), rows.getItemAtPosition(0));

		// Tapping a picture row opens an AlertDialog whose view is an ImageView holding the
		// decoded file, 8 pixels wide as written by savePicture.
		rows.performItemClick(null, 0, 0);
		AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		ImageView img = (ImageView) shadowOf(shown).getView();
		assertEquals(8, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());

		rows.performItemClick(null, 1, 1);
		Intent viewer = shadowOf(media).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("video/*", viewer.getType());
		assertEquals("content", viewer.getData().getScheme());
		assertTrue(viewer.getData().getPath().endsWith("pnpcam/video/door.mp4"));
		assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}

	@Test
	public void localEntryWithoutPicturesOrVideosShowsTheToast() {
		// With a saved camera but no media rows, popup item 1 starts nothing and only shows the
		// localpic_no toast.
		saveCamera(app, "Door", GOOD, "888888");
		IpcamClientActivity list = launch();
		Wait.until(() -> status(list, GOOD) == 2);
		list.showSettingPopWindow(0);
		clickPopupItem(popup(), 1);
		assertNull(shadowOf(list).getNextStartedActivity());
		assertEquals(app.getString(R.string.localpic_no), ShadowToast.getTextOfLatestToast());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // RGB565 frames
	public void tfCardPlaybackListsTheCardAndPlaysTheClipTapped() {
		saveCamera(app, "Door", GOOD, "888888");
		// Motion is armed before MotionDetected so that the detection records a clip on the card;
		// that clip is the one row the playback list shows.
		NativeCaller.camera(GOOD).params.put("motion_armed", "1");
		IpcamClientActivity list = launch();
		Wait.until(() -> status(list, GOOD) == 2);
		NativeCaller.MotionDetected(GOOD);
		list.showSettingPopWindow(0);
		// Item 2 of an online camera's popup is TF-card playback.
		clickPopupItem(popup(), 2);
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(PlayBackTFActivity.class.getName(), started.getComponent().getClassName());
		PlayBackTFActivity tf = Robolectric.buildActivity(PlayBackTFActivity.class, started).setup().get();
		ListView clips = (ListView) tf.findViewById(R.id.playback_list);
		// The list fills asynchronously; once it holds the alarm clip, the empty-card text is
		// hidden.
		Wait.until(() -> clips.getCount() == 1);
		assertTrue(((String) clips.getItemAtPosition(0)).endsWith("_alarm.h264"));
		assertEquals(View.GONE, tf.findViewById(R.id.playback_empty).getVisibility());

		// Tapping the clip starts playback; the test waits until the first decoded frame is set as
		// the image's drawable.
		clips.performItemClick(null, 0, 0);
		ImageView screen = (ImageView) tf.findViewById(R.id.playback_image);
		Wait.until(() -> screen.getDrawable() != null);
		Bitmap frame = ((BitmapDrawable) screen.getDrawable()).getBitmap();
		// The frame has the clip size that NativeCaller gives, and two differing pixels show it is
		// not one flat colour.
		assertEquals(NativeCaller.CLIP_WIDTH, frame.getWidth());
		assertEquals(NativeCaller.CLIP_HEIGHT, frame.getHeight());
		assertTrue(frame.getPixel(0, 0) != frame.getPixel(100, 100));
		// Stop hides the image, and back finishes the screen.
		tf.findViewById(R.id.playback_stop).performClick();
		assertEquals(View.GONE, screen.getVisibility());
		tf.findViewById(R.id.back).performClick();
		assertTrue(tf.isFinishing());
	}

	@Test
	public void tfCardPlaybackIsOnlyOfferedOnlineAndAnEmptyCardSaysSo() {
		saveCamera(app, "Yard", WRONG, "secret");
		saveCamera(app, "Door", GOOD, "888888");
		IpcamClientActivity list = launch();
		// Both cameras must settle first, WRONG at status 8 and GOOD at status 2, because the
		// popup entries depend on status.
		Wait.until(() -> status(list, WRONG) == 8 && status(list, GOOD) == 2);
		list.showSettingPopWindow(0);
		clickPopupItem(popup(), 2);
		// offline: settings, local pictures and videos, alarm log (no TF card)
		assertEquals(AlarmLogActivity.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		// Row 1 is the online camera here, and its popup has the TF entry at index 2.
		list.showSettingPopWindow(1);
		clickPopupItem(popup(), 2);
		Intent started = shadowOf(list).getNextStartedActivity();
		PlayBackTFActivity tf = Robolectric.buildActivity(PlayBackTFActivity.class, started).setup().get();
		TextView empty = (TextView) tf.findViewById(R.id.playback_empty);
		// An empty card gives no clips, and the screen shows playback_no_record in a visible text.
		Wait.until(() -> empty.getText().toString().equals(app.getString(R.string.playback_no_record)));
		assertEquals(View.VISIBLE, empty.getVisibility());
	}

	@Test
	public void motionAlarmIsLoggedAndNotifiedAndTheNotificationOpensTheLog() {
		saveCamera(app, "Door", GOOD, "888888");
		NativeCaller.camera(GOOD).params.put("motion_armed", "1");
		IpcamClientActivity list = launch();
		// With motion armed, one MotionDetected adds exactly one alarm row for GOOD; the Wait
		// polls the database until that row appears.
		Wait.until(() -> status(list, GOOD) == 2);
		NativeCaller.MotionDetected(GOOD);
		Wait.until(() -> alarmTimes(app, GOOD).size() == 1);
		assertTrue(alarmTimes(app, GOOD).get(0).endsWith(" Motion Alarm"));

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification is posted, and its text starts with the camera's name followed
		// by a space.
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		assertTrue(shadowOf(shown.get(0)).getContentText().toString().startsWith("Door "));
		// The notification's pending intent opens AlarmLogActivity, and a log built from that
		// intent lists the single alarm.
		Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		assertEquals(AlarmLogActivity.class.getName(), open.getComponent().getClassName());
		AlarmLogActivity log = Robolectric.buildActivity(AlarmLogActivity.class, open).setup().get();
		assertEquals(1, ((ListView) log.findViewById(R.id.listView1)).getCount());
	}

	@Test
	public void disarmedOrUnknownCamerasReportNoAlarm() {
		// Three detections must be ignored: GOOD while unarmed, WRONG which was never saved, and
		// GOOD armed but after StopPPPP has ended its session.
		saveCamera(app, "Door", GOOD, "888888");
		IpcamClientActivity list = launch();
		Wait.until(() -> status(list, GOOD) == 2);
		NativeCaller.MotionDetected(GOOD);
		NativeCaller.MotionDetected(WRONG);
		NativeCaller.camera(GOOD).params.put("motion_armed", "1");
		NativeCaller.StopPPPP(GOOD);
		NativeCaller.MotionDetected(GOOD);
		// Idling one second lets any posted alarm handling run before the test asserts that no
		// rows and no notifications exist.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, alarmTimes(app, GOOD).size());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void helperNotificationsNameAChannelThatExists() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent open = new Intent(app, AlarmLogActivity.class);
		// Both helper methods post a notification, and each one's channel id must be non-null and
		// registered with the NotificationManager.
		NotificationHelper.getInstances().showNotification(app, "Door", "Motion Alarm", open);
		NotificationHelper.getInstances().showNotificationGoogle(app, "Yard", "Motion Alarm", open);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(2, shown.size());
		for (Notification n : shown) {
			assertTrue(n.getChannelId(), n.getChannelId() != null && nm.getNotificationChannel(n.getChannelId()) != null);
		}
	}

	@Test
	public void alarmLogShowsTheNewest30DeletesOlderAndTapOpensLiveView() {
		saveCamera(app, "Yard", WRONG, "secret");
		saveCamera(app, "Door", GOOD, "888888");
		IpcamClientActivity list = launch();
		Wait.until(() -> status(list, GOOD) == 2);
		// This adds 35 alarms for GOOD, at 08:00 through 08:34, plus one for WRONG at 09:00.
		for (int i = 0; i < 35; i++) {
			addAlarm(app, GOOD, String.format("2026-12-17 08:%02d:00", i));
		}
		addAlarm(app, WRONG, "2026-12-17 09:00:00");
		// Row 1 is GOOD here, and item 3 of its popup opens the alarm log.
		list.showSettingPopWindow(1);
		clickPopupItem(popup(), 3);
		Intent started = shadowOf(list).getNextStartedActivity();
		AlarmLogActivity log = Robolectric.buildActivity(AlarmLogActivity.class, started).setup().get();
		ListView rows = (ListView) log.findViewById(R.id.listView1);
		// Only the newest 30 are listed, newest first, so row 0 is 08:34, and the content shows
		// through the motionalarm string. Opening the log also deleted GOOD's five oldest rows (35
		// minus 30), while WRONG's single row stays.
		assertEquals(30, rows.getCount());
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("2026-12-17 08:34:00", ((TextView) first.findViewById(R.id.alarm_time)).getText().toString());
		assertEquals(app.getString(R.string.motionalarm),
				((TextView) first.findViewById(R.id.alarm_content)).getText().toString());
		assertEquals(View.GONE, log.findViewById(R.id.no_log).getVisibility());
		assertEquals(30, alarmTimes(app, GOOD).size());
		assertEquals(1, alarmTimes(app, WRONG).size());

		// Tapping an alarm opens live view for that camera; position arrives as the string "1",
		// the camera's row in the list.
		rows.performItemClick(null, 0, 0);
		Intent play = shadowOf(log).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(GOOD, play.getStringExtra("cameraid"));
		assertEquals("1", play.getStringExtra("position"));
	}

	@Test
	public void alarmLogOfACameraWithoutAlarmsSaysNoLog() {
		// The log is built straight from an intent holding cameraid and camera_name, so no list
		// screen is needed.
		Intent intent = new Intent(app, AlarmLogActivity.class).putExtra("cameraid", GOOD).putExtra("camera_name", "Door");
		AlarmLogActivity log = Robolectric.buildActivity(AlarmLogActivity.class, intent).setup().get();
		// With no alarm rows, the no_log text shows and the list is hidden.
		assertEquals(View.VISIBLE, log.findViewById(R.id.no_log).getVisibility());
		assertEquals(View.GONE, log.findViewById(R.id.listView1).getVisibility());
	}

	@Test
	public void alarmLogReopenedForAnotherCameraShowsThatCamerasLog() {
		addAlarm(app, GOOD, "2026-12-17 08:00:00");
		addAlarm(app, GOOD, "2026-12-17 08:01:00");
		addAlarm(app, WRONG, "2026-12-17 09:00:00");
		Intent door = new Intent(app, AlarmLogActivity.class).putExtra("cameraid", GOOD).putExtra("camera_name", "Door");
		// The controller is kept so that newIntent can be delivered to the same activity.
		org.robolectric.android.controller.ActivityController<AlarmLogActivity> log =
				Robolectric.buildActivity(AlarmLogActivity.class, door).setup();
		ListView rows = (ListView) log.get().findViewById(R.id.listView1);
		assertEquals(2, rows.getCount());
		// newIntent for WRONG must reload the same ListView: its count drops from GOOD's 2 to
		// WRONG's 1, and row 0 shows WRONG's time.
		log.newIntent(new Intent(app, AlarmLogActivity.class).putExtra("cameraid", WRONG).putExtra("camera_name", "Yard"));
		assertEquals(1, rows.getCount());
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("2026-12-17 09:00:00", ((TextView) first.findViewById(R.id.alarm_time)).getText().toString());
	}

	@Test
	public void pictureActivityListsCamerasWithLiveStatusAndPhoneModeOpensLocalPictures() {
		saveCamera(app, "Door", GOOD, "888888");
		saveCamera(app, "Yard", WRONG, "secret");
		IpcamClientActivity list = launch();
		Wait.until(() -> status(list, GOOD) == 2 && status(list, WRONG) == 8);
		// listcamera carries the list adapter's items, so PictureActivity starts with the same
		// cameras and statuses.
		Intent intent = new Intent(app, PictureActivity.class).putExtra("listcamera", list.listAdapter.getListItems());
		PictureActivity pictures = Robolectric.buildActivity(PictureActivity.class, intent).setup().get();
		ListView rows = (ListView) pictures.findViewById(R.id.piclistview);
		assertEquals(2, rows.getCount());
		assertEquals(2, ((CameraParamsBean) rows.getItemAtPosition(0)).getStatus());
		// Setting WRONG's device password to the saved one and tapping its row in the list
		// connects it; PictureActivity's row 1 then reaches status 2 without being reopened.
		NativeCaller.camera(WRONG).pwd = "secret";
		((ListView) list.findViewById(R.id.listviewCamera)).performItemClick(null, 1, 1);
		Wait.until(() -> ((CameraParamsBean) rows.getItemAtPosition(1)).getStatus() == 2);
		// Status 2 is rendered as "Online" in the picture row.
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("Online", ((TextView) row.findViewById(R.id.picture_status)).getText().toString());

		// In phone mode, tapping a camera opens that camera's local pictures and passes its id as
		// cameraid.
		pictures.findViewById(R.id.picture_phone).performClick();
		rows.performItemClick(null, 1, 1);
		Intent local = shadowOf(pictures).getNextStartedActivity();
		assertEquals(LocalPicOrVedioList.class.getName(), local.getComponent().getClassName());
		assertEquals(WRONG, local.getStringExtra("cameraid"));
	}

	@Test
	public void closingOnePictureScreenLeavesAnotherOneWorking() {
		// Two PictureActivity screens show the same camera; destroying the older one must still
		// leave the newer one's taps starting an activity with GOOD's id.
		CameraParamsBean door = new CameraParamsBean();
		door.setDid(GOOD);
		var older = Robolectric.buildActivity(PictureActivity.class, new Intent(app, PictureActivity.class)
				.putExtra("listcamera", new ArrayList<CameraParamsBean>(Arrays.asList(door)))).setup();
		PictureActivity newer = Robolectric.buildActivity(PictureActivity.class, new Intent(app, PictureActivity.class)
				.putExtra("listcamera", new ArrayList<CameraParamsBean>(Arrays.asList(door)))).setup().get();
		older.destroy();
		((ListView) newer.findViewById(R.id.piclistview)).performItemClick(null, 0, 0);
		assertEquals(GOOD, shadowOf(newer).getNextStartedActivity().getStringExtra("cameraid"));
	}
}
