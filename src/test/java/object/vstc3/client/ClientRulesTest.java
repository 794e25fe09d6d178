/*
 * Checks, one at a time, the rules the camera list relies on. These are how status and mode codes
 * become row text, which server and mode a camera id's prefix selects when the list connects it,
 * and that DatabaseUtil keeps edits, deletions and picture records across a close and reopen. It
 * also checks that the add form refuses an empty id. Before each test, setUp resets NativeCaller
 * and binds a freshly created BridgeService, so no camera state carries over between tests.
 */
package object.vstc3.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import object.p2pipcam.content.Custom;
import object.p2pipcam.utils.DatabaseUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import vstc2.nativecaller.NativeCaller;

/** Issue #3: the rules the camera list's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ClientRulesTest {
	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		NativeCaller.reset();
		BridgeService service = Robolectric.buildService(BridgeService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BridgeService.class),
				service.onBind(null));
	}

	@Test
	public void statusAndModeCodesShowAsText() {
		IpcamClientActivity a = Robolectric.buildActivity(IpcamClientActivity.class).setup().get();
		a.listAdapter.AddCamera("Door", "ABCD-123456-ABCDE", "admin", "pwd");
		ListView list = (ListView) a.findViewById(R.id.listviewCamera);
		// Indexed by code + 1: code -1 shows statuses[0] "Unknown", code 2 shows statuses[3]
		// "Online", and code 8 shows statuses[9] "Wrong password".
		String[] statuses = { "Unknown", "Connecting", "Initialising", "Online", "Connection failed", "Disconnected",
				"Invalid ID", "Camera not online", "Connection timed out", "Wrong password" };
		for (int code = -1; code <= 8; code++) {
			a.listAdapter.UpdateCameraStatus("ABCD-123456-ABCDE", code);
			// Passing null as the convert view asks the adapter for a new row, so the text
			// reflects the latest update and not a reused view.
			TextView status = (TextView) a.listAdapter.getView(0, null, list).findViewById(R.id.textPPPPStatus);
			assertEquals(statuses[code + 1], status.getText().toString());
		}
		String[] modes = { "Unknown mode", "P2P", "Relay" };
		for (int mode = 0; mode <= 2; mode++) {
			a.listAdapter.UpdateCameraType("ABCD-123456-ABCDE", mode);
			TextView text = (TextView) a.listAdapter.getView(0, null, list).findViewById(R.id.textPPPPMode);
			assertEquals(modes[mode], text.getText().toString());
		}
	}

	@Test
	public void didPrefixChoosesTheServiceAndMode() {
		// Each case is an id, the expected server and the expected mode. The lowercase "vste"
		// still expects vsteservice, VSTD and VSTF expect mode 1 while the rest expect 0, and an
		// unknown prefix expects an empty server.
		String[][] cases = { { "VSTA-000001-AAAAA", Custom.vstaservice, "0" }, { "ELSO-000002-AAAAA", Custom.elsoservice, "0" },
				{ "vste-000003-AAAAA", Custom.vsteservice, "0" }, { "VSTD-000004-AAAAA", Custom.vstdservice, "1" },
				{ "VSTF-000005-AAAAA", Custom.vstfservice, "1" }, { "VSTG-000006-AAAAA", Custom.vstgservice, "0" },
				{ "ABCD-000007-AAAAA", "", "0" } };
		for (String[] c : cases) {
			IpcamClientActivityTest.saveCamera(app, "cam", c[0], "888888");
		}
		// Launching the list is what should hand each saved camera to NativeCaller. The loop below
		// then reads back the server and mode recorded under each id.
		Robolectric.buildActivity(IpcamClientActivity.class).setup();
		for (String[] c : cases) {
			NativeCaller.Camera camera = NativeCaller.camera(c[0]);
			// The id is the assertion message, so a failure names the case.
			assertEquals(c[0], c[1], camera.server);
			assertEquals(c[0], Integer.parseInt(c[2]), camera.mode);
		}
	}

	@Test
	public void databaseRoundTrip() {
		DatabaseUtil db = new DatabaseUtil(app);
		db.open();
		// Passwords containing an apostrophe check that the write and the update both keep the
		// quote character intact.
		db.createCamera("Door", "ABCD-123456-ABCDE", "admin", "it's");
		db.createCamera("Yard", "BCDE-234567-BCDEF", "admin", "888888");
		assertTrue(db.updateCamera("ABCD-123456-ABCDE", "Porch", "CDEF-345678-CDEFG", "root", "new'pwd"));
		// The first update moved the camera to a new id, so a second update under the old id finds
		// no row and must return false.
		assertFalse(db.updateCamera("ABCD-123456-ABCDE", "x", "y", "z", "w"));
		assertTrue(db.deleteCamera("BCDE-234567-BCDEF"));
		db.addFirstpic("CDEF-345678-CDEFG", "/pic/first.jpg");
		db.createVideoOrPic("CDEF-345678-CDEFG", "/pic/1.jpg", "picture", "2026-01-02_10_00_00");
		db.close();

		// Reopening reads everything back through a fresh open, not the session that wrote it.
		db.open();
		Cursor c = db.fetchAllCameras();
		assertEquals(1, c.getCount());
		c.moveToNext();
		// Columns 1 to 4 hold name, id, user and password, in the order of createCamera's
		// arguments.
		assertEquals("Porch", c.getString(1));
		assertEquals("CDEF-345678-CDEFG", c.getString(2));
		assertEquals("root", c.getString(3));
		assertEquals("new'pwd", c.getString(4));
		Cursor first = db.queryFirstpic("CDEF-345678-CDEFG");
		first.moveToNext();
		assertEquals("/pic/first.jpg", first.getString(first.getColumnIndex("filepath")));
		assertEquals(1, db.queryAllPicture("CDEF-345678-CDEFG").getCount());
		assertEquals(0, db.queryAllVideo("CDEF-345678-CDEFG").getCount());
		assertEquals(1, db.queryVideoOrPictureByDate("CDEF-345678-CDEFG", "2026-01-02_10_00_00", "picture").getCount());
		db.close();
	}

	@Test
	public void addFormRefusesAnEmptyId() {
		AddCameraActivity empty = Robolectric.buildActivity(AddCameraActivity.class).setup().get();
		empty.findViewById(R.id.done).performClick();
		// Pressing Done with the id field untouched must keep the form open and explain why in a
		// toast.
		assertFalse(empty.isFinishing());
		assertEquals("Please enter the camera DID", ShadowToast.getTextOfLatestToast());
	}
}
