package voice;

/**
 * One block of 16-bit little-endian mono PCM. size counts the valid bytes in data; a buffer made
 * with capacity 0 marks the end of the stream.
 */
public class Buffer {
    public final byte[] data;
    public int size;

    public Buffer(int capacity) {
        data = new byte[capacity];
        size = 0;
    }
}
