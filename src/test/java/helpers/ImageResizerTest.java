/*
 * Writes blank JPEG files of known sizes, resizes them through ImageResizer, and checks the
 * returned bitmap and the rewritten file.
 */
package helpers;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The photo file is rewritten to fit the given size, keeping its proportions; a smaller one keeps its size. */
@RunWith(RobolectricTestRunner.class)
public class ImageResizerTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void largePhotoShrinksToFitAndSmallOneKeepsItsSize() throws Exception {
        // Fit into 300×300: the scale is min(300/1200, 300/800) = 0.25, so 1200×800 becomes
        // 300×200.
        File large = photo(1200, 800);
        Bitmap reduced = new ImageResizer(large.getPath()).resize(300, 300);
        assertEquals(300, reduced.getWidth());
        assertEquals(200, reduced.getHeight());
        // The file on disk is rewritten as well: decoding it again gives the new width.
        assertEquals(300, BitmapFactory.decodeFile(large.getPath()).getWidth());
        File small = photo(200, 100);
        // 200×100 already fits within 300×300, so its width stays 200.
        assertEquals(200, new ImageResizer(small.getPath()).resize(300, 300).getWidth());
    }

    /**
     * A blank ARGB bitmap compressed as JPEG at quality 90 into a new temporary file that the rule
     * deletes.
     */
    private File photo(int width, int height) throws Exception {
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
