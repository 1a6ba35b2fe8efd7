package app.api;

import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.domain.model.commands.IpCommand;

import J8.e_2;
import sa.a_2;
import sa.f_2;
import sa.o_2;
import sa.t_2;

public interface CommandsApi {

    @f_2("rest/search/savesms")
    e_2<String> saveSms(
            @t_2("iCuenta") String accountId,
            @t_2("iModemSMS") String modemSms,
            @t_2("cMessageMerge") String message,
            @t_2("cDestinoSMS") String destination,
            @t_2("idCmd") String commandId,
            @t_2("_dc") long timestamp
    );

    @o_2("handler/IRS_SENDCOMMAND_handler")
    e_2<String> sendCommand(
            @t_2("id") String id,
            @t_2("_dc") long timestamp
    );

    @f_2("rest/Search/TGComandos")
    e_2<JsonObject> fetchCommands(
            @t_2("tcm_iid") Integer commandId,
            @t_2("id") Integer moduleId,
            @t_2("_dc") long timestamp
    );

    @f_2("rest/panel/")
    e_2<JsonObject> fetchPanels(
            @t_2("filter") String filter,
            @t_2("_dc") long timestamp
    );

    @o_2("rest/p_comandos_ip/")
    e_2<IpCommand> sendIpCommand(
            @a_2 IpCommand body,
            @t_2("_dc") long timestamp
    );

    @f_2("rest/search/p_comandos_ip?sort=[{\"property\":\"cmd_tfechahora\",\"direction\":\"DESC\"}]]")
    e_2<JsonObject> fetchIpCommands(
            @t_2("filter") String filter,
            @t_2("_dc") long timestamp
    );
}
