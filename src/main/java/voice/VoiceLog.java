package voice;

import android.util.Log;

/**
 * Logging of the decoder library: debug, info and warning lines through android.util.Log.
 */
public final class VoiceLog {
    private VoiceLog() {
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
