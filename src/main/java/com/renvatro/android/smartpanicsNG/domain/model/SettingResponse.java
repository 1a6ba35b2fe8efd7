/*
 * Holds the settings query answer as Gson reads it.
 */
package com.renvatro.android.smartpanicsNG.domain.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of the settings query (FeatureFlags.settingPath): its rows.
 */
public class SettingResponse {

    /**
     * Starts empty, so an answer without rows gives an empty list.
     */
    private List<SettingRow> rows = new ArrayList<>();

    public List<SettingRow> getRows() {
        return rows;
    }
}
