/*
 * Runnable example of the decoder: ToneSource becomes the ShadowAudioRecord input, a
 * VoiceRecognition listener puts each end result on a queue, and the tones for "c0ffee42" are
 * played. The test waits up to 10 seconds for one result, stops recognition and prints it; nothing
 * is asserted, so a timeout prints "decoded: null".
 */
package voice;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import voice.decoder.VoiceRecognition;
import voice.decoder.VoiceRecognitionListener;

/**
 * Example of the decoder library: the microphone (ShadowAudioRecord) hears the tones for a text, and
 * VoiceRecognition prints what it decodes. Run it with
 * mvn -q -B test -Dtest=VoiceExample
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceExample {
    @Test
    public void decodeTones() throws InterruptedException {
        String text = "c0ffee42";
        ToneSource microphone = new ToneSource();
        ShadowAudioRecord.setSource(microphone);

        // With capacity 4, offer drops results past the fourth instead of blocking the listener.
        BlockingQueue<String> results = new ArrayBlockingQueue<>(4);
        VoiceRecognition recognition = new VoiceRecognition();
        recognition.setListener(new VoiceRecognitionListener() {
            @Override
            public void onRecognitionStart() {
                System.out.println("tones heard, decoding...");
            }

            @Override
            public void onRecognitionEnd(int status, String decoded) {
                results.offer("status " + status + ", text " + decoded);
            }
        });
        recognition.start();
        System.out.println("sending \"" + text + "\" as tones");
        // For example 'c' is index 12, so symbol 13 at 15000 + 200 * 13 = 17600 Hz; the second 'f'
        // repeats the first and goes out as 17.
        microphone.play(ToneSource.tones(ToneSource.symbols(text, "0123456789abcdef")));
        String result = results.poll(10, TimeUnit.SECONDS);
        // Stops the recording and decoding even when the poll timed out.
        recognition.stop();
        System.out.println("decoded: " + result);
    }
}
