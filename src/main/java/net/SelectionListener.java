package net;

/** Told when an item of a MenuWidget is selected; changed tells whether the selection moved to it. */
public interface SelectionListener {
    void onItemSelected(MenuItem item, boolean changed);
}
