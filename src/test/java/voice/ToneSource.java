package voice;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * Test helper: a microphone for ShadowAudioRecord. It plays the PCM given to play() and low noise
 * otherwise, at the pace of real time (44100 Hz, mono, 16-bit little endian). It also builds the
 * tones a sender makes for a text: header, data symbols, four checksum symbols and tail, 65 ms each
 * on 15000 + 200 * k Hz.
 */
public final class ToneSource implements ShadowAudioRecord.AudioRecordSource {
    private static final int RATE = 44100;
    private final Random noise = new Random(7);
    private byte[] playing = new byte[0];
    private int position = 0;

    /**
     * Symbol indexes for a text: 0 header, codeBook index + 1 for data and checksum nibbles (17 in
     * place of a symbol equal to the one before), 18 tail.
     */
    public static int[] symbols(String text, String codeBook) {
        int[] values = new int[text.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = codeBook.indexOf(text.charAt(i));
        }
        int crc = Checksum.compute(values, values.length);
        List<Integer> out = new ArrayList<>();
        out.add(0);
        int last = 0;
        for (int i = 0; i < values.length + 4; i++) {
            int v = i < values.length ? values[i] : (crc >> (4 * (values.length + 3 - i))) & 0xF;
            last = v + 1 == last ? 17 : v + 1;
            out.add(last);
        }
        out.add(18);
        return out.stream().mapToInt(Integer::intValue).toArray();
    }

    /** 65 ms of continuous-phase sine per symbol, followed by 0.3 s of silence. */
    public static byte[] tones(int[] symbols) {
        int per = RATE * 65 / 1000;
        byte[] pcm = new byte[(symbols.length * per + RATE * 3 / 10) * 2];
        double phase = 0;
        for (int s = 0; s < symbols.length; s++) {
            double step = 2 * Math.PI * (15000 + 200 * symbols[s]) / RATE;
            for (int i = 0; i < per; i++) {
                short v = (short) (8000 * Math.sin(phase));
                phase += step;
                int at = (s * per + i) * 2;
                pcm[at] = (byte) v;
                pcm[at + 1] = (byte) (v >> 8);
            }
        }
        return pcm;
    }

    /** Queues pcm to be heard next and returns at once. */
    public synchronized void play(byte[] pcm) {
        byte[] rest = new byte[playing.length - position + pcm.length];
        System.arraycopy(playing, position, rest, 0, playing.length - position);
        System.arraycopy(pcm, 0, rest, playing.length - position, pcm.length);
        playing = rest;
        position = 0;
    }

    @Override
    public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
        synchronized (this) {
            for (int i = 0; i + 1 < size; i += 2) {
                int v = (int) (noise.nextGaussian() * 100);
                if (position + 1 < playing.length) {
                    v += (short) ((playing[position] & 0xFF) | (playing[position + 1] << 8));
                    position += 2;
                }
                data[offset + i] = (byte) v;
                data[offset + i + 1] = (byte) (v >> 8);
            }
        }
        try {
            Thread.sleep(size * 1000L / (RATE * 2));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return size;
    }
}
