/*
 * A Gson model in which the JSON "rows" array fills tickets. The list starts empty, so a response
 * without a "rows" key gives no tickets rather than null.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.renvatro.android.smartpanicsNG.domain.awcc.ServiceTicket;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of the ServTec search: an account's service tickets.
 */
public class ServiceResponse {

    @SerializedName("rows")
    private List<ServiceTicket> tickets = new ArrayList<>();

    public List<ServiceTicket> getTickets() { return tickets; }
    public void setTickets(List<ServiceTicket> tickets) { this.tickets = tickets; }
}
