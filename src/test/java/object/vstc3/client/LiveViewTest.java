/*
 * Drives the single-camera live screen, PlayActivity, end to end against the NativeCaller camera
 * model, through a BridgeService instance bound in setUp. The shared helpers are openPlay,
 * microphone, popupView and record, and the rules and four-camera tests reuse some of them.
 * openPlay connects a camera and waits until the first frame has been drawn. The tests then
 * exercise the controls and check the results: pan, tilt and preset state in NativeCaller.live,
 * camera parameters in NativeCaller.camera, and files and database rows written for thumbnails,
 * snapshots and recordings. Static shadow state, such as the audio source and the AudioTrack
 * listener, is cleared by the tests that set it.
 */
package object.vstc3.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import object.p2pipcam.adapter.PresentAdapter;
import object.p2pipcam.utils.DatabaseUtil;
import vstc2.nativecaller.NativeCaller;

/** Live view jobs (issue #4): the single camera screen with BridgeService and the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewTest {
	/**
	 * Package-visible so other tests in the package can open the same camera.
	 */
	static final String DID = "LIVE-100001-ABCDE";
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// RECORD_AUDIO covers the talk tests, and mounted storage lets the screen write snapshots,
		// recordings and thumbnails.
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		NativeCaller.reset();
		BridgeService service = Robolectric.buildService(BridgeService.class).create().get();
		// Any bindService call for BridgeService made by the screens receives this one service's
		// binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BridgeService.class),
				service.onBind(new Intent()));
	}

	@After
	public void tearDown() {
		NativeCaller.Free();
		NativeCaller.PPPPSetCallbackContext(null);
	}

	/** Connects did (qvga frames) and opens its live view with the extras the camera list gives. */
	static PlayActivity openPlay(String did) {
		// Resolution "5" is set before connecting, and the tests then see 320-pixel-wide frames.
		NativeCaller.camera(did).params.put("resolution", "5");
		NativeCaller.StartPPPPExt(did, "admin", "888888", 1, "", "", 0);
		// The screen is only opened once the camera reports online, so it starts on a live
		// connection.
		Wait.until(() -> NativeCaller.isOnline(did));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class);
		intent.putExtra("camera_type", 1);
		intent.putExtra("stream_type", 3);
		intent.putExtra("camera_name", "Door");
		intent.putExtra("cameraid", did);
		// The same extras the camera list puts in its intent; position is passed as a string.
		intent.putExtra("position", "0");
		PlayActivity play = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
		// Returning only after the first frame is drawn means callers can rely on play.bmp being
		// set.
		Wait.until(() -> play.bmp != null);
		return play;
	}

	/** The microphone hears a 20 ms chunk of a tone on each read. */
	static void microphone() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return 0;
				}
				for (int i = 0; i < size; i++) {
					// Fills the buffer with a repeating byte ramp (0, 7, 14, ...), so the data
					// sent is not silence.
					data[offset + i] = (byte) (i * 7);
				}
				return size;
			}
		});
	}

	static View popupView(int id) {
		// Controls opened from the "more" menu, the preset list and the resolution picker are
		// looked up in the popup window shown last.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup.getContentView().findViewById(id);
	}

	@Test
	public void liveViewDrawsFramesSetsControlsAndReturnsThumbnailToList() {
		NativeCaller.camera(DID).params.put("resolution", "5");
		// The camera reports brightness 77, which the brightness control is later expected to open
		// with.
		NativeCaller.camera(DID).params.put("brightness", "77");
		DatabaseUtil db = new DatabaseUtil(app);
		db.open();
		// The camera must be in the database for the camera list to show a row for it.
		db.createCamera("Door", DID, "admin", "888888");
		db.close();
		IpcamClientActivity list = Robolectric.buildActivity(IpcamClientActivity.class).setup().get();
		// Waits until the first row's pppp_status reaches 2 before tapping it, so the row is not
		// tapped before that status is reported.
		Wait.until(() -> Integer.valueOf(2).equals(list.listAdapter.listItems.get(0).get("pppp_status")));
		ListView listView = list.findViewById(R.id.listviewCamera);
		listView.performItemClick(null, 0, 0);
		// The list starts the live view for a result; the same intent is used to build
		// PlayActivity, and later to return the result.
		Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
		ActivityController<PlayActivity> controller = Robolectric.buildActivity(PlayActivity.class, intent).setup();
		PlayActivity play = controller.get();

		// The progress layout turns invisible and bmp is set once frames are being drawn.
		Wait.until(() -> play.bmp != null && play.findViewById(R.id.progressLayout).getVisibility() == View.INVISIBLE);
		// 320 is the frame width that resolution "5" gives.
		assertEquals(320, play.bmp.getWidth());
		assertNotNull(((ImageView) play.findViewById(R.id.vedioview_standard)).getDrawable());
		// The reported brightness is what the brightness control opens with.
		play.findViewById(R.id.moreptz).performClick();
		popupView(R.id.ptz_brightness).performClick();
		assertEquals(77, ((SeekBar) popupView(R.id.brightseekBar1)).getProgress());

		play.findViewById(R.id.back).performClick();
		assertTrue(play.isFinishing());
		// Running the full teardown is what must stop the stream, and it is checked right after.
		controller.pause().stop().destroy();
		assertNull(NativeCaller.live(DID).stream);
		// Hands the live view's result back to the list, which then shows a 70-pixel-wide
		// thumbnail in the row.
		shadowOf(list).receiveResult(intent, shadowOf(play).getResultCode(), shadowOf(play).getResultIntent());
		BitmapDrawable shown = (BitmapDrawable) list.listAdapter.listItems.get(0).get("camera_snapshot");
		assertEquals(70, shown.getBitmap().getWidth());
		// The list lays its rows out again, each reading its thumbnail back from the saved file.
		listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		// Measuring and laying out the list forces its rows to be built again.
		listView.layout(0, 0, 480, 800);
		db.open();
		Cursor c = db.queryFirstpic(DID);
		assertTrue(c.moveToFirst());
		// The first picture row for the camera must point to a non-empty file.
		assertTrue(new File(c.getString(c.getColumnIndex("filepath"))).length() > 0);
		c.close();
		db.close();
	}

	@Test
	public void arrowsSwipesAndToursMoveTheCamera() {
		PlayActivity play = openPlay(DID);
		NativeCaller.Live live = NativeCaller.live(DID);
		play.findViewById(R.id.ptz_up).performClick();
		// Moves are checked with thresholds of 2 rather than exact values, and waited for, so the
		// test does not depend on how far each command moves the camera or when it arrives.
		Wait.until(() -> live.tilt > 2);
		play.findViewById(R.id.ptz_left).performClick();
		Wait.until(() -> live.pan < -2);
		// Swiping the picture to the left sends 6: the camera turns right.
		play.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 400, 0),
				MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 400, 0), 0, 0);
		Wait.until(() -> live.pan > 2);

		// Vertical tour is a toggle: one click turns it on and a second turns it off.
		play.findViewById(R.id.ptz_vert_tour).performClick();
		assertTrue(live.vertTour);
		play.findViewById(R.id.ptz_vert_tour).performClick();
		assertFalse(live.vertTour);
		play.findViewById(R.id.ptz_hori_tour).performClick();
		int pan = live.pan;
		// Horizontal tour is checked by motion: pan must change from the value it had when the
		// tour started.
		Wait.until(() -> live.pan != pan);
		play.findViewById(R.id.ptz_hori_tour).performClick();
		assertFalse(live.horiTour);
	}

	@Test
	public void presetIsSavedWithItsThumbnailAndRecalled() {
		PlayActivity play = openPlay(DID);
		NativeCaller.Live live = NativeCaller.live(DID);
		// The position the preset will record: pan 40, tilt -10.
		live.pan = 40;
		live.tilt = -10;
		play.findViewById(R.id.preset).performClick();
		ListView presets = (ListView) popupView(R.id.presentlist);
		View row = presets.getAdapter().getView(2, null, presets);
		// The set control is triggered with a touch-down event instead of a click, which is what
		// the row's set view is expected to react to.
		row.findViewById(R.id.presentadapter_set).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
		// Index 0 of a stored preset holds pan, saved here in slot 2.
		assertEquals(40, live.presets.get(2)[0]);
		DatabaseUtil db = new DatabaseUtil(app);
		db.open();
		Cursor c = db.queryAllPresent(DID, "2");
		assertTrue(c.moveToFirst());
		String path = c.getString(c.getColumnIndex("filepath"));
		c.close();
		db.close();
		// The preset's database row for slot "2" must point to a saved, non-empty thumbnail file.
		assertTrue(new File(path).length() > 0);

		live.pan = 0;
		live.tilt = 0;
		// Pan and tilt are zeroed first, so restoring 40 and -10 can only come from recalling the
		// preset.
		row.findViewById(R.id.presentadapter_get).performClick();
		assertEquals(40, live.pan);
		assertEquals(-10, live.tilt);
		// The popup opened again shows the kept thumbnail.
		shadowOf(app).getLatestPopupWindow().dismiss();
		play.findViewById(R.id.preset).performClick();
		ListView again = (ListView) popupView(R.id.presentlist);
		View shown = again.getAdapter().getView(2, null, again).findViewById(R.id.presentadapter_img);
		// A fresh view for row 2 must show the thumbnail as a 50-pixel-wide background.
		assertEquals(50, ((BitmapDrawable) shown.getBackground()).getBitmap().getWidth());
		// Drawing the row again keeps one thumbnail for this camera's position.
		again.getAdapter().getView(2, null, again);
		// Building row 2 a second time must not add a second entry to the static list2.
		assertEquals(1, PresentAdapter.list2.size());
	}

	@Test
	public void frameOfAnotherCameraLeavesTheViewDrawing() throws Exception {
		PlayActivity play = openPlay(DID);
		NativeCaller.StopPPPPLivestream(DID);
		// The pause and main-looper idle let in-flight frames from the stopped stream settle
		// before the foreign frame arrives.
		Thread.sleep(100);
		ShadowLooper.idleMainLooper();
		// A frame tagged with another camera's id is passed in directly.
		play.setVideoData("OTHR-100009-ABCDE", new byte[4], 2, 4, 1, 1);
		// bmp is cleared so only a frame drawn after the foreign one can set it again, proving
		// drawing continued.
		play.bmp = null;
		// The two number arguments are passed through to the camera model unchanged.
		NativeCaller.StartPPPPLivestream(DID, 10, 4);
		Wait.until(() -> play.bmp != null);
	}

	@Test
	public void screenClosedWithoutMicrophonePermissionFinishesCleanly() {
		// With RECORD_AUDIO denied and no camera connected, creating and destroying the screen
		// must still complete.
		shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
		Intent intent = new Intent(app, PlayActivity.class);
		intent.putExtra("cameraid", DID);
		intent.putExtra("position", "0");
		ActivityController<PlayActivity> controller = Robolectric.buildActivity(PlayActivity.class, intent).setup();
		controller.pause().stop().destroy();
		assertTrue(controller.get().isDestroyed());
	}

	@Test
	public void cameraControlsAreKeptAndReportedBack() {
		// The camera starts with flip "2", so the mirror controls below must change it.
		NativeCaller.camera(DID).params.put("flip", "2");
		PlayActivity play = openPlay(DID);
		NativeCaller.Camera camera = NativeCaller.camera(DID);
		// Each row holds a control id, the camera parameter it sets, and the value expected
		// afterwards.
		Object[][] controls = { { R.id.hz60, "mode", "1" }, { R.id.mode_outdoor, "mode", "2" }, { R.id.hz50, "mode", "0" },
				{ R.id.ir_on, "ir", "1" }, { R.id.ir_off, "ir", "0" }, { R.id.ptz_hori_mirror, "flip", "0" },
				{ R.id.ptz_vert_mirror, "flip", "1" }, { R.id.ptz_default_set, "brightness", "0" } };
		for (Object[] control : controls) {
			// The "more" popup is opened again for each control before that control is clicked.
			play.findViewById(R.id.moreptz).performClick();
			popupView((Integer) control[0]).performClick();
			assertEquals(control[2], camera.params.get(control[1]));
		}
		// After the defaults control, contrast is expected at "128".
		assertEquals("128", camera.params.get("contrast"));

		play.findViewById(R.id.moreptz).performClick();
		popupView(R.id.ptz_contrast).performClick();
		SeekBar bar = (SeekBar) popupView(R.id.brightseekBar1);
		bar.setProgress(200);
		// setProgress alone fires only the progress callback, so the stop-tracking callback is
		// called by hand to apply the value 200.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals("200", camera.params.get("contrast"));

		play.findViewById(R.id.ptz_resolution).performClick();
		popupView(R.id.ptz_resolution_h264_vga).performClick();
		// Choosing VGA is confirmed by the next drawn frame being 640 pixels wide.
		Wait.until(() -> play.bmp.getWidth() == 640);

		play.findViewById(R.id.ptz_big).performClick();
		assertEquals("1", camera.params.get("zoom"));
		play.findViewById(R.id.ptz_narrow).performClick();
		assertEquals("0", camera.params.get("zoom"));
		// Reported back: the brightness control now opens with the value the camera keeps.
		play.findViewById(R.id.moreptz).performClick();
		popupView(R.id.ptz_brightness).performClick();
		// The brightness bar now opens at 0, the value the defaults control set.
		assertEquals(0, ((SeekBar) popupView(R.id.brightseekBar1)).getProgress());
	}

	@Test
	public void snapshotWritesJpegWithItsRow() throws Exception {
		PlayActivity play = openPlay(DID);
		play.findViewById(R.id.ptz_takepic).performClick();
		String saved = play.getString(R.string.ptz_takepic_ok);
		// The success toast is the sign that the picture has been saved.
		Wait.until(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
		DatabaseUtil db = new DatabaseUtil(app);
		db.open();
		Cursor c = db.queryAllPicture(DID);
		c.moveToFirst();
		File file = new File(c.getString(c.getColumnIndex("filepath")));
		c.close();
		db.close();
		// Snapshots go under ipcam/takepic, and the saved file must start with the JPEG
		// start-of-image marker FF D8.
		assertTrue(file.getPath().contains("ipcam/takepic"));
		byte[] jpeg = Files.readAllBytes(file.toPath());
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
	}

	/** Opens did's live view and records while the camera sends a few frames. */
	static void record(String did) {
		PlayActivity play = openPlay(did);
		NativeCaller.Live live = NativeCaller.live(did);
		play.findViewById(R.id.ptz_takevideo).performClick();
		int frames = live.frames;
		// Waits for more than three new frames past the count taken when recording started, so the
		// recording contains several frames.
		Wait.until(() -> live.frames > frames + 3);
		play.findViewById(R.id.ptz_takevideo).performClick();
	}

	@Test
	public void recordingWritesVideoFileWithItsRow() throws Exception {
		record(DID);
		File file = new File(NativeCaller.live(DID).recordPath);
		// The H.264 recording must exceed 3 x 320 x 240 = 230400 bytes.
		assertTrue(file.length() > 3 * 320 * 240);
		DatabaseUtil db = new DatabaseUtil(app);
		db.open();
		Cursor c = db.queryAllVideo(DID);
		assertTrue(c.moveToFirst());
		// The video row must store the file's absolute path.
		assertEquals(file.getAbsolutePath(), c.getString(c.getColumnIndex("filepath")));
		c.close();
		db.close();

		// A JPEG camera's pictures also run through the Java-side recorder, into pnpcam/video/*_DID.rec.
		String jpegDid = "JPEG-100002-ABCDE";
		// This firmware value makes the camera send JPEG pictures, so recording goes through the
		// Java-side recorder.
		NativeCaller.camera(jpegDid).params.put("sys_ver", "10.1.20.5");
		record(jpegDid);
		File[] recs = new File(Environment.getExternalStorageDirectory(), "pnpcam/video")
				.listFiles((dir, name) -> name.endsWith("_" + jpegDid + ".rec"));
		// Exactly one .rec file ends with this camera's id, so earlier recordings of other cameras
		// cannot be picked up.
		assertEquals(1, recs.length);
		DataInputStream in = new DataInputStream(new FileInputStream(recs[0]));
		// DataInputStream reads big-endian ints. The file is expected to start with 2, then 12
		// bytes that are skipped, then the length of the first picture and the picture itself.
		assertEquals(2, in.readInt());
		in.skipBytes(12);
		byte[] picture = new byte[in.readInt()];
		in.readFully(picture);
		in.close();
		assertEquals((byte) 0xFF, picture[0]);
		assertEquals((byte) 0xD8, picture[1]);
	}

	@Test
	public void listenPlaysCameraAudioAndTalkSendsMicrophone() {
		AtomicLong played = new AtomicLong();
		// Counts the bytes written to any AudioTrack. AtomicLong is used because writes come from
		// the playback thread while the test thread reads the count.
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> played.addAndGet(data.length);
		ShadowAudioTrack.addAudioDataListener(listener);
		microphone();
		try {
			PlayActivity play = openPlay(DID);
			NativeCaller.Live live = NativeCaller.live(DID);
			play.findViewById(R.id.ptz_audio).performClick();
			// More than 1000 bytes played shows camera audio is flowing; turning listen off must
			// then release the live audio.
			Wait.until(() -> played.get() > 1000);
			play.findViewById(R.id.ptz_audio).performClick();
			assertNull(live.audio);

			play.findViewById(R.id.ptz_microphone).performClick();
			// More than 1000 bytes received by the camera shows the microphone data is being sent.
			Wait.until(() -> live.talkBytes > 1000);
			play.findViewById(R.id.ptz_microphone).performClick();
			assertFalse(live.talking);
		} finally {
			// Both are static shadow state and would otherwise leak into later tests.
			ShadowAudioTrack.removeAudioDataListener(listener);
			ShadowAudioRecord.clearSource();
		}
	}
}
