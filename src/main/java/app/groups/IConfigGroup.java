/*
 * Callbacks the group settings screen makes to its host, one for each user action there.
 */
package app.groups;

/**
 * The host of ConfigGroupFragment, the settings of an existing group.
 */
public interface IConfigGroup {
    void onEditGroupName();

    void onChangeColumns();

    void showCameraSelection();

    void onDeleteGroupRequested();

    void onExit();
}
