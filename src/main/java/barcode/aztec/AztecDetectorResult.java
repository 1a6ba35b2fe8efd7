/*
 * Extends the generic detector result with three Aztec symbol properties, which are set once in
 * the constructor and exposed only through getters.
 */
package barcode.aztec;

import com.google.zxing.ResultPoint;

import com.google.zxing.common.DetectorResult;

/**
 * Detector result carrying the Aztec-specific compact flag, layer count and data block count.
 */
public final class AztecDetectorResult extends DetectorResult {
    private final boolean compact;
    private final int layers;
    private final int datablocks;

    /**
     * bits and points go to DetectorResult unchanged, and nbLayers and nbDatablocks are stored as
     * given, with no range check.
     */
    public AztecDetectorResult(com.google.zxing.common.BitMatrix bits, ResultPoint[] points, boolean compact, int nbLayers, int nbDatablocks) {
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
