package object.vstc3.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import object.p2pipcam.customComponent.MyScrollLayout;
import object.p2pipcam.utils.DatabaseUtil;
import vstc2.nativecaller.NativeCaller;

/** Four-camera view (issue #4): pages of four tiles from the camera list's online cameras. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1000dp")
public class PlayFourTest {
	private static final String[] DIDS = { "FOUR-300001-ABCDE", "FOUR-300002-ABCDE", "FOUR-300003-ABCDE",
			"FOUR-300004-ABCDE", "FOUR-300005-ABCDE" };

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		NativeCaller.reset();
		BridgeService service = Robolectric.buildService(BridgeService.class).create().get();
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
		ViewGroup tiles = (ViewGroup) pages.getChildAt(page);
		return ((ImageView) tiles.getChildAt(slot).findViewById(R.id.showimage)).getDrawable();
	}

	@Test
	public void onlineCamerasShowInPagesOfFourTapOpensOneBackStopsAll() {
		DatabaseUtil db = new DatabaseUtil(RuntimeEnvironment.getApplication());
		db.open();
		for (String did : DIDS) {
			NativeCaller.camera(did).params.put("resolution", "5");
			db.createCamera(did.substring(0, 4), did, "admin", "888888");
		}
		db.close();
		// The second camera's firmware streams JPEG pictures, the others H.264 (decoded YUV420).
		NativeCaller.camera(DIDS[1]).params.put("sys_ver", "10.1.20.5");
		IpcamClientActivity list = Robolectric.buildActivity(IpcamClientActivity.class).setup().get();
		Wait.until(() -> list.listAdapter.statuslist.size() == DIDS.length);
		list.findViewById(R.id.ptz_vert_muscreen).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		PlayActivity_four four = Robolectric.buildActivity(PlayActivity_four.class, intent).setup().get();

		// Page 0 shows the first four cameras, still after the other page is built (3 s).
		MyScrollLayout pages = four.findViewById(R.id.image_hor);
		Wait.until(() -> pages.getChildCount() == 2);
		Drawable before = tile(four, 0, 3);
		Wait.until(() -> tile(four, 0, 3) != before && tile(four, 0, 0) != null && tile(four, 0, 1) != null);
		assertNull(tile(four, 1, 0));

		pages.snapToScreen(1);
		Wait.until(() -> tile(four, 1, 0) != null);
		assertNull(NativeCaller.live(DIDS[0]).stream);
		assertNotNull(NativeCaller.live(DIDS[4]).stream);

		((ViewGroup) pages.getChildAt(1)).getChildAt(0).performClick();
		Intent play = shadowOf(four).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(DIDS[4], play.getStringExtra("cameraid"));
		assertTrue(four.isFinishing());
		assertNull(NativeCaller.live(DIDS[4]).stream);

		PlayActivity_four again = Robolectric.buildActivity(PlayActivity_four.class, intent).setup().get();
		Wait.until(() -> tile(again, 0, 0) != null);
		again.findViewById(R.id.back).performClick();
		assertTrue(again.isFinishing());
		for (String did : DIDS) {
			assertNull(NativeCaller.live(did).stream);
		}
	}
}
