/*
 * Wraps one epoch-millisecond instant; isAfter is strict, so equal instants aren't after each
 * other.
 */
package app.analytics;

/**
 * The moment an analytics event was created, in milliseconds since the epoch.
 */
public final class EventContext {

    private final long millis;

    public EventContext(long millis) {
        this.millis = millis;
    }

    public static EventContext create() {
        return new EventContext(System.currentTimeMillis());
    }

    public boolean isAfter(EventContext other) {
        return millis > other.millis;
    }

    public EventContext minusHours(int hours) {
        // The long constant keeps the product from overflowing int: 1000 hours is 3,600,000,000
        // ms, beyond int's range.
        return new EventContext(millis - hours * 3600000L);
    }

    public long toMillis() {
        return millis;
    }
}
