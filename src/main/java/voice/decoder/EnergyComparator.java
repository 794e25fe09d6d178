/*
 * Orders peaks by ascending energy; equal energies fall back to hash-code order, so a TreeSet can
 * hold several equal-energy peaks and first() is the weakest.
 */
package voice.decoder;

import java.util.Comparator;

final class EnergyComparator implements Comparator<Peak> {
    EnergyComparator() {
    }

    @Override
    public final int compare(Peak p1, Peak p2) {
        double delta = p1.energy - p2.energy;
        if (delta > 0) {
            return 1;
        } else if (delta == 0) {
            return p1 == p2 ? 0 : Integer.compare(p1.hashCode(), p2.hashCode());
        } else {
            return -1;
        }
    }
}
