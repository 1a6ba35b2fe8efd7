package app.remotebutton;

import callbacks.RequestCallback;

/**
 * The server's record of the panic button linked to a device (rest/p_SpRemoteBtn: Id, srb_button_uuid, srb_action,
 * srb_button_name, srb_spimei). The lookups answer the {total, rows} JSON text; register and update answer the saved
 * row's JSON text; the delete answers Boolean.TRUE or FALSE. A request that can't be made calls onError.
 */
public interface RemoteButtonApi {

    /** Looks up the button record of the device with this IMEI. */
    void setButtonAction(RequestCallback callback, String ip, int port, String imei, String token);

    /** Looks up the record of the button with this uuid, whatever device it is linked to. */
    void checkButtonAssociation(RequestCallback callback, String ip, int port, String buttonUuid, String token);

    /** Adds the record linking the button to the device with its action. */
    void registerButton(RequestCallback callback, String ip, int port, String buttonUuid, String action, String buttonName,
                        String imei, String token);

    /** Changes the action (and button) of the record with this id. */
    void updateButton(RequestCallback callback, String ip, int port, String id, String buttonUuid, String action,
                      String recordId, String imei, String token);

    /** Deletes the record with this id. */
    void getButtonStatus(RequestCallback callback, String ip, int port, String token, String id);
}
