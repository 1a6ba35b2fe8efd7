package app.api;

import J8.e_2;
import app.model.PollListResponse;
import sa.f_2;
import sa.t_2;

public interface SurveyApi {

    @f_2("/rest/search/p_encuesta_respondidasSearch")
    e_2<PollListResponse> fetchSurveyResponses(
            @t_2("filter") String filter,
            @t_2("_dc") long timestamp
    );
}
