/*
 * Exercises PlayActivity_four, which shows online cameras four tiles to a page in a
 * MyScrollLayout. Each page streams only its own cameras, and leaving the screen stops every
 * stream. One test goes from the camera list to the grid, pages across, opens a single camera from
 * a tile and backs out. Two tests build the grid directly from intent extras in relay mode through
 * relayFour. They check the relay countdown shown on a newly shown page, and that undecodable
 * frames neither crash a thread nor change a tile. The tile and timeLeft helpers read a page's
 * slot by index, and the h1000dp qualifier gives a screen tall enough for the grid.
 */
package object.vstc3.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import object.p2pipcam.customComponent.MyScrollLayout;
import object.p2pipcam.utils.DatabaseUtil;
import vstc2.nativecaller.NativeCaller;

/** Four-camera view (issue #4): pages of four tiles from the camera list's online cameras. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1000dp")
public class PlayFourTest {
	/**
	 * Five cameras make two pages: four tiles on page 0 and one on page 1.
	 */
	private static final String[] DIDS = { "FOUR-300001-ABCDE", "FOUR-300002-ABCDE", "FOUR-300003-ABCDE",
			"FOUR-300004-ABCDE", "FOUR-300005-ABCDE" };

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		NativeCaller.reset();
		BridgeService service = Robolectric.buildService(BridgeService.class).create().get();
		// Any bindService call for BridgeService made by the screens receives this service's
		// binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BridgeService.class),
				service.onBind(new Intent()));
	}

	@After
	public void tearDown() {
		NativeCaller.Free();
		NativeCaller.PPPPSetCallbackContext(null);
	}

	private static Drawable tile(PlayActivity_four four, int page, int slot) {
		MyScrollLayout pages = four.findViewById(R.id.image_hor);
		// Children of the scroll layout are pages, and each page's children are its tiles in slot
		// order.
		ViewGroup tiles = (ViewGroup) pages.getChildAt(page);
		return ((ImageView) tiles.getChildAt(slot).findViewById(R.id.showimage)).getDrawable();
	}

	@Test
	public void onlineCamerasShowInPagesOfFourTapOpensOneBackStopsAll() {
		DatabaseUtil db = new DatabaseUtil(RuntimeEnvironment.getApplication());
		db.open();
		for (String did : DIDS) {
			NativeCaller.camera(did).params.put("resolution", "5");
			// The first four characters of each id serve as the camera's name.
			db.createCamera(did.substring(0, 4), did, "admin", "888888");
		}
		db.close();
		// The second camera's firmware streams JPEG pictures, the others H.264 (decoded YUV420).
		NativeCaller.camera(DIDS[1]).params.put("sys_ver", "10.1.20.5");
		IpcamClientActivity list = Robolectric.buildActivity(IpcamClientActivity.class).setup().get();
		// Waits until all five cameras have a status before opening the grid.
		Wait.until(() -> list.listAdapter.statuslist.size() == DIDS.length);
		list.findViewById(R.id.ptz_vert_muscreen).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		PlayActivity_four four = Robolectric.buildActivity(PlayActivity_four.class, intent).setup().get();

		// Page 0 shows the first four cameras, still after the other page is built (3 s).
		MyScrollLayout pages = four.findViewById(R.id.image_hor);
		Wait.until(() -> pages.getChildCount() == 2);
		// Slot 3's current drawable is kept so the wait below only passes once a new frame has
		// replaced it.
		Drawable before = tile(four, 0, 3);
		Wait.until(() -> tile(four, 0, 3) != before && tile(four, 0, 0) != null && tile(four, 0, 1) != null);
		// Page 1's tile stays empty while page 0 is shown, so its camera is not yet drawing.
		assertNull(tile(four, 1, 0));

		pages.snapToScreen(1);
		Wait.until(() -> tile(four, 1, 0) != null);
		// Moving to page 1 must stop page 0's streams and start page 1's, so camera 0 has no
		// stream and camera 4 has one.
		assertNull(NativeCaller.live(DIDS[0]).stream);
		assertNotNull(NativeCaller.live(DIDS[4]).stream);

		((ViewGroup) pages.getChildAt(1)).getChildAt(0).performClick();
		Intent play = shadowOf(four).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(DIDS[4], play.getStringExtra("cameraid"));
		assertTrue(four.isFinishing());
		// Opening the single view finishes the grid and stops that camera's stream.
		assertNull(NativeCaller.live(DIDS[4]).stream);

		PlayActivity_four again = Robolectric.buildActivity(PlayActivity_four.class, intent).setup().get();
		Wait.until(() -> tile(again, 0, 0) != null);
		again.findViewById(R.id.back).performClick();
		assertTrue(again.isFinishing());
		// Back must leave no camera streaming.
		for (String did : DIDS) {
			assertNull(NativeCaller.live(did).stream);
		}
	}

	/** The four-camera view of DIDS, every camera in relay mode (2); online cameras stream. */
	private static PlayActivity_four relayFour(boolean online) {
		// The id list doubles as the name list, and one list of 2s is passed as both positionlist
		// and stypelist.
		ArrayList<String> dids = new ArrayList<String>(Arrays.asList(DIDS));
		ArrayList<Integer> modes = new ArrayList<Integer>();
		for (String did : DIDS) {
			NativeCaller.camera(did).params.put("resolution", "5");
			if (online) {
				// When online is false the cameras are never connected, so frames only come from
				// what the test passes in.
				NativeCaller.StartPPPPExt(did, "admin", "888888", 1, "", "", 0);
			}
			modes.add(2);
		}
		// Waiting on DIDS[4] alone is treated as the sign that the cameras are connected.
		Wait.until(() -> !online || NativeCaller.isOnline(DIDS[4]));
		// Robolectric's native graphics find their NIO classes on first use, which fails on a decode thread.
		Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565).copyPixelsFromBuffer(ByteBuffer.allocate(2));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivity_four.class)
				.putStringArrayListExtra("didlist", dids).putStringArrayListExtra("namelist", dids)
				.putIntegerArrayListExtra("positionlist", modes).putIntegerArrayListExtra("stypelist", modes);
		return Robolectric.buildActivity(PlayActivity_four.class, intent).setup().get();
	}

	/**
	 * The tile's limittime text is where the relay countdown is shown.
	 */
	private static CharSequence timeLeft(PlayActivity_four four, int page, int slot) {
		MyScrollLayout pages = four.findViewById(R.id.image_hor);
		ViewGroup tiles = (ViewGroup) pages.getChildAt(page);
		return ((TextView) tiles.getChildAt(slot).findViewById(R.id.limittime)).getText();
	}

	@Test
	public void relayTimeLimitCountsOneSecondATickOnTheNewPage() {
		PlayActivity_four four = relayFour(true);
		MyScrollLayout pages = four.findViewById(R.id.image_hor);
		// Both pages exist and page 0 shows frames before the test moves on.
		Wait.until(() -> pages.getChildCount() == 2 && tile(four, 0, 0) != null && tile(four, 0, 1) != null);

		pages.snapToScreen(1);
		// Two frames shown on the new page: each one asks for the countdown.
		Drawable black = tile(four, 1, 0);
		Wait.until(() -> tile(four, 1, 0) != black);
		Drawable first = tile(four, 1, 0);
		// Each of the two frames asks for the countdown, which must not make it count faster.
		Wait.until(() -> tile(four, 1, 0) != first);
		// Advancing 1.5 s of main-looper time is enough for one one-second tick but not two; the
		// expected 179 is read against that, and an extra running countdown would show a lower
		// number.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(four.getString(R.string.p2p_relay_mode_time_out) + 179 + four.getString(R.string.str_second),
				timeLeft(four, 1, 0).toString());
		// Page 1 has no second camera: the first page's countdown for that tile has ended.
		assertEquals("", timeLeft(four, 1, 1).toString());
	}

	@Test
	public void aFrameThatFailsToDecodeLeavesTheTileAsItIs() throws InterruptedException {
		PlayActivity_four four = relayFour(false);
		// Bound, with page 0 taken: the offline cameras send nothing, the test sends the frames.
		Wait.until(() -> ShadowToast.getLatestToast() != null);
		// Uncaught exceptions on decode threads are collected instead of being lost. The list is
		// copy-on-write because those threads add to it while the test thread reads it.
		List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			for (int slot = 0; slot < 4; slot++) {
				// Three bytes cannot hold a 320 x 240 frame, so each decode must fail.
				four.setVideoData(DIDS[slot], new byte[] { 1, 2, 3 }, 0, 3, 320, 240);
			}
			shadowOf(Looper.getMainLooper()).idle();
			// Runs posted main-thread work, then gives the decode threads half a second to finish
			// or fail.
			Thread.sleep(500);
		} finally {
			// The previous handler is put back even if sending the frames throws.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		// Comparing against "[]" makes a failure print the collected exceptions.
		assertEquals("[]", crashes.toString());
		// The cameras are offline and the frames were bad, so slots 1 and 3 must still have no
		// picture.
		assertNull(tile(four, 0, 1));
		assertNull(tile(four, 0, 3));
	}
}
