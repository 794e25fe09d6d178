/*
 * Checks three rules of the live view against the NativeCaller camera model and a PlayActivity
 * opened through LiveViewTest.openPlay. A single-colour I420 frame must convert to the expected
 * RGB565 pixel. Five presets saved at different pan positions must each be recalled to their own
 * position. Turning listen on must end talk, and the reverse. Each test starts from a reset
 * NativeCaller with a bound BridgeService and frees it afterwards.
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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import java.nio.ByteBuffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import vstc2.nativecaller.NativeCaller;

/** Rules the live view rests on: YUV420 to RGB565, the preset command numbers, listen and talk exclusion. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveRulesTest {
	/**
	 * A camera id of its own, kept apart from the one LiveViewTest uses.
	 */
	private static final String DID = "RULE-200002-ABCDE";

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		// RECORD_AUDIO is granted for the talk test, and storage is reported mounted so the screen
		// finds external storage available.
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		NativeCaller.reset();
		BridgeService service = Robolectric.buildService(BridgeService.class).create().get();
		// Registers the service's binder so any bindService call for BridgeService made by the
		// screens receives this instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BridgeService.class),
				service.onBind(new Intent()));
	}

	@After
	public void tearDown() {
		NativeCaller.Free();
		NativeCaller.PPPPSetCallbackContext(null);
		// The microphone source set by LiveViewTest.microphone is static, so it is cleared here to
		// keep it out of later tests.
		ShadowAudioRecord.clearSource();
	}

	/** One 2x2 I420 frame of a single colour, converted and drawn the way the screens draw it. */
	private static int drawn(int y, int u, int v) {
		// I420 for 2x2 is four Y bytes followed by one U and one V byte, since each chroma plane
		// is a quarter the size of the luma plane.
		byte[] yuv = { (byte) y, (byte) y, (byte) y, (byte) y, (byte) u, (byte) v };
		// RGB565 takes two bytes per pixel, so 2 x 2 pixels need 8 bytes.
		byte[] rgb = new byte[2 * 2 * 2];
		NativeCaller.YUV4202RGB565(yuv, rgb, 2, 2);
		Bitmap bmp = Bitmap.createBitmap(2, 2, Bitmap.Config.RGB_565);
		bmp.copyPixelsFromBuffer(ByteBuffer.wrap(rgb));
		// Every pixel carries the same colour, so any one of them stands for the whole frame.
		return bmp.getPixel(1, 1);
	}

	@Test
	public void yuv420ConvertsToRgb565() {
		// Luma 235 and 16 with neutral chroma 128 are the top and bottom of video-range luma and
		// must map exactly to white and black. The saturated colours are checked only within
		// margins, because RGB565 keeps just 5 or 6 bits per channel.
		assertEquals(Color.WHITE, drawn(235, 128, 128));
		assertEquals(Color.BLACK, drawn(16, 128, 128));
		int red = drawn(81, 90, 240);
		assertTrue(Color.red(red) > 240 && Color.green(red) < 16 && Color.blue(red) < 16);
		int blue = drawn(41, 240, 110);
		assertTrue(Color.blue(blue) > 240 && Color.red(blue) < 16 && Color.green(blue) < 16);
	}

	@Test
	public void presetNSavesWith30Plus2NAndRecallsWith31Plus2N() {
		PlayActivity play = LiveViewTest.openPlay(DID);
		NativeCaller.Live live = NativeCaller.live(DID);
		play.findViewById(R.id.preset).performClick();
		// Each preset n is saved at a different pan (10, 20, 30, 40, 50), so a preset stored in
		// the wrong slot would show up as the wrong pan when recalled.
		for (int n = 0; n < 5; n++) {
			live.pan = 10 * n + 10;
			play.show(n);
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Lets queued main-thread work finish before the next preset is saved.
			ShadowLooper.idleMainLooper();
		}
		assertEquals(5, live.presets.size());
		// Recalling in reverse order means each recall must move pan away from the value the
		// previous recall left behind.
		for (int n = 4; n >= 0; n--) {
			play.showgetImage(n);
			assertEquals(10 * n + 10, live.pan);
		}
	}

	@Test
	public void listenAndTalkExcludeEachOther() {
		LiveViewTest.microphone();
		PlayActivity play = LiveViewTest.openPlay(DID);
		NativeCaller.Live live = NativeCaller.live(DID);
		// Listen on opens the camera audio. Talk then takes over and closes it, listen again ends
		// talk and reopens it, and a second listen click closes the audio.
		play.findViewById(R.id.ptz_audio).performClick();
		assertNotNull(live.audio);
		play.findViewById(R.id.ptz_microphone).performClick();
		assertNull(live.audio);
		assertTrue(live.talking);
		play.findViewById(R.id.ptz_audio).performClick();
		assertFalse(live.talking);
		assertNotNull(live.audio);
		play.findViewById(R.id.ptz_audio).performClick();
		assertNull(live.audio);
	}
}
