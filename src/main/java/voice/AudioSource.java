package voice;

/**
 * Decode side of the buffer queue: takes a filled buffer and hands it back once consumed.
 */
public interface AudioSource {
    Buffer getData();

    void freeData(Buffer buffer);
}
