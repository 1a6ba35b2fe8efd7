/*
 * Gson holder whose modules list starts empty, so an answer that lacks the key yields an empty
 * list rather than null.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import java.util.ArrayList;
import java.util.List;

/**
 * The security profile of an account (the answer of /Rest/Security/Modules/11/Security): the
 * modules the account offers.
 */
public class AccountInfo {

    private List<AccountModule> modules = new ArrayList<>();

    public List<AccountModule> getModules() {
        return modules;
    }
}
