/*
 * Decodes an Aztec symbol from a binarized image in two tries: the detector first looks for a
 * normal symbol and, if detection or decoding fails, looks again for a mirrored one. Exceptions
 * from the first try are remembered, so a failure of both tries reports the first cause. A
 * successful decode becomes a Result carrying the text, raw bytes, bit count, corner points, and
 * any byte segments or error correction level. The found points are also reported to a callback
 * when the hints supply one.
 */
package barcode.aztec;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

import java.util.List;
import java.util.Map;

/**
 * This implementation can detect and decode Aztec codes in an image.
 *
 */
public final class AztecReader implements Reader {
    /**
     * No state survives between calls, since each decode builds its own detector and decoder.
     */
    @Override
    public void reset() {
        // do nothing
    }

    /**
     * Locates and decodes an Aztec code in an image, without hints.
     *
     * @return the decoded result
     */
    @Override
    public Result decode(BinaryBitmap image) {
        return decode(image, null);
    }

    /**
     * Locates and decodes an Aztec code in an image.
     *
     * @return the decoded result
     */
    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints) {
        try {
            NotFoundException notFoundException2 = null;
            FormatException formatException2 = null;
            // Building the black matrix can itself fail, and that exception skips both tries and
            // leaves through the outer catch.
            com.google.zxing.aztec.detector.Detector detector = new com.google.zxing.aztec.detector.Detector(image.getBlackMatrix());
            com.google.zxing.aztec.AztecDetectorResult result = null;
            ResultPoint[] points = null;
            com.google.zxing.common.DecoderResult decoderResult = null;
            try {
                // The library methods declare no checked exceptions; these keep the catch clauses valid
                if (false) {
                    throw (NotFoundException) null;
                }
                if (false) {
                    throw (FormatException) null;
                }
                result = detector.detect(false);
                points = result.getPoints();
                decoderResult = new com.google.zxing.aztec.decoder.Decoder().decode(result);
            } catch (NotFoundException e) {
                notFoundException2 = e;
            } catch (FormatException e) {
                formatException2 = e;
            }
            // decoderResult stays null only if the first try threw, so the mirrored try runs only
            // in that case.
            if (decoderResult == null) {
                try {
                    if (false) {
                        throw (NotFoundException) null;
                    }
                    if (false) {
                        throw (FormatException) null;
                    }
                    result = detector.detect(true);
                    points = result.getPoints();
                    decoderResult = new com.google.zxing.aztec.decoder.Decoder().decode(result);
                } catch (NotFoundException | FormatException e) {
                    // When both tries fail, the first try's NotFoundException wins, then its
                    // FormatException. The mirrored try's exception is thrown only if the first
                    // try recorded neither. For example, a first NotFound followed by a mirrored
                    // Format failure surfaces as NotFound.
                    if (notFoundException2 != null) {
                        throw notFoundException2;
                    }
                    if (formatException2 != null) {
                        throw formatException2;
                    }
                    throw e;
                }
            }
            if (hints != null) {
                ResultPointCallback rpcb = (ResultPointCallback) hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
                if (rpcb != null) {
                    // points belong to whichever try succeeded.
                    for (ResultPoint point : points) {
                        rpcb.foundPossibleResultPoint(point);
                    }
                }
            }
            // The timestamp is taken at the moment the result is built.
            Result result2 = new Result(decoderResult.getText(), decoderResult.getRawBytes(), decoderResult.getNumBits(), points, com.google.zxing.BarcodeFormat.AZTEC, System.currentTimeMillis());
            List<byte[]> byteSegments = decoderResult.getByteSegments();
            if (byteSegments != null) {
                result2.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
            }
            String ecLevel = decoderResult.getECLevel();
            if (ecLevel != null) {
                result2.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
            }
            return result2;
        } catch (Throwable thrown) {
            // Every exception, checked or not, leaves with its original type, because the helper
            // throws it as it is rather than wrapping it.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Rethrows any throwable without requiring a throws clause.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // throwable passes through untouched. The declared return value is never produced; it only
        // lets callers write throw in front of the call.
        throw (T) thrown;
    }

}
