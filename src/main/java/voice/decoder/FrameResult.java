package voice.decoder;

/**
 * What one frame gave: its wall-clock time, its top peak and its accepted second peak (or null).
 */
final class FrameResult {
    final long timeMillis;
    final Peak top;
    final Peak second;

    FrameResult(long timeMillis, Peak top, Peak second) {
        this.timeMillis = timeMillis;
        this.top = top;
        this.second = second;
    }
}
