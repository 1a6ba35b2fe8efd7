package app.datamatrix;

import c5.c_2;
import c5.e_2;
import c5.g_2;
import c5.k_2;
import c5.n_2;
import c5.p;
import c5.q_2;
import c5.r_2;

import g5.b_2;

import java.util.List;
import java.util.Map;

import k5.d_2;

public final class DataMatrixReader implements n_2 {

    private static final r_2[] NO_POINTS = new r_2[0];

    private final d_2 decoder = new d_2();

    @Override
    public void a() {
        // do nothing
    }

    @Override
    public p b(c_2 image, Map<e_2, ?> hints)
            throws c5.d_2, g_2, k_2 {
        r_2[] points;
        g5.e_2 decoderResult;
        if (hints != null && hints.containsKey(e_2.PURE_BARCODE)) {
            b_2 matrix = extractPureBits(image.a());
            decoderResult = decoder.b(matrix);
            points = NO_POINTS;
        } else {
            g5.g_2 detectorResult = new l5.a_2(image.a()).c();
            decoderResult = decoder.b(detectorResult.a());
            points = detectorResult.b();
        }
        p result = new p(decoderResult.h(), decoderResult.e(), points,
                c5.a_2.DATA_MATRIX);
        List<byte[]> byteSegments = decoderResult.a();
        if (byteSegments != null) {
            result.h(q_2.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = decoderResult.b();
        if (ecLevel != null) {
            result.h(q_2.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        return result;
    }

    private static b_2 extractPureBits(b_2 image) throws k_2 {

        int[] leftTopBlack = image.m();
        int[] rightBottomBlack = image.h();
        if (leftTopBlack == null || rightBottomBlack == null) {
            throw k_2.a();
        }

        int moduleSize = findModuleSize(leftTopBlack, image);

        int top = leftTopBlack[1];
        int bottom = rightBottomBlack[1];
        int left = leftTopBlack[0];
        int right = rightBottomBlack[0];

        int matrixWidth = (right - left + 1) / moduleSize;
        int matrixHeight = (bottom - top + 1) / moduleSize;
        if (matrixWidth <= 0 || matrixHeight <= 0) {
            throw k_2.a();
        }

        int nudge = moduleSize / 2;
        top += nudge;
        left += nudge;

        b_2 bits = new b_2(matrixWidth, matrixHeight);
        for (int y = 0; y < matrixHeight; y++) {
            int iOffset = top + y * moduleSize;
            for (int x = 0; x < matrixWidth; x++) {
                if (image.f(left + x * moduleSize, iOffset)) {
                    bits.p(x, y);
                }
            }
        }
        return bits;
    }

    private static int findModuleSize(int[] leftTopBlack, b_2 image)
            throws k_2 {
        int width = image.n();
        int x = leftTopBlack[0];
        int y = leftTopBlack[1];
        while (x < width && image.f(x, y)) {
            x++;
        }
        if (x == width) {
            throw k_2.a();
        }

        int moduleSize = x - leftTopBlack[0];
        if (moduleSize == 0) {
            throw k_2.a();
        }
        return moduleSize;
    }

}
