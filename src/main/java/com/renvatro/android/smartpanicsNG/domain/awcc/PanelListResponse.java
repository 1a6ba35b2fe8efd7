/*
 * Holds the panel-type list as Gson reads it.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import java.util.ArrayList;
import java.util.List;

/**
 * The panel types (/Rest/t_paneles/, read by Gson): each a code and its description.
 */
public class PanelListResponse {

    /**
     * Starts empty, so an answer without rows gives an empty list.
     */
    private List<PanelType> rows = new ArrayList<>();

    public List<PanelType> getRows() {
        return rows;
    }

    /**
     * The class is static so that Gson can build it without an outer instance. Both fields default
     * to "" when a row leaves them out.
     */
    public static class PanelType {
        private String codigo = "";
        private String descripcion = "";

        public String getCodigo() { return codigo; }
        public String getDescripcion() { return descripcion; }
    }
}
