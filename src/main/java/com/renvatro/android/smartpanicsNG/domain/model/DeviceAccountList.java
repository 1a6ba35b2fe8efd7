/*
 * Holds the tracking-account search answer as Gson reads it.
 */
package com.renvatro.android.smartpanicsNG.domain.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of /rest/search/spcuentaseguimiento: its rows.
 */
public class DeviceAccountList {

    /**
     * Starts empty, so an answer without rows gives an empty list.
     */
    private List<DeviceAccount> rows = new ArrayList<>();

    public List<DeviceAccount> getRows() {
        return rows;
    }
}
