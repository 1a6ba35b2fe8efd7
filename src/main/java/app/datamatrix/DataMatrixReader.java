/*
 * Decodes a Data Matrix barcode from a binarized image for ZXing. With the PURE_BARCODE hint it
 * assumes the image holds only an unrotated symbol and samples it directly on a grid. Otherwise
 * ZXing's Detector locates the symbol and its corner points. In both cases ZXing's Decoder turns
 * the module grid into text and raw bytes, and byte segments and the error-correction level are
 * attached as metadata when present.
 */
package app.datamatrix;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

import com.google.zxing.common.BitMatrix;

import java.util.List;
import java.util.Map;

import com.google.zxing.datamatrix.decoder.Decoder;

public final class DataMatrixReader implements Reader {

    /**
     * Shared empty array used as the result points in pure mode, where no corners are located.
     */
    private static final ResultPoint[] NO_POINTS = new ResultPoint[0];

    private final Decoder decoder = new Decoder();

    @Override
    public Result decode(BinaryBitmap image) throws NotFoundException, com.google.zxing.ChecksumException, FormatException {
        return decode(image, null);
    }

    @Override
    public void reset() {
        // do nothing
    }

    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints)
            throws com.google.zxing.ChecksumException, FormatException, NotFoundException {
        ResultPoint[] points;
        com.google.zxing.common.DecoderResult decoderResult;
        // Only the key's presence counts, not its value, so a map holding PURE_BARCODE with any
        // value selects pure mode.
        if (hints != null && hints.containsKey(DecodeHintType.PURE_BARCODE)) {
            BitMatrix matrix = extractPureBits(image.getBlackMatrix());
            decoderResult = decoder.decode(matrix);
            points = NO_POINTS;
        } else {
            com.google.zxing.common.DetectorResult detectorResult = new com.google.zxing.datamatrix.detector.Detector(image.getBlackMatrix()).detect();
            decoderResult = decoder.decode(detectorResult.getBits());
            points = detectorResult.getPoints();
        }
        Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), points,
                com.google.zxing.BarcodeFormat.DATA_MATRIX);
        List<byte[]> byteSegments = decoderResult.getByteSegments();
        if (byteSegments != null) {
            result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = decoderResult.getECLevel();
        if (ecLevel != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        return result;
    }

    /**
     * Takes the bounding box from the first and last black pixels and measures the module size
     * from the top-left run. It then samples one pixel per module.
     */
    private static BitMatrix extractPureBits(BitMatrix image) throws NotFoundException {

        int[] leftTopBlack = image.getTopLeftOnBit();
        int[] rightBottomBlack = image.getBottomRightOnBit();
        if (leftTopBlack == null || rightBottomBlack == null) {
            throw NotFoundException.getNotFoundInstance();
        }

        int moduleSize = findModuleSize(leftTopBlack, image);

        int top = leftTopBlack[1];
        int bottom = rightBottomBlack[1];
        int left = leftTopBlack[0];
        int right = rightBottomBlack[0];

        // Integer division drops a partial module. A box narrower or shorter than one module gives
        // zero and is rejected below.
        int matrixWidth = (right - left + 1) / moduleSize;
        int matrixHeight = (bottom - top + 1) / moduleSize;
        if (matrixWidth <= 0 || matrixHeight <= 0) {
            throw NotFoundException.getNotFoundInstance();
        }

        // Offsetting by half a module samples each module at its centre rather than its edge. For
        // example, with left 10 and 5-pixel modules, the samples fall at x 12, 17, 22 and so on.
        int nudge = moduleSize / 2;
        top += nudge;
        left += nudge;

        BitMatrix bits = new BitMatrix(matrixWidth, matrixHeight);
        for (int y = 0; y < matrixHeight; y++) {
            int iOffset = top + y * moduleSize;
            for (int x = 0; x < matrixWidth; x++) {
                if (image.get(left + x * moduleSize, iOffset)) {
                    bits.set(x, y);
                }
            }
        }
        return bits;
    }

    /**
     * Walks right along the top row from the top-left black pixel until the first white pixel, and
     * takes that run length as one module. For example, black from x 10 through 14 gives 5. A run
     * that reaches the image edge is treated as no symbol.
     */
    private static int findModuleSize(int[] leftTopBlack, BitMatrix image)
            throws NotFoundException {
        int width = image.getWidth();
        int x = leftTopBlack[0];
        int y = leftTopBlack[1];
        while (x < width && image.get(x, y)) {
            x++;
        }
        if (x == width) {
            throw NotFoundException.getNotFoundInstance();
        }

        int moduleSize = x - leftTopBlack[0];
        if (moduleSize == 0) {
            throw NotFoundException.getNotFoundInstance();
        }
        return moduleSize;
    }

}
