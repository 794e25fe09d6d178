/*
 * Robolectric tests of VoiceRecognition hearing ToneSource PCM through ShadowAudioRecord. The
 * listener turns each event into a string, "start" or "status:text", on a blocking queue. Each
 * test queues tones and takes events in order with next(), and tearDown stops recognition so no
 * threads outlive a test.
 */
package voice.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import voice.ToneSource;

@RunWith(RobolectricTestRunner.class)
public class VoiceRecognitionTest {
    private static final String BOOK = "0123456789abcdef";
    private final ToneSource microphone = new ToneSource();
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private VoiceRecognition recognition;

    @Before
    public void setUp() {
        ShadowAudioRecord.setSource(microphone);
        recognition = new VoiceRecognition();
        recognition.setListener(new VoiceRecognitionListener() {
            @Override
            public void onRecognitionStart() {
                events.offer("start");
            }

            @Override
            public void onRecognitionEnd(int status, String text) {
                events.offer(status + ":" + text);
            }
        });
    }

    @After
    public void tearDown() {
        recognition.stop();
    }

    /**
     * Waits up to 10 seconds per event and returns null on timeout, so a missing event fails an
     * assertion instead of hanging.
     */
    private String next() throws InterruptedException {
        return events.poll(10, TimeUnit.SECONDS);
    }

    private void send(String text) {
        microphone.play(ToneSource.tones(ToneSource.symbols(text, BOOK)));
    }

    @Test
    public void decodesTwoTextsInOneSession() throws InterruptedException {
        recognition.start();
        send("beef");
        assertEquals("start", next());
        assertEquals("0:beef", next());
        send("1f2e3d");
        assertEquals("start", next());
        assertEquals("0:1f2e3d", next());
    }

    @Test
    public void reportsTooLittleSignalAndWrongChecksum() throws InterruptedException {
        recognition.start();
        // A header and five symbols with no checksum or tail must end with Status_NotEnoughSignal
        // and null text.
        microphone.play(ToneSource.tones(new int[] {0, 1, 2, 3, 4, 5}));
        assertEquals("start", next());
        assertEquals(VoiceRecognition.Status_NotEnoughSignal + ":null", next());

        int[] symbols = ToneSource.symbols("1234", BOOK);
        symbols[1] = 6; // '5' in place of '1': the checksum no longer fits
        microphone.play(ToneSource.tones(symbols));
        assertEquals("start", next());
        assertEquals(VoiceRecognition.Status_ECCError + ":null", next());
    }

    @Test
    public void bookOfSeventeenIsRefusedSinceSymbol17Repeats() throws InterruptedException {
        // The tones still use the 16-character indexes, and the expected text is "beef", so the
        // 17-character book must not take effect.
        recognition.setCodeBook("0123456789ABCDEFG");
        recognition.start();
        send("beef");
        assertEquals("start", next());
        assertEquals("0:beef", next());
    }

    @Test
    public void stopEndsBothThreadsAndStartWorksAgain() throws InterruptedException {
        recognition.start();
        // Gives both threads time to start before stop.
        Thread.sleep(200);
        recognition.stop();
        // After stop the field is cleared and no live thread is a RecordThread or DecodeThread.
        assertNull(recognition.recordThread);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            assertFalse(thread.getName(), thread instanceof RecordThread || thread instanceof DecodeThread);
        }

        // The same object must decode again after a restart.
        recognition.start();
        send("cafe");
        assertEquals("start", next());
        assertEquals("0:cafe", next());
    }
}
