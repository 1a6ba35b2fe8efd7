/*
 * Holds the accounts search answer as Gson reads it.
 */
package com.renvatro.android.smartpanicsNG.domain.model.accounts;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of the accounts search: its rows.
 */
public class AccountsResponse {

    /**
     * Starts empty, so an answer without rows gives an empty list.
     */
    private List<AccountInfo> rows = new ArrayList<>();

    public List<AccountInfo> getRows() {
        return rows;
    }
}
