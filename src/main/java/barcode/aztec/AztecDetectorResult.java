package barcode.aztec;

import c5.r_2;

import g5.g_2;

/**
 * Detector result carrying the Aztec-specific compact flag, layer count and data block count.
 */
public final class AztecDetectorResult extends g_2 {
    private final boolean compact;
    private final int layers;
    private final int datablocks;

    /**
     * Keeps the compact flag, layer count and data block count next to the bits and corner points
     * handed to the superclass.
     */
    public AztecDetectorResult(g5.b_2 bits, r_2[] points, boolean compact, int nbLayers, int nbDatablocks) {
        super(bits, points);
        this.compact = compact;
        this.layers = nbLayers;
        this.datablocks = nbDatablocks;
    }

    public int getLayers() {
        return this.layers;
    }

    public int getDatablocks() {
        return this.datablocks;
    }

    public boolean isCompact() {
        return this.compact;
    }
}
