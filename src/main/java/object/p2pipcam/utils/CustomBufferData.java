package object.p2pipcam.utils;

/**
 * One queued audio chunk: its header and its bytes (head.length of them are valid).
 */
public class CustomBufferData {
	public CustomBufferHead head;
	public byte[] data;
}
