/*
 * Computes a magnitude spectrum for each frame. process copies the frame through a precomputed
 * Hann window into the reused re and im arrays, transforms them in place with fft(), and returns a
 * new array of size/2 magnitudes. Because re and im are instance state shared by every call, one
 * Stage can serve only one thread at a time.
 */
package voice.decoder.dsp;

/**
 * One spectrum step: Hann-windows a frame of samples and returns the magnitudes of its FFT, bins
 * 0 to size/2 - 1. size must be a power of two.
 */
public class Stage {
    private final int size;
    private final float[] window;
    private final double[] re;
    private final double[] im;

    public Stage(int size) {
        this.size = size;
        window = new float[size];
        for (int i = 0; i < size; i++) {
            // Symmetric Hann window: dividing by size - 1 makes both end weights zero. For size 4
            // the weights are 0, 0.75, 0.75, 0.
            window[i] = (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * i / (size - 1)));
        }
        re = new double[size];
        im = new double[size];
    }

    public float[] process(float[] frame) {
        for (int i = 0; i < size; i++) {
            re[i] = frame[i] * window[i];
            im[i] = 0;
        }
        fft();
        // Only the lower half of the bins is kept, because for real input the upper half mirrors
        // it.
        float[] spectrum = new float[size / 2];
        for (int i = 0; i < spectrum.length; i++) {
            spectrum[i] = (float) Math.sqrt(re[i] * re[i] + im[i] * im[i]);
        }
        return spectrum;
    }

    // In-place iterative radix-2 FFT.
    private void fft() {
        // Bit-reversal permutation: j counts in reversed bit order, so for size 8, index 1 (001)
        // swaps with 4 (100) and 3 (011) with 6 (110). The i < j test makes each pair swap once.
        for (int i = 1, j = 0; i < size; i++) {
            int bit = size >> 1;
            for (; (j & bit) != 0; bit >>= 1) {
                j ^= bit;
            }
            j ^= bit;
            if (i < j) {
                double t = re[i];
                re[i] = re[j];
                re[j] = t;
                t = im[i];
                im[i] = im[j];
                im[j] = t;
            }
        }
        // Butterfly passes run over blocks of length 2, 4 and so on up to size. The twiddle cr +
        // i·ci starts at 1 and is rotated by -2π/len at each k through a complex multiply, rather
        // than calling cos and sin for every k.
        for (int len = 2; len <= size; len <<= 1) {
            double angle = -2 * Math.PI / len;
            double wr = Math.cos(angle);
            double wi = Math.sin(angle);
            for (int start = 0; start < size; start += len) {
                double cr = 1;
                double ci = 0;
                for (int k = 0; k < len / 2; k++) {
                    int a = start + k;
                    int b = a + len / 2;
                    double xr = re[b] * cr - im[b] * ci;
                    double xi = re[b] * ci + im[b] * cr;
                    re[b] = re[a] - xr;
                    im[b] = im[a] - xi;
                    re[a] += xr;
                    im[a] += xi;
                    double t = cr * wr - ci * wi;
                    ci = cr * wi + ci * wr;
                    cr = t;
                }
            }
        }
    }
}
