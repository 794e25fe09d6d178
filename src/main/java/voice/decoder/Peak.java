package voice.decoder;

/**
 * The summed spectrum energy of one analyser bin in one frame. singleFlag is 1 for the frame's top
 * peak and 2 when it has a close rival; doubleFlag is 1 for the top peak and 2 for the second and
 * third. time is given by the constructor, and SignalAnalyser passes 0. Identity equality only:
 * EnergyComparator orders equal energies by identity hash code.
 */
final class Peak {
    int bin;
    float energy;
    long time;
    float ratio;
    int singleFlag;
    int doubleFlag;

    Peak(int bin, float energy, long time) {
        this.bin = bin;
        this.energy = energy;
        this.time = time;
    }
}
