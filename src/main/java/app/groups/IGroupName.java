/*
 * Callbacks of the name step; whether onGroupNameCreated or onGroupNameEdited fires depends on
 * whether the group exists yet.
 */
package app.groups;

/**
 * The host of GroupNameFragment: a new group's name goes on to the next step, an existing group's
 * new name is saved.
 */
public interface IGroupName {
    void onGroupNameCreated(String groupName);

    void onGroupNameEdited(String groupName);

    /** The name shown when an existing group is renamed. */
    String getCurrentGroupName();

    void onCancel();
}
