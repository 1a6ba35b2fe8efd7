package app.api;

import H9.B_2;
import H9.w_2;

import sa.a_2;
import sa.f_2;
import sa.i_2;
import sa.l_2;
import sa.o_2;
import sa.p;
import sa.q_2;
import sa.x_2;

public interface GenericApi {

    @sa.b_2
    oa.b_2<Object> deleteData(@x_2 String url);

    @o_2
    oa.b_2<Object> postData(@x_2 String url, @a_2 B_2 body);

    @p
    oa.b_2<Object> putData(@x_2 String url, @a_2 B_2 body);

    @l_2
    @o_2
    oa.b_2<Object> postMultipart(@x_2 String url, @q_2 w_2.b_2 file);

    @f_2
    oa.b_2<Object> getWithTimeout(@x_2 String url, @i_2("EXTRA_TIMEOUT") String flag);
}
