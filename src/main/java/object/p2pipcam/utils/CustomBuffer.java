package object.p2pipcam.utils;

import java.util.LinkedList;

/**
 * FIFO of audio chunks shared by the thread that receives the camera's audio and the thread of
 * AudioPlayer that plays it.
 */
public class CustomBuffer {
	private LinkedList<CustomBufferData> DataBuffer = new LinkedList<CustomBufferData>();

	public synchronized boolean addData(CustomBufferData data) {
		DataBuffer.addLast(data);
		return true;
	}

	/**
	 * The oldest chunk, or null when the buffer is empty.
	 */
	public synchronized CustomBufferData RemoveData() {
		if (DataBuffer.isEmpty()) {
			return null;
		}
		return DataBuffer.removeFirst();
	}

	public synchronized void ClearAll() {
		DataBuffer.clear();
	}
}
