/*
 * Immutable value holder for one alarm button. All four public constructors funnel into the
 * private one, filling the fields they don't take with 0, false or an empty string. The panic
 * grid, the home screen and the button-action screen each read the fields they need under their
 * own getter names, so several getters return the same field.
 */
package app.panic.alerts;

/**
 * One alarm button: its alarm type (1 SOS, 2 fire, 3 assistance, 4 on my way, 5 i-am-here), its
 * label and picture, the alarm code it sends, the action type from the login (1 to 4 send that
 * alarm instead, see PanicAlertFragment.handleItemAction), its image address from the server's
 * BUTTONS folder ("" keeps the picture), and the alert details from the login response. The
 * button-action screen (SelectActionBtActivity) builds it with a colour, a mode and a selected
 * flag instead.
 */
public class AlarmModel {
    private final int alarmType;
    private final String name;
    private final int picture;
    private final String code;
    private final int actionType;
    private final String imageUrl;
    private final int alertId;
    private final String alertName;
    private final String description;
    private final String receiver;
    private final String phone;
    private final int colorId;
    private final boolean selected;
    private final String url;
    private final int target;

    public AlarmModel(int alarmType, String name, int picture, String code, int actionType, String imageUrl,
                      int alertId, String alertName, String description, String receiver, String phone) {
        // Full login form, with no colour, not selected, no page and target 0.
        this(alarmType, name, picture, code, actionType, imageUrl, alertId, alertName, description, receiver, phone, 0, false, "", 0);
    }

    /** A typed-alert button: its format is the code it sends and names its icon. */
    public AlarmModel(String name, int picture, String code, String url, int target) {
        // Type 6 marks a typed alert, which AlertItemAdapter checks before it sets the icon
        // format. The alert name repeats the label, and a null url is stored as an empty string,
        // so url() never returns null for a model built here.
        this(6, name, picture, code, 0, "", 0, name, "", "", "", 0, false, url == null ? "" : url, target);
    }

    public AlarmModel(int alarmType, String name, int picture, String code, int actionType, String imageUrl) {
        // A button without login alert details; alertId 0 makes getAlarmId fall back to the alarm
        // type.
        this(alarmType, name, picture, code, actionType, imageUrl, 0, "", "", "", "", 0, false, "", 0);
    }

    public AlarmModel(int alarmType, String name, int picture, int colorId, int actionType, boolean selected) {
        // Colour form for the button-action screen. Code and imageUrl are empty, so
        // AlertItemAdapter keeps the drawable picture instead of loading an image.
        this(alarmType, name, picture, "", actionType, "", 0, "", "", "", "", colorId, selected, "", 0);
    }

    /**
     * No argument is checked here, so a null passed through a public constructor stays null.
     */
    private AlarmModel(int alarmType, String name, int picture, String code, int actionType, String imageUrl, int alertId,
                       String alertName, String description, String receiver, String phone, int colorId, boolean selected,
                       String url, int target) {
        this.alarmType = alarmType;
        this.name = name;
        this.picture = picture;
        this.code = code;
        this.actionType = actionType;
        this.imageUrl = imageUrl;
        this.alertId = alertId;
        this.alertName = alertName;
        this.description = description;
        this.receiver = receiver;
        this.phone = phone;
        this.colorId = colorId;
        this.selected = selected;
        this.url = url;
        this.target = target;
    }

    public int getAlarmType() {
        return alarmType;
    }

    /**
     * Same value as getAlarmType.
     */
    public int getType() {
        return alarmType;
    }

    /** The login's alert id; the on-my-way and i-am-here buttons carry none and give their type. */
    public int getAlarmId() {
        // A non-zero alertId wins. With alertId 0 and alarm type 4 the result is 4, so an alert id
        // of 0 and no alert id at all give the same result.
        return alertId != 0 ? alertId : alarmType;
    }

    public int getActionType() {
        return actionType;
    }

    public String getName() {
        return name;
    }

    public int getPicture() {
        return picture;
    }

    public String getCode() {
        return code;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAlertName() {
        return alertName;
    }

    public String getDescription() {
        return description;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getPhone() {
        return phone;
    }

    public int getColorId() {
        return colorId;
    }

    public boolean isSelected() {
        return selected;
    }

    /** Where a typed alert's page opens: 0 its own screen, any other value inside Home. */
    public int getTarget() {
        return target;
    }

    // The home screen's names for the same values (HomeActivity's alarm detail, compose and call).

    public String name() {
        return name;
    }

    public int icon() {
        return picture;
    }

    /**
     * icon and iconResource both return the picture resource id.
     */
    public int iconResource() {
        return picture;
    }

    public String alertCode() {
        return code;
    }

    public int color() {
        return colorId;
    }

    public String phone() {
        return phone;
    }

    /** A typed alert's page ("" for none). */
    public String url() {
        return url;
    }
}
