package voice.galois;

/**
 * Error corrector over a Galois field; it holds the field its symbols belong to.
 */
public final class ErrorCorrector {
    private final GaloisField field;

    public ErrorCorrector(GaloisField field) {
        this.field = field;
    }
}
