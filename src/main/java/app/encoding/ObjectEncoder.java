/*
 * Chainable contract for writing an object's named properties. Each add method writes one value,
 * returns the encoder for the next call and may throw IOException. The methods that take a
 * FieldDescriptor sit beside deprecated ones that take a plain field name.
 */
package app.encoding;

import java.io.IOException;

public interface ObjectEncoder {

    ObjectEncoder addIntProperty(FieldDescriptor field, int value) throws IOException;

    ObjectEncoder addLongProperty(FieldDescriptor field, long value) throws IOException;

    ObjectEncoder addObjectProperty(FieldDescriptor field, Object value) throws IOException;

    @Deprecated
    ObjectEncoder addBooleanField(String fieldName, boolean value) throws IOException;

    @Deprecated
    ObjectEncoder addLongField(String fieldName, long value) throws IOException;

    @Deprecated
    ObjectEncoder addIntField(String fieldName, int value) throws IOException;

    @Deprecated
    ObjectEncoder addObjectField(String fieldName, Object value) throws IOException;
}
