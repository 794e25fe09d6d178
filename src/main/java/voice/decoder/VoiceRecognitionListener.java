package voice.decoder;

/**
 * The caller's callbacks, called on the decode thread: a message has begun, and a message has ended
 * with a VoiceRecognition status and, on success, its text.
 */
public interface VoiceRecognitionListener {
    void onRecognitionStart();

    void onRecognitionEnd(int status, String text);
}
