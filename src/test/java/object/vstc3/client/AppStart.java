/*
 * Starts the app the way the launcher would, under Robolectric, after saving three cameras in the
 * database. It then waits for the camera list to settle, prints each row's text and writes a 480
 * by 800 PNG of the window. The BridgeService built here is registered as the binder for its
 * component before the activity is built, so a bind to that component gets this service. It
 * asserts nothing and only reports.
 */
package object.vstc3.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import object.p2pipcam.utils.DatabaseUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app's launcher under Robolectric with the stand-ins of stubs/, as Android would start it.
 * Saves three cameras first (one good, one with a wrong password, one with an invalid id), lets them connect,
 * prints what the camera list shows and writes a screenshot to target/start/camera-list.png. It drives nothing else.
 * Run with: mvn -q -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		DatabaseUtil db = new DatabaseUtil(app);
		db.open();
		db.createCamera("Front door", "ABCD-123456-ABCDE", "admin", "888888");
		db.createCamera("Garden", "BCDE-234567-BCDEF", "admin", "secret");
		db.createCamera("Garage", "not-a-camera", "admin", "888888");
		db.close();

		BridgeService service = Robolectric.buildService(BridgeService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BridgeService.class),
				service.onBind(null));

		// Resolves the launcher activity from the package's manifest instead of naming a class.
		// get(0) throws if no activity answers MAIN with the LAUNCHER category.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
		Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, main).setup().get();

		ListView list = (ListView) activity.findViewById(R.id.listviewCamera);
		// Waiting first means the printed and drawn rows show settled statuses rather than a
		// connecting state.
		Wait.until(() -> rowsSettled(list));
		View root = activity.getWindow().getDecorView();
		// The decor view is measured and laid out by hand at 480 by 800, the bitmap's size, so
		// draw has bounds to paint into.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);

		System.out.println("Camera list of " + launcher.activityInfo.name + ":");
		for (int i = 0; i < list.getChildCount(); i++) {
			System.out.println("  " + texts(list.getChildAt(i)).trim());
		}
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/start/camera-list.png");
		// mkdirs creates target/start when it is not there yet.
		out.getParentFile().mkdirs();
		FileOutputStream stream = new FileOutputStream(out);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
		System.out.println("Screenshot: " + out.getAbsolutePath());
	}

	/** True once no row of the list still shows a connecting state. */
	private static boolean rowsSettled(ListView list) {
		// The list is measured and laid out on every check, because ListView creates its row views
		// during layout. Without this, getChildCount would not reflect the adapter.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, 480, 800);
		String all = "";
		for (int i = 0; i < list.getChildCount(); i++) {
			all += texts(list.getChildAt(i));
		}
		// The child count must exceed three, one more than the saved cameras. The lowercase match
		// catches the "Connecting" status text.
		return list.getChildCount() > 3 && !all.toLowerCase().contains("connecting");
	}

	private static String texts(View view) {
		// Collects, depth first, the text of every TextView with two spaces after each. Views that
		// are neither TextView nor ViewGroup add nothing.
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "  ";
		}
		String s = "";
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				s += texts(group.getChildAt(i));
			}
		}
		return s;
	}
}
