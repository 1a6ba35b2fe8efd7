package hub;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * One hub invocation, as it goes over the wire ({"type":1,"target":..,"arguments":[..]}): the event
 * name and its arguments, each a JSON value (a string argument's toString() keeps its quotes).
 */
public class ChatMessage {

    private final int type = 1;
    @SerializedName("target")
    private final String eventName;
    private final JsonElement[] arguments;

    public ChatMessage(String eventName, JsonElement[] arguments) {
        this.eventName = eventName;
        this.arguments = arguments;
    }

    public String getEventName() {
        return eventName;
    }

    public JsonElement[] getArguments() {
        return arguments;
    }
}
