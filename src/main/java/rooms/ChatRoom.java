/*
 * Gson model of one chat-room row, with read-only getters.
 */
package rooms;

/**
 * A chat of the user with the monitoring center (a row of /rest/search/getChatRooms, read by
 * Gson): its id, the operator's name, when it began, and whether it is open (1) for writing.
 */
public class ChatRoom {

    /**
     * Gson fills these fields by name, so they must match the JSON keys; a missing chs_nhabilitado
     * stays 0.
     */
    private String chs_iid;
    private String chs_cnombre;
    private String chs_createDate;
    private int chs_nhabilitado;

    public String getChs_iid() { return chs_iid; }
    public String getChs_cnombre() { return chs_cnombre; }
    public String getChs_createDate() { return chs_createDate; }
    public int getChs_nhabilitado() { return chs_nhabilitado; }
}
