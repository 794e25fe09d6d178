/*
 * Packs values into byte buffers and reads them back, with big-endian integers, charset-encoded
 * strings and deflate-compressed payloads at given offsets. A static initializer fills a
 * four-entry string table once at class load; index 0 names the charset used for string decoding
 * and compression, and the others prefix discarded log text. Readers copy a slice through
 * initBytes and then decode it, while writers copy into the caller's array and return that same
 * array. Most failures are caught and turned into an empty string or null, and some also call a
 * PushLogger hook.
 */
package cn.jpush.android.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public final class PacketUtils {
    private static final String[] strings;
    static {
        String[] decoded = new String[4];
        String encoded = "";
        int stage = -1;
        int index = 0;
        // The stage variable sets the order in which the table is filled: default stage (-1) fills
        // slot 0, then stage 0 fills slot 1, stage 1 fills slot 2, and stage 2 fills slot 3 and
        // leaves the loop.
        decode:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            // XOR every character with a rolling five-value key; runs at least once
            do {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 40;
                        break;
                    case 1:
                        key = 124;
                        break;
                    case 2:
                        key = 119;
                        break;
                    case 3:
                        key = 61;
                        break;
                    default:
                        key = 26;
                        break;
                }

                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            } while (length > pos);

            String value = new String(chars).intern();
            switch (stage) {
                case 0:
                    decoded[index] = value;
                    encoded = "";
                    stage = 1;
                    index = 2;
                    continue decode;
                case 1:
                    decoded[index] = value;
                    index = 3;
                    encoded = "";
                    stage = 2;
                    continue decode;
                case 2:
                    decoded[index] = value;
                    break decode;
                default:
                    decoded[index] = value;
                    encoded = "";
                    stage = 0;
                    index = 1;
                    continue decode;
            }
        }
        strings = decoded;
    }

    /**
     * Returns an empty string for null or empty input and for any decode failure, so callers
     * cannot tell a bad payload from an empty one.
     */
    private static String inflate(byte[] data) {
        if(data == null || data.length == 0) {
            return "";
        }

        Inflater inflater = new Inflater();
        inflater.reset();
        inflater.setInput(data);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        try {
            byte[] buffer = new byte[1024];
            while (!inflater.finished()) {
                int count = inflater.inflate(buffer);
                // Zero output while the inflater still wants input or a dictionary means no
                // further progress is possible, so throwing here stops an endless loop.
                if (count == 0 && !inflater.finished() && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new DataFormatException();
                }
                stream.write(buffer, 0, count);
            }

            return new String(stream.toByteArray(), strings[0]);
        } catch (Exception e) {
            PushLogger.markComplete();
            return "";
        } finally {
            // Releases the inflater's native memory whether decoding succeeded or failed.
            inflater.end();
            try {
                stream.close();
            } catch (IOException e) {
                PushLogger.markComplete();
                return "";
            }
        }
    }

    /**
     * Throws IndexOutOfBoundsException if pos plus length runs past data, because the copy is
     * outside the try in inflate.
     */
    public static String readDeflatedString(byte[] data, int pos, int length) {
        byte[] buffer = initBytes(length);
        System.arraycopy(data, pos, buffer, 0, buffer.length);
        return inflate(buffer);
    }

    /**
     * Big-endian: 258 becomes {0, 0, 1, 2}.
     */
    private static byte[] toBytes(int value) {
        byte[] bytes = new byte[4];
        for (int i = 0; i < bytes.length; i++) {
            int offset = (bytes.length - 1 - i) * 8;
            bytes[i] = (byte) (value >>> offset & 0xFF);
        }

        return bytes;
    }

    /**
     * Keeps only the two low-order bytes of value in big-endian order, so 0x12345 gives {0x23,
     * 0x45}. Values above 65535 lose their high bytes.
     */
    public static byte[] toShortBytes(int value, int size) {
        byte[] source = toBytes(value);
        byte[] result = new byte[2];
        byte[] target = result;
        byte[] full = source;
        int srcPos = source.length - target.length;
        byte zero = 0;
        int destPos = zero;
        int count = target.length;
        if (target.length > full.length) {
            destPos = target.length - full.length;
            count = full.length;
            srcPos = zero;
        }

        System.arraycopy(full, srcPos, target, destPos, count);
        return result;
    }

    public static byte[] compress(String input) {
        byte[] result = null;

        // Null or empty input skips compression and returns null, which is the same result as a
        // failure.
        if (input != null && !input.equals("")) {
            Deflater deflater = new Deflater();
            ByteArrayOutputStream bos = null;
            try {
                byte[] inData = input.getBytes(strings[0]);
                // Level 9 is the Deflater maximum, trading speed for the smallest output.
                deflater.setLevel(9);
                deflater.setInput(inData);
                deflater.finish();
                bos = new ByteArrayOutputStream(inData.length);

                byte[] buf = new byte[1024];
                while (!deflater.finished()) {
                    int i = deflater.deflate(buf);
                    bos.write(buf, 0, i);
                }

                result = bos.toByteArray();
                // Compressed output longer than 1000 bytes triggers the markEnd hook.
                if (result.length > 1000) {
                    new StringBuilder(strings[3])
                            .append(inData.length).append(strings[1])
                            .append(result.length).toString();
                    PushLogger.markEnd();
                }

            } catch (Exception e) {
                new StringBuilder(strings[2]).append(input).toString();
                PushLogger.markEnd();
                result = null;
            } finally {
                deflater.end();
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        PushLogger.markFailure();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Encodes with the platform default charset, not strings[0]. Returns data itself after the
     * copy, or null if input is null or the bytes do not fit at pos.
     */
    public static byte[] writeString(byte[] data, String input, int pos) {
        byte[] buffer = null;
        try {
            byte[] bytes = input.getBytes();
            System.arraycopy(bytes, 0, data, pos, bytes.length);
            buffer = data;
        } catch (Exception e) {
        }
        return buffer;
    }

    /**
     * Reads length bytes as an unsigned big-endian number in a long, then narrows it to int.
     * {0x01, 0x02} gives 258, and four 0xFF bytes give -1 after narrowing. For lengths up to 8,
     * only the last four bytes survive the cast.
     */
    public static int readInt(byte[] data, int pos, int length) {
        int result = 0;
        byte[] buffer = initBytes(length);
        System.arraycopy(data, pos, buffer, 0, buffer.length);
        long l = 0;
        for (int i = 0; i < buffer.length - 1; i++) {
            int offset = (buffer.length - 1 - i) * 8;
            l += ((long) (buffer[i] & 0xFF)) << offset;
        }

        l += (buffer[(buffer.length - 1)] & 0xFF);

        result = (int) l;

        return result;
    }

    private static byte[] initBytes(int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = 0;
        }
        return bytes;
    }

    /**
     * Decodes with the charset named by strings[0]. Returns an empty string if the range is
     * invalid or decoding fails.
     */
    public static String readString(byte[] data, int pos, int length) {
        String result = "";
        byte[] buffer;
        try {
            buffer = initBytes(length);
            System.arraycopy(data, pos, buffer, 0, buffer.length);
            result = new String(buffer, strings[0]);
        } catch (Exception e) {
            PushLogger.markComplete();
        }

        return result;
    }

    /**
     * Despite its name, length is the value written. Its four big-endian bytes go into data at
     * pos, and the method returns null if fewer than four bytes remain there.
     */
    public static byte[] writeInt(byte[] data, int length, int pos) {
        byte[] result = null;

        try {
            byte[] buffer = toBytes(length);
            System.arraycopy(buffer, 0, data, pos, 0x04);
            result = data;
        } catch (Exception e) {
            PushLogger.markComplete();
        }

        return result;
    }
}
