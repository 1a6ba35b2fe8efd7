/*
 * Joins the stored server address and port with a colon, with no scheme or path added.
 */
package common;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

/** The monitoring server's base URL, "host:port", from the connection settings. */
public class RestConfig {
    public static String getBaseUrl() {
        return RenvaTroApplication.mAppServerData.getIp() + ":" + RenvaTroApplication.mAppServerData.getPort();
    }
}
