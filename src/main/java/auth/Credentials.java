/*
 * Has no setters: both values are fixed by the constructor, and neither is checked for null.
 */
package auth;

/**
 * A user and password pair, sent as the parameters of a request or returned in a login response.
 */
public class Credentials {

    private String user;
    private String password;

    public Credentials(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }
}
