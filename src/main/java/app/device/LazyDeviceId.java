/*
 * Supplies the device id through DeviceInfo.getDeviceId on the first getValue call and caches it
 * for later calls.
 */
package app.device;

import android.content.Context;

import permissions.DeviceInfo;

public class LazyDeviceId implements DeviceIdSource {
    private final Context context;
    private String cachedValue;
    /**
     * A separate flag instead of a null check means a null id is also cached and not looked up
     * again.
     */
    private boolean loaded = false;

    public LazyDeviceId(Context context) {
        this.context = context;
    }

    @Override
    public String getValue() {
        if (!loaded) {
            cachedValue = DeviceInfo.getDeviceId(context);
            loaded = true;
        }
        return cachedValue;
    }
}
