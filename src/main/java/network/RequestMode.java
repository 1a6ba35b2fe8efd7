/*
 * Declares the two modes as constants; what each mode does is decided by the code that checks it.
 */
package network;

/**
 * How a request is authorised: HYBRID requests carry their auth in the URL's query suffix, USER
 * requests send the logged-in user's token. FeatureManager also gates the user modules by USER.
 */
public enum RequestMode {
    HYBRID,
    USER
}
