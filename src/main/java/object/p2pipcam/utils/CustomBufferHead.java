package object.p2pipcam.utils;

/**
 * Header of one queued audio chunk: a marker and the number of valid bytes in the chunk.
 */
public class CustomBufferHead {
	public int startcode;
	public int length;
}
