/*
 * Pins the literal logo id the code uses: the generated constant and the app package's R must both
 * equal it, the id must load a drawable and resolve back from the name "logo", and app_name must
 * read the same through both R packages.
 */
package com.renvatro.android.smartpanicsNG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The code names resources by literal ids: each must reach the resource pinned for it, in every R package. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void literalIdsReachTheirPinnedResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(0x7f080329, R.drawable.logo);
        assertEquals(R.drawable.logo, app.R.drawable.logo);
        assertNotNull(context.getDrawable(0x7f080329));
        assertEquals(R.drawable.logo, context.getResources().getIdentifier("logo", "drawable", context.getPackageName()));
        // Comparing strings rather than ids also catches the two R classes pointing at different
        // values.
        assertEquals(context.getString(R.string.app_name), context.getString(com.renvatro.android.PanicAssistant.R.string.app_name));
    }
}
