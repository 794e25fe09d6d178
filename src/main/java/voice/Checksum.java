package voice;

/**
 * Checksum of a message's data values: CRC-16/CCITT-FALSE (polynomial 0x1021, initial value 0xFFFF),
 * one byte per value. The sender sends it as four 4-bit symbols, highest first.
 */
public final class Checksum {
    private Checksum() {
    }

    public static int compute(int[] values, int n) {
        int crc = 0xFFFF;
        for (int i = 0; i < n; i++) {
            crc ^= (values[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            crc &= 0xFFFF;
        }
        return crc;
    }
}
