package app.api;

import com.google.gson.JsonObject;

import inbox.InboxMessage;
import sa.a_2;
import sa.f_2;
import sa.p;
import sa.s_2;
import sa.t_2;

import J8.e_2;

public interface MessageApi {

    @p("rest/message/{id}")
    e_2<JsonObject> updateMessage(
            @s_2("id") String id,
            @a_2 InboxMessage body,
            @t_2("_dc") long timestamp
    );

    @f_2("rest/smartpanic/?limit=1000")
    e_2<JsonObject> fetchSmartPanics(
            @t_2("filter") String filter,
            @t_2("_dc") long timestamp
    );

    @f_2("rest/search/message")
    e_2<JsonObject> fetchMessages(
            @t_2("filter") String filter,
            @t_2("_dc") long timestamp
    );
}
