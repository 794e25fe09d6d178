package voice.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import voice.Checksum;

public class DecodeRulesTest {
    private static final String BOOK = "0123456789abcdef";

    /** Symbols for data values (codeBook indexes) followed by their checksum nibbles. */
    private static int[] message(boolean header, boolean tail, int... values) {
        int crc = Checksum.compute(values, values.length);
        int[] codes = new int[values.length + 4 + (header ? 1 : 0) + (tail ? 1 : 0)];
        int at = 0;
        if (header) {
            codes[at++] = 0;
        }
        for (int v : values) {
            codes[at++] = v + 1;
        }
        for (int shift = 12; shift >= 0; shift -= 4) {
            codes[at++] = ((crc >> shift) & 0xF) + 1;
        }
        if (tail) {
            codes[at] = 0x12;
        }
        return codes;
    }

    @Test
    public void headerAndTailAreSkippedOnlyAtTheEnds() {
        int[] codes = message(true, true, 0xc, 0xa, 0xf, 0xe);
        assertEquals("cafe", VoiceRecognition.decode2String(codes, codes.length, BOOK));
        codes = message(false, false, 0xc, 0xa, 0xf, 0xe);
        assertEquals("cafe", VoiceRecognition.decode2String(codes, codes.length, BOOK));
        // Counting only part of the array: the last counted symbol is the tail.
        int[] longer = java.util.Arrays.copyOf(message(true, true, 1, 2, 3, 4, 5), 30);
        assertEquals("12345", VoiceRecognition.decode2String(longer, 11, BOOK));
        // A header symbol inside the message is not skipped: it is taken as data and decoding fails.
        codes = message(true, true, 1, 2, 3, 4);
        codes[2] = 0;
        assertNull(VoiceRecognition.decode2String(codes, codes.length, BOOK));
    }

    @Test
    public void repeatSymbolRepeatsThePreviousValue() {
        int[] codes = message(true, true, 0xb, 0xe, 0xe, 0xf);
        codes[3] = 0x11;
        assertEquals("beef", VoiceRecognition.decode2String(codes, codes.length, BOOK));
        // Before any data symbol the repeat gives value 0.
        codes = message(true, true, 0, 7, 7, 7);
        codes[1] = 0x11;
        codes[3] = 0x11;
        assertEquals("0777", VoiceRecognition.decode2String(codes, codes.length, BOOK));
    }

    @Test
    public void wrongChecksumOrTooFewSymbolsGiveNull() {
        int[] codes = message(true, true, 1, 2, 3, 4);
        codes[codes.length - 2] = codes[codes.length - 2] % 16 + 1;
        assertNull(VoiceRecognition.decode2String(codes, codes.length, BOOK));
        // Header, four checksum symbols and tail leave no data.
        assertNull(VoiceRecognition.decode2String(new int[] {0, 1, 2, 3, 4, 0x12}, 6, BOOK));
        // A book too short for a value gives null too.
        codes = message(true, true, 1, 2, 3, 0xf);
        assertNull(VoiceRecognition.decode2String(codes, codes.length, "0123"));
    }

    @Test
    public void checksumIsCrc16CcittFalse() {
        int[] ascii = "123456789".chars().toArray();
        assertEquals(0x29B1, Checksum.compute(ascii, ascii.length));
        assertEquals(0xFFFF, Checksum.compute(ascii, 0));
        // Only the low byte of each value counts, and only the first n values.
        assertEquals(Checksum.compute(new int[] {1, 2}, 2), Checksum.compute(new int[] {0x101, 2, 9}, 2));
    }
}
