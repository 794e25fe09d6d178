package voice;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Two queues between the record and decode threads: "empty" starts with count buffers and "full"
 * starts empty. The take methods wait at most 100 ms and then return null, so a thread can see a
 * stop request.
 */
public class BufferQueue {
    private static final long WAIT_MS = 100;
    private final int count;
    private final int bytesEach;
    private final BlockingQueue<Buffer> empty;
    // One place more than the buffers for the zero-length end marker.
    private final BlockingQueue<Buffer> full;

    public BufferQueue(int count, int bytesEach) {
        this.count = count;
        this.bytesEach = bytesEach;
        empty = new ArrayBlockingQueue<Buffer>(count);
        full = new ArrayBlockingQueue<Buffer>(count + 1);
        fill();
    }

    private void fill() {
        for (int i = 0; i < count; i++) {
            empty.offer(new Buffer(bytesEach));
        }
    }

    public boolean putFull(Buffer buffer) {
        return full.offer(buffer);
    }

    public boolean putEmpty(Buffer buffer) {
        return empty.offer(buffer);
    }

    public Buffer takeEmpty() {
        return take(empty);
    }

    public Buffer takeFull() {
        return take(full);
    }

    private static Buffer take(BlockingQueue<Buffer> queue) {
        try {
            return queue.poll(WAIT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return null;
        }
    }

    /**
     * Drops everything queued, the end marker included, and starts again with count empty buffers.
     */
    public void reset() {
        full.clear();
        empty.clear();
        fill();
    }
}
