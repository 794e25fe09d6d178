package voice.decoder;

/**
 * A peak that a track matched, with the index of its frame.
 */
final class Hit {
    final long frame;
    final Peak peak;

    Hit(long frame, Peak peak) {
        this.frame = frame;
        this.peak = peak;
    }
}
