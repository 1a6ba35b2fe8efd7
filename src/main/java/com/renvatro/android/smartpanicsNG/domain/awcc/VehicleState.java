/*
 * Holds an immutable label-and-value pair for one option of the state filter.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

/** A vehicle state of the state filter: its label and its value (0 moving, 1 stopped, 2 stolen, 3 disabled). */
public class VehicleState {
    private final String name;
    private final int state;

    public VehicleState(String name, int state) {
        this.name = name;
        this.state = state;
    }

    public String getName() { return name; }
    public int getState() { return state; }
}
