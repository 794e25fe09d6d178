package voice.decoder;

import voice.AudioSource;
import voice.Buffer;
import voice.decoder.dsp.Stage;

/**
 * Audio format and framing of the decoder. On the decode thread it takes filled buffers of 16-bit
 * PCM from its source, keeps the last samplePerBlock samples of the first channel and, every
 * blockSize samples, turns them into a spectrum through stage for the owner's detector. stop() asks
 * the record and decode threads to end.
 */
final class Pipeline {
    final int sampleRate;
    final int channels;
    final int bytesPerSample;
    final int samplePerBlock;
    final int blockSize;
    final Stage stage;
    private final AudioSource source;
    private VoiceRecognition owner;
    private final float[] frame;
    private int filled = 0;
    private volatile boolean running = false;

    Pipeline(AudioSource source, int sampleRate, int channels, int bytesPerSample,
             int samplePerBlock, int blockSize) {
        this.source = source;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bytesPerSample = bytesPerSample;
        this.samplePerBlock = samplePerBlock;
        this.blockSize = blockSize;
        stage = new Stage(samplePerBlock);
        frame = new float[samplePerBlock];
    }

    void setOwner(VoiceRecognition owner) {
        this.owner = owner;
    }

    /**
     * Bytes in one queue buffer: samplePerBlock samples of every channel.
     */
    int frameSize() {
        return samplePerBlock * channels * bytesPerSample;
    }

    /**
     * Arms a new capture. Called from RecordThread's constructor, so in start() before either
     * thread runs.
     */
    void begin() {
        filled = 0;
        running = true;
    }

    boolean isRunning() {
        return running;
    }

    void stop() {
        running = false;
    }

    /**
     * Consumes one filled buffer if one comes within the queue's wait. Returns false once stop()
     * was called or the zero-length end marker came.
     */
    boolean pump() {
        Buffer buffer = source.getData();
        if (null == buffer) {
            return running;
        }
        if (0 == buffer.size) {
            return false;
        }
        int step = channels * bytesPerSample;
        for (int i = 0; i + step <= buffer.size; i += step) {
            frame[filled++] = (short) ((buffer.data[i] & 0xFF) | (buffer.data[i + 1] << 8));
            if (filled == samplePerBlock) {
                owner.detector.detect(stage.process(frame));
                System.arraycopy(frame, blockSize, frame, 0, samplePerBlock - blockSize);
                filled -= blockSize;
            }
        }
        source.freeData(buffer);
        return running;
    }
}
