package voice.decoder;

/**
 * Record thread to facade: recording has started or stopped.
 */
interface StateListener {
    void onStartRecord();

    void onStopRecord();
}
