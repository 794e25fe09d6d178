package voice.decoder;

/**
 * Analyser to facade: a message has begun, and a message has ended with its status and, on
 * success, its code indexes.
 */
interface RecognitionListener {
    void onStartRecognition();

    void onStopRecognition(int status, int[] codes, int count);
}
