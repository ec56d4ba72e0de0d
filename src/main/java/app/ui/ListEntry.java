/*
 * Plain holder for a label, an int value and an entry id.
 */
package app.ui;

public class ListEntry {
    public String label;

    public int value;

    public int entryId;
}
