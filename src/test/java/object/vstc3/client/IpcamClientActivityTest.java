/*
 * Drives the camera list end to end. Cameras are saved with DatabaseUtil, the list activity is
 * launched under Robolectric, and NativeCaller's per-id records set and report what each device
 * does. Each test then checks what the rows, broadcasts, database and NativeCaller show. Status
 * codes follow the texts in ClientRulesTest: 2 is Online, 5 Invalid ID and 8 Wrong password. The
 * helpers find a row by camera id, open the per-camera popup and settings screen, and fill form
 * fields. setUp gives each test a reset NativeCaller and a freshly bound BridgeService.
 */
package object.vstc3.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.HashSet;
import java.util.Set;

import object.p2pipcam.dialog.MainSettingDialog;
import object.p2pipcam.utils.DatabaseUtil;
import object.p2pipcam.utils.MySharedPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import vstc2.nativecaller.NativeCaller;

/** Issue #3: the launcher's jobs, run through the camera list, BridgeService and the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IpcamClientActivityTest {
	/**
	 * GOOD saved with 888888 reaches status 2, WRONG saved with "secret" ends at 8, and OTHER is
	 * the id an edit moves a camera to.
	 */
	static final String GOOD = "ABCD-123456-ABCDE";
	static final String WRONG = "BCDE-234567-BCDEF";
	static final String OTHER = "CDEF-345678-CDEFG";

	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		NativeCaller.reset();
		BridgeService service = Robolectric.buildService(BridgeService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BridgeService.class),
				service.onBind(null));
	}

	/**
	 * Every camera is saved with user admin, using its own open and close, so the row is in the
	 * database before a launch reads it.
	 */
	static void saveCamera(Context context, String name, String did, String pwd) {
		DatabaseUtil db = new DatabaseUtil(context);
		db.open();
		db.createCamera(name, did, "admin", pwd);
		db.close();
	}

	/**
	 * Counts rows whose column 2, the id, equals did. Anything other than the expected 0 or 1
	 * shows a missing or duplicated save.
	 */
	static int savedCount(Context context, String did) {
		DatabaseUtil db = new DatabaseUtil(context);
		db.open();
		Cursor c = db.fetchAllCameras();
		int n = 0;
		while (c.moveToNext()) {
			if (c.getString(2).equals(did)) {
				n++;
			}
		}
		c.close();
		db.close();
		return n;
	}

	/**
	 * setup() takes the activity through create, start, resume and visible, so whatever the list
	 * does on start has run when this returns.
	 */
	static IpcamClientActivity launch() {
		return Robolectric.buildActivity(IpcamClientActivity.class).setup().get();
	}

	/** The row as the list draws it. */
	static View row(IpcamClientActivity a, int position) {
		// A null convert view makes getView build the row anew from the adapter's current data.
		return a.listAdapter.getView(position, null, (ListView) a.findViewById(R.id.listviewCamera));
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static int position(IpcamClientActivity a, String did) {
		for (int i = 0; i < a.listAdapter.getCount(); i++) {
			// Linear search on each item's "cameraid" entry, returning -1 when no item matches.
			if (did.equals(a.listAdapter.getItemContent(i).get("cameraid"))) {
				return i;
			}
		}
		return -1;
	}

	static int status(IpcamClientActivity a, String did) {
		int i = position(a, did);
		// -99 marks a missing camera. No status code from -1 to 8 equals it, so comparisons with a
		// real code stay false until the row exists.
		return i < 0 ? -99 : (Integer) a.listAdapter.getItemContent(i).get("pppp_status");
	}

	static String statusText(IpcamClientActivity a, String did) {
		return text(row(a, position(a, did)), R.id.textPPPPStatus);
	}

	/** The statuses the list announced for did (its camera_status_change broadcasts), in order. */
	static List<Integer> statusesSent(Application app, String did) {
		List<Integer> statuses = new ArrayList<Integer>();
		// Robolectric records every broadcast sent through the application. Only
		// camera_status_change for this id is counted, and -1 stands for a missing pppp_status
		// extra.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("camera_status_change".equals(i.getAction()) && did.equals(i.getStringExtra("cameraid"))) {
				statuses.add(i.getIntExtra("pppp_status", -1));
			}
		}
		return statuses;
	}

	static MainSettingDialog popup() {
		// The newest dialog shown, cast to MainSettingDialog, so callers use it straight after
		// opening the popup.
		return (MainSettingDialog) ShadowDialog.getLatestDialog();
	}

	static void clickPopupItem(MainSettingDialog d, int index) {
		((LinearLayout) d.mRoot.findViewById(R.id.setting_items)).getChildAt(index).performClick();
		// Idling the main looper runs whatever the click posted, so its effects are visible to the
		// caller.
		ShadowLooper.idleMainLooper();
	}

	/** Popup of the camera at position, Settings: the settings screen it opens. */
	static ActivityController<SettingActivity> openSettings(IpcamClientActivity a, int position) {
		// Item 0 of the popup is Settings. The settings screen is then built from the very intent
		// the list started, so it sees the same extras.
		a.showSettingPopWindow(position);
		clickPopupItem(popup(), 0);
		Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
		return Robolectric.buildActivity(SettingActivity.class, settings).setup();
	}

	static void type(android.app.Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	@Test
	public void startListsSavedCamerasAndConnectsThem() {
		saveCamera(app, "Door", GOOD, "888888");
		saveCamera(app, "Yard", WRONG, "secret");
		saveCamera(app, "Bad", "not-a-did", "888888");
		IpcamClientActivity a = launch();

		assertEquals(3, a.listAdapter.getCount());
		View door = row(a, position(a, GOOD));
		assertEquals("Door", text(door, R.id.cameraDevName));
		assertEquals(GOOD, text(door, R.id.cameraDevID));
		// All three must hold at once: GOOD online at 2, WRONG at 8 for the wrong password, and
		// the malformed id at 5 for an invalid id.
		Wait.until(() -> status(a, GOOD) == 2 && status(a, WRONG) == 8 && status(a, "not-a-did") == 5);
		// GOOD's broadcasts must be 0 (Connecting) and then 2 (Online), with no other or repeated
		// status.
		assertEquals(Arrays.asList(0, 2), statusesSent(app, GOOD));
		assertEquals("Online", statusText(a, GOOD));
		// Mode 1 is shown as "P2P", and the check waits for that text to appear.
		Wait.until(() -> text(row(a, position(a, GOOD)), R.id.textPPPPMode).equals("P2P"));
		assertEquals("Wrong password", statusText(a, WRONG));
		assertEquals("Invalid ID", statusText(a, "not-a-did"));
		// Every saved id, the malformed one included, must be in the "tags" string set of that
		// preferences file.
		Set<String> tags = app.getSharedPreferences("push_standin", Context.MODE_PRIVATE).getStringSet("tags", null);
		assertEquals(new HashSet<String>(Arrays.asList(GOOD, WRONG, "not-a-did")), tags);
	}

	@Test
	public void addCameraAppearsIsSavedAndConnects() {
		IpcamClientActivity a = launch();
		// The add button starts AddCameraActivity for a result. The test builds the form from that
		// intent and passes its result back by hand with receiveResult, because Robolectric does
		// not deliver it between separately built activities.
		a.findViewById(R.id.imgAddDevice).performClick();
		Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(AddCameraActivity.class.getName(), started.getComponent().getClassName());
		AddCameraActivity form = Robolectric.buildActivity(AddCameraActivity.class, started).setup().get();
		type(form, R.id.editName, "Garage");
		type(form, R.id.editDID, GOOD);
		type(form, R.id.editPwd, "888888");
		form.findViewById(R.id.done).performClick();
		// A complete form finishes itself, so isFinishing confirms the input was accepted.
		assertTrue(form.isFinishing());
		shadowOf(a).receiveResult(started, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());

		assertEquals("Garage", a.listAdapter.getItemContent(0).get("camera_name"));
		Wait.until(() -> status(a, GOOD) == 2);
		// Exactly one saved row must exist, and a relaunch must list it again.
		assertEquals(1, savedCount(app, GOOD));
		IpcamClientActivity restarted = launch();
		assertEquals(GOOD, restarted.listAdapter.getItemContent(0).get("cameraid"));

		// the list's footer row opens the same form
		ListView list = (ListView) restarted.findViewById(R.id.listviewCamera);
		// Position getCount() lies one past the last camera, so the click reaches the row after
		// the cameras.
		list.performItemClick(null, restarted.listAdapter.getCount(), 0);
		assertEquals(AddCameraActivity.class.getName(),
				shadowOf(restarted).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void editCameraRestartsTheSessionUnderTheNewIdAndStopsTheOldOne() {
		saveCamera(app, "Door", GOOD, "888888");
		IpcamClientActivity a = launch();
		Wait.until(() -> status(a, GOOD) == 2);
		SettingActivity settings = openSettings(a, 0).get();
		ListView edits = (ListView) settings.findViewById(R.id.editcameralist);
		edits.performItemClick(null, 0, 0);
		// Item 0 of the settings list starts the edit form with a plain start, not for a result,
		// and the form is built from that intent with GOOD prefilled.
		Intent edit = shadowOf(settings).getNextStartedActivity();
		AddCameraActivity form = Robolectric.buildActivity(AddCameraActivity.class, edit).setup().get();
		assertEquals(GOOD, ((EditText) form.findViewById(R.id.editDID)).getText().toString());
		// The device record under OTHER gets password "secret" before the form is sent, so the
		// edited camera can connect under its new id.
		NativeCaller.camera(OTHER).pwd = "secret";
		type(form, R.id.editName, "Porch");
		type(form, R.id.editDID, OTHER);
		type(form, R.id.editPwd, "secret");
		form.findViewById(R.id.done).performClick();

		Wait.until(() -> status(a, OTHER) == 2);
		assertEquals("Porch", a.listAdapter.getItemContent(0).get("camera_name"));
		assertEquals("secret", a.listAdapter.getItemContent(0).get("camera_pwd"));
		// The old id must be offline in NativeCaller with no saved row left, while OTHER has
		// exactly one.
		assertFalse(NativeCaller.isOnline(GOOD));
		assertEquals(0, savedCount(app, GOOD));
		assertEquals(1, savedCount(app, OTHER));
		// the camera is no longer online under its old id
		assertFalse(a.listAdapter.statuslist.stream().anyMatch(m -> GOOD.equals(m.get("cameraid"))));

		// renamed under the same id, the camera is online once, under its new name, so multi-view shows it once
		SettingActivity again = openSettings(a, 0).get();
		((ListView) again.findViewById(R.id.editcameralist)).performItemClick(null, 0, 0);
		// The second edit changes only the name, so id OTHER and its password stay as they were.
		AddCameraActivity rename = Robolectric.buildActivity(AddCameraActivity.class,
				shadowOf(again).getNextStartedActivity()).setup().get();
		type(rename, R.id.editName, "Porch North");
		rename.findViewById(R.id.done).performClick();
		// Waits until statuslist carries the new name. Multi-view must then get exactly one id and
		// one name, which shows the rename left no second online entry.
		Wait.until(() -> status(a, OTHER) == 2
				&& a.listAdapter.statuslist.stream().anyMatch(m -> "Porch North".equals(m.get("camera_name"))));
		a.findViewById(R.id.ptz_vert_muscreen).performClick();
		Intent four = shadowOf(a).getNextStartedActivity();
		assertEquals(Arrays.asList(OTHER), four.getStringArrayListExtra("didlist"));
		assertEquals(Arrays.asList("Porch North"), four.getStringArrayListExtra("namelist"));
	}

	@Test
	public void deleteCameraRemovesItFromListAndDatabase() {
		saveCamera(app, "Door", GOOD, "888888");
		IpcamClientActivity a = launch();
		Wait.until(() -> status(a, GOOD) == 2);
		a.showSettingPopWindow(0);
		clickPopupItem(popup(), 0);
		Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started).setup().get();
		((ListView) settings.findViewById(R.id.editcameralist)).performItemClick(null, 1, 1);
		// Item 1 of the settings list asks for a delete confirmation. The positive button
		// confirms, idling lets the settings screen finish with its result, and that result is
		// forwarded to the list by hand.
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(settings.isFinishing());
		shadowOf(a).receiveResult(started, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());

		// The list, the database and the NativeCaller session must all have lost the camera.
		assertEquals(0, a.listAdapter.getCount());
		assertEquals(0, savedCount(app, GOOD));
		assertFalse(NativeCaller.isOnline(GOOD));
	}

	@Test
	public void tapReconnectsAnOfflineCameraAndOpensAnOnlineOne() {
		saveCamera(app, "Door", GOOD, "888888");
		// The device password differs from the saved one, so the first connect ends at 8.
		// Restoring it lets a tap on the offline row reconnect and reach 2.
		NativeCaller.camera(GOOD).pwd = "changed";
		IpcamClientActivity a = launch();
		Wait.until(() -> status(a, GOOD) == 8);
		NativeCaller.camera(GOOD).pwd = "888888";
		ListView list = (ListView) a.findViewById(R.id.listviewCamera);
		list.performItemClick(null, 0, 0);
		Wait.until(() -> status(a, GOOD) == 2);

		// A second tap, now on an online row, must start PlayActivity for a result with the
		// camera's id.
		list.performItemClick(null, 0, 0);
		Intent play = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(GOOD, play.getStringExtra("cameraid"));
	}

	@Test
	public void popupOpensByLongPressOrSettingsButtonAndClosesOnTapOutside() {
		saveCamera(app, "Door", GOOD, "888888");
		IpcamClientActivity a = launch();
		Wait.until(() -> status(a, GOOD) == 2);
		ListView list = (ListView) a.findViewById(R.id.listviewCamera);
		// The long press goes straight to the listener, with null for the view. The popup holds
		// four items, and a click on its root closes it.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		MainSettingDialog byLongPress = popup();
		assertTrue(byLongPress.isShowing());
		assertEquals(4, ((LinearLayout) byLongPress.mRoot.findViewById(R.id.setting_items)).getChildCount());
		byLongPress.mRoot.performClick();
		assertFalse(byLongPress.isShowing());

		View button = row(a, 0).findViewById(R.id.imgBtnPPPPSetting);
		long t = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent, so the popup must open on touch down rather than on a click.
		// The identity check proves a new popup was shown.
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		MainSettingDialog byButton = popup();
		assertTrue(byButton != byLongPress && byButton.isShowing());
		byButton.mRoot.performClick();
		assertFalse(byButton.isShowing());
	}

	@Test
	public void backAsksBeforeExitingAndCancelKeepsTheList() {
		IpcamClientActivity a = launch();
		// the "back" broadcast reaches myreceiver, which moves the list behind
		app.sendBroadcast(new Intent("back").setPackage(app.getPackageName()));
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(a).isTaskMovedToBack());
		// A back press is a down event followed by an up. The list must ask before finishing, and
		// the negative button closes the dialog and leaves the list open.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		assertFalse(a.isFinishing());
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(exit.isShowing());
		assertFalse(a.isFinishing());

		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// A second back press confirmed with the positive button finishes the activity.
		assertTrue(a.isFinishing());
	}

	@Test
	public void closingBeforeTheServiceConnectsFinishes() {
		// The activity is stopped and destroyed right after start, and it must still reach
		// destroyed.
		ActivityController<IpcamClientActivity> c = Robolectric.buildActivity(IpcamClientActivity.class).create().start();
		c.stop().destroy();
		assertTrue(c.get().isDestroyed());
	}

	@Test
	public void multiViewWithNoCameraOnlineShowsTheAlert() {
		saveCamera(app, "Yard", WRONG, "secret");
		IpcamClientActivity a = launch();
		Wait.until(() -> status(a, WRONG) == 8);
		// With no camera at status 2, the multi-view button must show an alert and start nothing.
		a.findViewById(R.id.ptz_vert_muscreen).performClick();
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		assertEquals("No camera is online", shadowOf(alert).getMessage().toString());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void cameraTypeIsReadFromGetStatusAndSaved() {
		saveCamera(app, "Door", GOOD, "888888");
		// The device reports sys_ver 10.1.64.5. The list is expected to save its third part, 64,
		// under the key did + "_cameratype".
		NativeCaller.camera(GOOD).params.put("sys_ver", "10.1.64.5");
		IpcamClientActivity a = launch();
		Wait.until(() -> "64".equals(MySharedPreferenceUtil.getPackName(app, GOOD + "_cameratype", null)));
	}
}
