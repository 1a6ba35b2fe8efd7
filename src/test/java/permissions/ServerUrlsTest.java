/*
 * Checks ServerUrls.getQuerySuffix against a pattern built from whatever getAwccUserToken holds
 * when the test runs.
 */
package permissions;

import static org.junit.Assert.assertTrue;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every server URL ends with the cache-buster and the user's token, joined to the query the URL already has. */
@RunWith(RobolectricTestRunner.class)
public class ServerUrlsTest {

    @Test
    public void suffixStartsOrContinuesTheQueryWithTheToken() {
        String token = RenvaTroApplication.Companion.getInstance().getAwccUserToken();
        // A null token still gives the parameter name, with an empty value after the equals sign.
        String expectedToken = "&Oauth_Token=" + (token == null ? "" : token);
        // true opens the query with ?, false continues one with &; _dc may be any run of digits,
        // and quote keeps the token literal.
        assertTrue(ServerUrls.getQuerySuffix(true).matches("\\?_dc=\\d+" + java.util.regex.Pattern.quote(expectedToken)));
        assertTrue(ServerUrls.getQuerySuffix(false).matches("&_dc=\\d+" + java.util.regex.Pattern.quote(expectedToken)));
    }
}
