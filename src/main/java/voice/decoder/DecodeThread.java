package voice.decoder;

/**
 * Analysis loop: runs the pipeline until it is stopped, then ends the recognition, which flushes
 * the detector, joins the record thread and resets the buffer queue.
 */
final class DecodeThread extends Thread {
    private final VoiceRecognition owner;

    DecodeThread(VoiceRecognition owner) {
        super("DecodeThread");
        this.owner = owner;
    }

    @Override
    public void run() {
        while (owner.pipeline.pump()) {
        }
        VoiceRecognition.stopRecognition(owner);
    }
}
