/*
 * Holds three plain boolean flags, all false until set; no behavior.
 */
package app.bluetooth;

final class StatusFlags {
    boolean active;
    boolean enabled;
    boolean ready;
}
