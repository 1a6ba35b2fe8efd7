/*
 * Chainable contract for encoding single string or boolean values, each possibly throwing
 * IOException.
 */
package app.encoding;

import java.io.IOException;

public interface ValueEncoder {

    ValueEncoder encodeString(String value) throws IOException;

    ValueEncoder encodeBoolean(boolean value) throws IOException;
}
