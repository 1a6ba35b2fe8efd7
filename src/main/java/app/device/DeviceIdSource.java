/*
 * Abstracts where a device identifier string comes from.
 */
package app.device;

public interface DeviceIdSource {
    String getValue();
}
