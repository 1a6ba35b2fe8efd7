/*
 * Base task carrying a File reference that subclasses set and use.
 */
package app.bluetooth;

import java.io.File;

abstract class FileBackedTask extends BaseTask {

    private static final ByteUtils.Logger log = ByteUtils.Logger.getLogger(FileBackedTask.class);

    protected File file;
}
