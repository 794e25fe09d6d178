package voice.decoder;

/**
 * Holds the analyser it was made for.
 */
final class AnalyserHandle {
    final SignalAnalyser analyser;

    AnalyserHandle(SignalAnalyser analyser) {
        this.analyser = analyser;
    }
}
