package helpers;

import android.net.Uri;

/**
 * Makes a server path safe for a URL: each segment is percent-encoded ("Logo Empresa.png" becomes
 * "Logo%20Empresa.png"), the slashes stay.
 */
public class UrlHelper {

    public static String encode(String path) {
        return Uri.encode(path, "/");
    }
}
