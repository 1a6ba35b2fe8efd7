/*
 * Holds a label and a match value, both fixed at construction, and an int selection flag, the only
 * field that can change later. Nothing checks that the flag stays 0 or 1.
 */
package unnamed;

/**
 * A filter option of a list: its label, the value it matches and whether it is selected (1) or
 * not (0).
 */
public class FilterItem {

    private String label;
    private String value;
    private int selected;

    public FilterItem(String label, String value, int selected) {
        this.label = label;
        this.value = value;
        this.selected = selected;
    }

    public String getLabel() { return label; }
    public String getValue() { return value; }
    public int getSelected() { return selected; }
    public void setSelected(int selected) { this.selected = selected; }
}
