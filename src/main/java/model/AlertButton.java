/*
 * An immutable value for one configurable alert button, built once from the settings.
 */
package model;

/**
 * A typed-alert button from the login settings (a slot of the alerts table): its name, its message
 * format, the URL it opens and where it opens it (target).
 */
public class AlertButton {

    private final String name;
    private final String format;
    private final String url;
    /**
     * The target code is stored and returned exactly as given to the constructor.
     */
    private final int target;

    public AlertButton(String name, String format, String url, int target) {
        this.name = name;
        this.format = format;
        this.url = url;
        this.target = target;
    }

    public String getName() {
        return name;
    }

    public String getFormat() {
        return format;
    }

    public String getUrl() {
        return url;
    }

    public int getTarget() {
        return target;
    }
}
