/*
 * Separates the two uses of the column count: a new group reports it and moves on, while an
 * existing group saves it. getViewType seeds the choice, and onClose leaves without a change.
 */
package app.groups;

/**
 * The host of ColumnsFragment: the number of columns (1, 2 or 3) of a group's camera grid.
 */
public interface ICameraGridCallbacks {
    /** Next, for a new group: the count, then the camera selection. */
    void onViewTypeSelected(int viewType);

    /** Accept, for an existing group: the new count is saved. */
    void onViewTypeChanged(int viewType);

    /** The group's current count, 1 to 3. */
    int getViewType();

    void onClose();
}
