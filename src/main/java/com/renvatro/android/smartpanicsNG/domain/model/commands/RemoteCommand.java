/*
 * Holds one available remote command as Gson reads it.
 */
package com.renvatro.android.smartpanicsNG.domain.model.commands;

/**
 * A remote command of an account (read by Gson): its id, its name, and its config text, which
 * carries the command's icon.
 */
public class RemoteCommand {

    private String id;
    private String name;
    /**
     * Defaults to "" so code reading the icon out of config never meets null.
     */
    private String config = "";

    public String getId() { return id; }
    public String getName() { return name; }
    public String getConfig() { return config; }
}
