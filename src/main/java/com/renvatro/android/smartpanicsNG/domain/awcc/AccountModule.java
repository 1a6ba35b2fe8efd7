/*
 * Read-only Gson holder for one profile module; getText chooses the label to show.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import android.content.Context;

/**
 * One module of an account's security profile (read by Gson): its name, the view that shows it
 * (for example "recepcionview") and its profile ("0" when the user may not use it).
 */
public class AccountModule {

    /**
     * The three fields default to empty strings when the answer omits their keys.
     */
    private String name = "";
    private String view = "";
    private String profile = "";

    public String getName() { return name; }
    public String getView() { return view; }
    public String getProfile() { return profile; }

    /** The module's title: the string resource named like its view, else the server's name. */
    public String getText(Context context) {
        // getIdentifier returns 0 when no string resource has that name (including an empty view),
        // which selects the server's name instead.
        int id = context.getResources().getIdentifier(view, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : name;
    }
}
