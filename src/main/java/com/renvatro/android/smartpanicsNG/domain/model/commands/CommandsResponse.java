/*
 * Holds the remote commands of an account as Gson reads them.
 */
package com.renvatro.android.smartpanicsNG.domain.model.commands;

import java.util.List;

/**
 * The remote commands an account offers.
 */
public class CommandsResponse {

    /**
     * It has no initializer, so an answer without comandoList makes the getter return null.
     */
    private List<RemoteCommand> comandoList;

    public List<RemoteCommand> getComandoList() {
        return comandoList;
    }
}
