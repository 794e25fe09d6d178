package voice.decoder;

import java.util.Comparator;

/**
 * Orders tracks by their first frame, then by bin, so that signals come in the order they were
 * sent.
 */
final class SignalOrder implements Comparator<Track> {
    SignalOrder(SignalAnalyser analyser) {
    }

    @Override
    public int compare(Track t1, Track t2) {
        int order = Long.compare(t1.history.get(0).frame, t2.history.get(0).frame);
        return order != 0 ? order : t1.freq - t2.freq;
    }
}
