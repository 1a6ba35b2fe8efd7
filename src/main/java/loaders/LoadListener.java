/*
 * One call per finished load: the module number on success, or onLoadError without any detail.
 */
package loaders;

/**
 * Told when a module loader (ModulesLoader, MailsLoader, GeofencesLoader) is done: onModuleLoaded
 * with the module's number, or onLoadError when the load failed.
 */
public interface LoadListener {

    void onModuleLoaded(int module);

    void onLoadError();
}
