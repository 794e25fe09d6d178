package voice.decoder;

/**
 * Feeds spectra to the signal analyser. The analyser takes the FFT length as its rate and the hop
 * as its correction (rate - correction is the hop). Frames that come before pauseUntil (epoch ms)
 * are skipped.
 */
final class Detector {
    private static final int LOW_FREQUENCY = 14800;
    private static final int HIGH_FREQUENCY = 18800;
    /**
     * Default tones, 15000 + 200 * k Hz for k = 0 to 18: index 0 is the header, 1 to 16 the data
     * values, 17 the repeat and 18 the tail.
     */
    static final int[] FREQUENCIES = new int[19];

    static {
        for (int k = 0; k < FREQUENCIES.length; k++) {
            FREQUENCIES[k] = 15000 + 200 * k;
        }
    }

    private final RecognitionListener owner;
    private final int fftSize;
    private final int rate;
    private final int correction;
    volatile SignalAnalyser analyser;
    volatile long pauseUntil = 0;

    Detector(RecognitionListener owner, int fftSize, int rate, int correction) {
        this.owner = owner;
        this.fftSize = fftSize;
        this.rate = rate;
        this.correction = correction;
        analyser = new SignalAnalyser(FREQUENCIES, LOW_FREQUENCY, HIGH_FREQUENCY, rate, correction);
    }

    void detect(float[] spectrum) {
        if (System.currentTimeMillis() >= pauseUntil) {
            analyser.analyseFrame(spectrum, fftSize);
        }
    }

    /**
     * End of input: the analyser decodes or reports what it holds. Runs on the decode thread, the
     * analyser's only thread.
     */
    void stop() {
        analyser.analyseFrame(null, fftSize);
    }

    /**
     * The analyser fixes its frequency table at its first frame, so a new table gets a new
     * analyser.
     */
    void setFrequencies(int[] frequencies) {
        SignalAnalyser next = new SignalAnalyser(frequencies, LOW_FREQUENCY, HIGH_FREQUENCY, rate,
                correction);
        next.listener = owner;
        analyser = next;
    }
}
