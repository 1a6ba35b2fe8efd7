/*
 * A single test chaining AppRun's helpers in the order they need: server first, permissions before
 * launch, and stopServer in finally so the proxy properties are cleared even when a step fails.
 */
package support;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the server replacement, runs the app from the manifest's Application and
 * launcher in Robolectric and saves a PNG of the first screen; with -Dstart.login="name,phone" it goes on through the
 * connection flow to Home and saves that too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRun.startServer();
        try {
            System.out.println("Server replacement on 127.0.0.1:" + AppRun.server.port());
            AppRun.grantAll();
            // The screen saved is the one the launcher activity starts, not the launcher itself.
            Activity first = AppRun.next(AppRun.launch(null));
            System.out.println("First screen: " + first.getClass().getSimpleName() + " -> "
                    + AppRun.screenshot(first, "start-first-screen"));
            String login = System.getProperty("start.login", "");
            if (!login.isEmpty()) {
                // "Ana,5550001" gives name Ana and phone 5550001; a value without a comma throws
                // ArrayIndexOutOfBoundsException at user[1].
                String[] user = login.split(",");
                Activity home = AppRun.loginAs(user[0].trim(), user[1].trim());
                System.out.println("Logged in: " + home.getClass().getSimpleName() + " -> "
                        + AppRun.screenshot(home, "start-home"));
            }
        } finally {
            AppRun.stopServer();
        }
    }
}
