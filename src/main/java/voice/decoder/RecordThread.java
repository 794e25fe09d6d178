/*
 * Captures microphone audio as 16-bit PCM, at the pipeline's sample rate and channel count, into
 * empty buffers taken from the owner, and hands each filled one back for the decode thread. The
 * constructor arms the pipeline before the thread starts, so isRunning is already true when run()
 * reaches its loop. onStartRecord and onStopRecord bracket the capture, and a failed
 * initialisation returns before either is called.
 */
package voice.decoder;

import android.media.AudioFormat;
import android.media.AudioRecord;

import voice.Buffer;
import voice.VoiceLog;

/**
 * Capture loop: reads the microphone into empty buffers and queues them as full until the pipeline
 * is stopped.
 */
final class RecordThread extends Thread {
    private static final String Tag = "RecordThread";
    private final VoiceRecognition owner;

    RecordThread(VoiceRecognition owner) {
        super(Tag);
        this.owner = owner;
        owner.pipeline.begin();
    }

    @Override
    public void run() {
        Pipeline pipeline = owner.pipeline;
        int channelConfig = pipeline.channels == 1 ? AudioFormat.CHANNEL_IN_MONO
                : AudioFormat.CHANNEL_IN_STEREO;
        int minSize = AudioRecord.getMinBufferSize(pipeline.sampleRate, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT);
        // The system buffer is at least two queue buffers' worth of bytes, or the platform minimum
        // if that is larger.
        AudioRecord record = new AudioRecord(android.media.MediaRecorder.AudioSource.MIC,
                pipeline.sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT,
                Math.max(minSize, pipeline.frameSize() * 2));
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            VoiceLog.warn(Tag, "audio record not initialized");
            record.release();
            return;
        }
        record.startRecording();
        owner.onStartRecord();
        while (pipeline.isRunning()) {
            Buffer buffer = owner.getBuffer();
            // A null buffer means none came free within the queue's wait; looping back rechecks
            // isRunning, so a stop is still seen.
            if (null == buffer) {
                continue;
            }
            int size = record.read(buffer.data, 0, buffer.data.length);
            if (size > 0) {
                buffer.size = size;
                owner.freeBuffer(buffer);
            } else {
                // A zero or negative read hands the buffer back through freeData instead of
                // freeBuffer. A negative value is an error code and ends the loop, and the stop
                // and release below still run.
                owner.freeData(buffer);
                if (size < 0) {
                    VoiceLog.warn(Tag, "read failed:" + size);
                    break;
                }
            }
        }
        record.stop();
        record.release();
        owner.onStopRecord();
    }
}
