/*
 * Start launches one playback thread, which opens the AudioTrack itself, polls the shared buffer
 * and writes each chunk until the playing flag drops. Stop clears that flag and joins the thread,
 * so the track is stopped and released before Stop returns. The flag, set by Start, cleared by
 * Stop or by a failed init, is what ties the caller and the playback thread together.
 */
package object.p2pipcam.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

/**
 * Plays the camera's audio: 8000 Hz, mono, 16-bit PCM chunks taken from a CustomBuffer by a
 * playback thread and written to an AudioTrack.
 */
public class AudioPlayer {
	private static final String LOG_TAG = "AudioPlayer";
	private CustomBuffer audioBuffer = null;
	private boolean bAudioPlaying = false;
	private Thread audioThread = null;
	private AudioTrack m_AudioTrack = null;

	public AudioPlayer(CustomBuffer buffer) {
		audioBuffer = buffer;
	}

	public boolean isAudioPlaying() {
		return bAudioPlaying;
	}

	public boolean AudioPlayStart() {
		synchronized (this) {
			// A second start while playing starts no second thread and still reports success.
			if (bAudioPlaying) {
				return true;
			}
			bAudioPlaying = true;
			audioThread = new Thread(new AudioPlayThread());
			audioThread.start();
			return true;
		}
	}

	public void AudioPlayStop() {
		synchronized (this) {
			// Also returns early after a failed init, because run has already cleared the flag.
			if (!bAudioPlaying || audioThread == null) {
				return;
			}
			bAudioPlaying = false;
			try {
				// Waits for run to leave its loop and release the track.
				audioThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			audioThread = null;
		}
	}

	private boolean initAudioDev() {
		int minBufSize = AudioTrack.getMinBufferSize(8000,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// getMinBufferSize returns a negative error code for an unsupported format; 1024 bytes is
		// then used instead.
		if (minBufSize <= 0) {
			minBufSize = 1024;
		}
		m_AudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
				minBufSize * 2, AudioTrack.MODE_STREAM);
		if (m_AudioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
			Log.e(LOG_TAG, "AudioTrack not initialized");
			m_AudioTrack.release();
			m_AudioTrack = null;
			return false;
		}
		return true;
	}

	class AudioPlayThread implements Runnable {
		@Override
		public void run() {
			// The device is opened on the playback thread; if that fails, the cleared flag makes
			// isAudioPlaying report false.
			if (!initAudioDev()) {
				bAudioPlaying = false;
				return;
			}
			m_AudioTrack.play();
			while (bAudioPlaying) {
				CustomBufferData data = audioBuffer.RemoveData();
				// An empty buffer is polled again after 10 ms; an interrupt ends playback the same
				// way a cleared flag does.
				if (data == null) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						break;
					}
					continue;
				}
				// Only head.length bytes of the chunk are valid, so that count, not data.length,
				// is written.
				m_AudioTrack.write(data.data, 0, data.head.length);
			}
			m_AudioTrack.stop();
			m_AudioTrack.release();
			m_AudioTrack = null;
		}
	}
}
