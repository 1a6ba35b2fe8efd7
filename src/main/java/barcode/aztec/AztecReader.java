package barcode.aztec;

import c5.c_2;
import c5.e_2;
import c5.g_2;
import c5.k_2;
import c5.n_2;
import c5.p;
import c5.q_2;
import c5.r_2;
import c5.s_2;

import java.util.List;
import java.util.Map;

/**
 * This implementation can detect and decode Aztec codes in an image.
 *
 */
public final class AztecReader implements n_2 {
    /**
     * The reader holds no fields, so there is nothing to reset.
     */
    @Override
    public void a() {
        // do nothing
    }

    /**
     * Locates and decodes an Aztec code in an image.
     *
     * @return the decoded result
     */
    @Override
    public p b(c_2 image, Map<e_2, ?> hints) {
        try {
            k_2 notFoundException2 = null;
            g_2 formatException2 = null;
            f5.a_2 detector = new f5.a_2(image.a());
            AztecDetectorResult result = null;
            r_2[] points = null;
            g5.e_2 decoderResult = null;
            try {
                // The library methods declare no checked exceptions; these keep the catch clauses valid
                if (false) {
                    throw (k_2) null;
                }
                if (false) {
                    throw (g_2) null;
                }
                // First attempt calls the detector with false; the retry below uses true.
                result = detector.a(false);
                points = result.b();
                decoderResult = new e5.a_2().c(result);
            } catch (k_2 e) {
                notFoundException2 = e;
            } catch (g_2 e) {
                formatException2 = e;
            }
            // Runs the second attempt whenever the first left no decoder result, which includes
            // every case where it threw.
            if (decoderResult == null) {
                try {
                    if (false) {
                        throw (k_2) null;
                    }
                    if (false) {
                        throw (g_2) null;
                    }
                    result = detector.a(true);
                    points = result.b();
                    decoderResult = new e5.a_2().c(result);
                } catch (k_2 | g_2 e) {
                    // If both attempts fail, the first attempt's exception is thrown in preference
                    // to the second one's.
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
                s_2 rpcb = (s_2) hints.get(e_2.NEED_RESULT_POINT_CALLBACK);
                if (rpcb != null) {
                    // points was assigned by whichever attempt succeeded, before decoding, so
                    // every corner point reaches the callback.
                    for (r_2 point : points) {
                        rpcb.a(point);
                    }
                }
            }
            p result2 = new p(decoderResult.h(), decoderResult.e(), decoderResult.c(), points, c5.a_2.AZTEC, System.currentTimeMillis());
            List<byte[]> byteSegments = decoderResult.a();
            if (byteSegments != null) {
                result2.h(q_2.BYTE_SEGMENTS, byteSegments);
            }
            String ecLevel = decoderResult.b();
            if (ecLevel != null) {
                result2.h(q_2.ERROR_CORRECTION_LEVEL, ecLevel);
            }
            return result2;
        } catch (Throwable thrown) {
            // Any throwable, checked ones included, propagates unchanged; the throw keyword only
            // satisfies Java's reachability rules, because the helper itself always throws.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Rethrows any throwable without requiring a throws clause.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as is, neither wrapped nor
        // declared.
        throw (T) thrown;
    }

}
