/*
 * StartRecord builds the AudioRecord once and starts a reader thread. StopRecord clears the
 * running flag, joins that thread and then stops recording, keeping the AudioRecord for the next
 * start. releaseRecord does both and frees it, so a later StartRecord builds a new one. The
 * callback runs on the reader thread, not the caller's.
 */
package object.p2pipcam.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * Records the microphone (8000 Hz, mono, 16-bit PCM) on its own thread and hands each chunk
 * read to the AudioRecordResult given at construction.
 */
public class CustomAudioRecorder {
	private static final String LOG_TAG = "CustomAudioRecorder";
	private static final int SAMPLE_RATE = 8000;
	/**
	 * 640 bytes of 16-bit mono PCM is 320 samples, which is 40 ms at 8000 Hz.
	 */
	private static final int CHUNK_SIZE = 640;

	public interface AudioRecordResult {
		void AudioRecordData(byte[] data, int len);
	}

	private AudioRecordResult audioRecordResult = null;
	private AudioRecord m_in_rec = null;
	private Thread recordThread = null;
	private boolean bRecordThreadRunning = false;

	public CustomAudioRecorder(AudioRecordResult audioRecordResult) {
		this.audioRecordResult = audioRecordResult;
	}

	public void StartRecord() {
		synchronized (this) {
			// A repeated start is ignored while the thread runs.
			if (bRecordThreadRunning) {
				return;
			}
			// If the device cannot be opened, no thread starts and the flag stays false.
			if (!initRecord()) {
				return;
			}
			bRecordThreadRunning = true;
			recordThread = new Thread(new RecordThread());
			recordThread.start();
		}
	}

	public void StopRecord() {
		synchronized (this) {
			if (!bRecordThreadRunning) {
				return;
			}
			bRecordThreadRunning = false;
			try {
				recordThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			recordThread = null;
			// Stopped only after the join, so the reader thread has already left its read loop.
			m_in_rec.stop();
		}
	}

	public void releaseRecord() {
		StopRecord();
		synchronized (this) {
			if (m_in_rec != null) {
				m_in_rec.release();
				m_in_rec = null;
			}
		}
	}

	private boolean initRecord() {
		// An AudioRecord kept from an earlier start is reused.
		if (m_in_rec != null) {
			return true;
		}
		int minBufSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// The device buffer holds at least one chunk and is then doubled; a minimum below 640
		// gives 640 * 2 = 1280 bytes.
		if (minBufSize < CHUNK_SIZE) {
			minBufSize = CHUNK_SIZE;
		}
		try {
			m_in_rec = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
					minBufSize * 2);
		} catch (SecurityException e) {
			Log.e(LOG_TAG, "no microphone permission");
			return false;
		}
		if (m_in_rec.getState() != AudioRecord.STATE_INITIALIZED) {
			Log.e(LOG_TAG, "AudioRecord not initialized");
			m_in_rec.release();
			m_in_rec = null;
			return false;
		}
		return true;
	}

	class RecordThread implements Runnable {
		@Override
		public void run() {
			// Started on each thread start, paired with stop in StopRecord.
			m_in_rec.startRecording();
			byte[] buffer = new byte[CHUNK_SIZE];
			while (bRecordThreadRunning) {
				int nRead = m_in_rec.read(buffer, 0, CHUNK_SIZE);
				// Zero or a negative error code from read delivers nothing.
				if (nRead > 0) {
					// Copied because buffer is overwritten by the next read.
					byte[] data = new byte[nRead];
					System.arraycopy(buffer, 0, data, 0, nRead);
					if (audioRecordResult != null) {
						audioRecordResult.AudioRecordData(data, nRead);
					}
				}
			}
		}
	}
}
