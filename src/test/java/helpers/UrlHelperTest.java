/*
 * Checks UrlHelper.encode on a server path containing a space.
 */
package helpers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Server paths are percent-encoded segment by segment; the slashes stay. */
@RunWith(RobolectricTestRunner.class)
public class UrlHelperTest {

    @Test
    public void segmentsAreEncodedAndSlashesKept() {
        // The space becomes %20 while both slashes stay as they are.
        assertEquals("/gallery/Logo%20Empresa.png", UrlHelper.encode("/gallery/Logo Empresa.png"));
    }
}
