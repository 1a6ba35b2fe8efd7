/*
 * Rewrites the server replacement's seed so the login's homeConfig names a local page for the
 * sensors tab, and starts the server on that seed once for the class. The test logs in, moves the
 * home pager to the sensors tab and finds the fragment's WebView by walking its view tree. The
 * WebView's last loaded URL must be the page with the session token in its query.
 */
package ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.view.CustomSwipeViewPager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import settings.HomeViewAdapter;
import support.AppRun;

/** A home tab the server names as a web page: the page loads with the session's parameters filled in. */
@RunWith(RobolectricTestRunner.class)
public class WebModuleJobTest {

    @BeforeClass
    public static void server() throws Exception {
        // The same seed, with the login naming a page for the sensors tab.
        JsonObject seed = JsonParser.parseString(Files.readString(Paths.get("stubs/server/seed.json"))).getAsJsonObject();
        // The URL keeps the ${port} placeholder as written; the test passes only if the loaded URL
        // carries the server's actual port instead.
        seed.getAsJsonObject("login").getAsJsonObject("homeConfig")
                .addProperty("sensorName", "http://127.0.0.1:${port}/gallery/sensores.html");
        Path file = Files.createTempFile("seed", ".json");
        Files.writeString(file, seed.toString(), StandardCharsets.UTF_8);
        // Set before startServer and cleared after stopServer, so only this class runs on the
        // modified seed.
        System.setProperty("monitoring.seed", file.toString());
        AppRun.startServer();
    }

    @AfterClass
    public static void stop() {
        AppRun.stopServer();
        System.clearProperty("monitoring.seed");
    }

    @Test
    public void theNamedPageLoadsWithTheSessionParameters() throws Exception {
        HomeActivity home = AppRun.loginAs("Ana Prueba", "5550001");
        CustomSwipeViewPager pager = home.findViewById(R.id.vp1);
        HomeViewAdapter adapter = (HomeViewAdapter) pager.getAdapter();
        // The tab is found by its icon, not by position, so the index follows however the adapter
        // orders the home tabs.
        int index = adapter.indexOfIcon(R.drawable.ic_sensors);
        pager.setCurrentItem(index);
        // Waits until the fragment at that index is resumed before its view is read.
        AppRun.waitFor(() -> adapter.getFragmentAt(pager, index).isResumed());
        Fragment tab = adapter.getFragmentAt(pager, index);
        assertEquals(WebViewFragment.class, tab.getClass());
        shadowOf(Looper.getMainLooper()).idle();
        String loaded = shadowOf(webView(tab.requireView())).getLastLoadedUrl();
        String page = "http://127.0.0.1:" + AppRun.server.port() + "/gallery/sensores.html?";
        // page ends with ?, so the session parameters must follow the page path as a query, and
        // awcc-tok-501 must be among them.
        assertTrue(loaded, loaded.startsWith(page) && loaded.contains("Oauth_Token=awcc-tok-501"));
    }

    /**
     * Depth-first search returning the first WebView met, or null when the tree holds none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
