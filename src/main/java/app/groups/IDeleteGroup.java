/*
 * Two answers from the delete prompt: the user confirms, or goes back.
 */
package app.groups;

/**
 * The host of DeleteGroupFragment, which asks before a group is deleted.
 */
public interface IDeleteGroup {
    void onDeleteConfirmed();

    void onNavigateBack();
}
