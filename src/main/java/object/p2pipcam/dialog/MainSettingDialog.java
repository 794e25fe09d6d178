/*
 * Builds the popup's entries from a label list chosen by status and centres them at two thirds of
 * the screen width inside a full-screen transparent window. Each entry dismisses the dialog and
 * then reports its index and the entry count to the listener.
 */
package object.p2pipcam.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import object.vstc3.client.R;

/**
 * The per-camera popup. Online (status 2): settings, local pictures and videos, TF-card playback,
 * alarm log; otherwise: settings, local pictures and videos, alarm log. mRoot (id root) fills the
 * screen around the entries, so a tap outside them reaches its click listener.
 */
public class MainSettingDialog extends Dialog {

	public interface OnListener {
		/**
		 * count tells the two lists apart: index 2 means TF playback when count is 4 and alarm log
		 * when count is 3.
		 */
		void onItemClick(int index, int count);
	}

	public View mRoot;
	private OnListener listener;

	public MainSettingDialog(Context context, int screenWidth, int screenHeight, int ppppStatus) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mRoot = LayoutInflater.from(context).inflate(R.layout.main_setting_dialog, null);
		LinearLayout items = (LinearLayout) mRoot.findViewById(R.id.setting_items);
		int[] labels;
		if (ppppStatus == 2) {
			labels = new int[] { R.string.setting, R.string.main_setting_local, R.string.main_setting_tf,
					R.string.main_setting_alarmlog };
		} else {
			labels = new int[] { R.string.setting, R.string.main_setting_local, R.string.main_setting_alarmlog };
		}
		final int count = labels.length;
		for (int i = 0; i < count; i++) {
			final int index = i;
			TextView item = (TextView) LayoutInflater.from(context).inflate(R.layout.main_setting_item, items, false);
			item.setText(labels[i]);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is dismissed before the listener runs, and it is dismissed even
					// when no listener is set.
					dismiss();
					if (listener != null) {
						listener.onItemClick(index, count);
					}
				}
			});
			items.addView(item);
		}
		// A 720-pixel-wide screen gives entries 480 pixels wide, centred horizontally.
		items.setLayoutParams(new android.widget.FrameLayout.LayoutParams(screenWidth * 2 / 3,
				ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
		setContentView(mRoot, new ViewGroup.LayoutParams(screenWidth, screenHeight));
		// The transparent background and match-parent size let mRoot cover the whole screen, which
		// the outside-tap handling on mRoot relies on.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public void setOnClickListener(OnListener listener) {
		this.listener = listener;
	}
}
