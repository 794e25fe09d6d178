package voice.galois;

/**
 * GF(16) built from the primitive polynomial x^4 + x + 1 with generator a = 2, one element per 4-bit
 * symbol. log(1) is 0 and log(a) is 1.
 */
public final class GaloisField {
    public static final GaloisField instance = new GaloisField(0x13, 16);

    private final int[] expTable;
    private final int[] logTable;

    private GaloisField(int primitive, int size) {
        expTable = new int[size];
        logTable = new int[size];
        int x = 1;
        for (int i = 0; i < size; i++) {
            expTable[i] = x;
            x <<= 1;
            if (x >= size) {
                x ^= primitive;
            }
        }
        for (int i = 0; i < size - 1; i++) {
            logTable[expTable[i]] = i;
        }
    }

    int log(int a) {
        if (a == 0) {
            throw new IllegalArgumentException("log(0)");
        }
        return logTable[a];
    }
}
