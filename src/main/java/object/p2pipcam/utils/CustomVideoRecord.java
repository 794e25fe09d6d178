/*
 * Every frame of one recording goes to the same open stream. The synchronized methods keep a frame
 * write and the close from interleaving. After stopRecordVideo, the next frame opens a new file
 * named from the current time and the DID.
 */
package object.p2pipcam.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import object.vstc3.client.PlayActivity;

/**
 * Java-side recorder of the live view's frames: each frame handed to VideoRecordData is appended
 * (type, width, height, time span, length, bytes) to a file in pnpcam/video, opened at the first
 * frame and closed by stopRecordVideo.
 */
public class CustomVideoRecord implements PlayActivity.VideoRecorder {
	private static final String LOG_TAG = "CustomVideoRecord";
	private Context context;
	private String strDID;
	private DataOutputStream outStream = null;

	public CustomVideoRecord(Context context, String did) {
		this.context = context;
		this.strDID = did;
	}

	@Override
	public synchronized void VideoRecordData(int FrameType, byte[] pVideoData,
			int nWidth, int nHeight, int nTimeSpan) {
		try {
			// The file is created lazily, at the first frame after construction or after a stop.
			if (outStream == null) {
				File dir = new File(Environment.getExternalStorageDirectory(), "pnpcam/video");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				String date = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss").format(new Date());
				outStream = new DataOutputStream(new FileOutputStream(new File(dir, date + "_" + strDID + ".rec")));
			}
			// For frame types 1 and 2 the whole array is written; for any other type nWidth is
			// used as the byte count.
			int len = FrameType == 1 || FrameType == 2 ? pVideoData.length : nWidth;
			// Each frame starts with five big-endian ints (20 bytes), then len data bytes.
			outStream.writeInt(FrameType);
			outStream.writeInt(nWidth);
			outStream.writeInt(nHeight);
			outStream.writeInt(nTimeSpan);
			outStream.writeInt(len);
			outStream.write(pVideoData, 0, len);
		} catch (IOException e) {
			// On a write error the frame is dropped and the stream stays open for the next one.
			Log.e(LOG_TAG, "VideoRecordData: " + e.getMessage());
		}
	}

	public synchronized void stopRecordVideo() {
		// Stopping without any recorded frame does nothing.
		if (outStream == null) {
			return;
		}
		try {
			outStream.close();
		} catch (IOException e) {
			Log.e(LOG_TAG, "stopRecordVideo: " + e.getMessage());
		}
		outStream = null;
	}
}
