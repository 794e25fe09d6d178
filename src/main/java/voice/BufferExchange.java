package voice;

/**
 * Record side of the buffer queue: takes an empty buffer and hands it back filled.
 */
public interface BufferExchange {
    Buffer getBuffer();

    void freeBuffer(Buffer buffer);
}
