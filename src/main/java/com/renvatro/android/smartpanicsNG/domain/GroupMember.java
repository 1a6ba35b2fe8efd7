/*
 * Wraps one group entry so a single list can hold different member kinds, and type tells which
 * reference is filled. Each constructor sets exactly one reference and its type, leaving the
 * others null.
 */
package com.renvatro.android.smartpanicsNG.domain;

import com.renvatro.android.smartpanicsNG.domain.awcc.Device;
import com.renvatro.android.smartpanicsNG.domain.model.DeviceAccount;

/**
 * A member of the group as the group screens list it: a pet (type 1, its tracker device), an
 * account (type 2) or a tracking account (type 3).
 */
public class GroupMember {

    /**
     * type is fixed per instance by the constructor that built it; read only the getter matching
     * it, since the others return null.
     */
    private final int type;
    private Device pet;
    private Account cuenta;
    private DeviceAccount cuentasegumiento;

    public GroupMember(Account cuenta) {
        this.type = 2;
        this.cuenta = cuenta;
    }

    public GroupMember(DeviceAccount cuentasegumiento) {
        this.type = 3;
        this.cuentasegumiento = cuentasegumiento;
    }

    public int getType() {
        return type;
    }

    public Device getPet() {
        return pet;
    }

    public Account getCuenta() {
        return cuenta;
    }

    public DeviceAccount getCuentasegumiento() {
        return cuentasegumiento;
    }
}
