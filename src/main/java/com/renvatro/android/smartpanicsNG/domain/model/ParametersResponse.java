/*
 * Holds the parameter table answer as Gson reads it.
 */
package com.renvatro.android.smartpanicsNG.domain.model;

import java.util.ArrayList;
import java.util.List;

/** The /rest/search/t_parametros answer: {success, total, rows}. */
public class ParametersResponse {
    private boolean success;
    private int total;
    /**
     * Starts empty, so an answer without rows gives an empty list.
     */
    private List<Table_Param> rows = new ArrayList<>();

    public List<Table_Param> getRows() { return rows; }
}
