/*
 * Pairs a FormData with a selection flag. The FormData has no setter, while setSelected can change
 * the flag after construction.
 */
package in.zenladex.maplocation.model;

import in.zenladex.maplocation.Database.FormData;

public class SelectedLocation {
    FormData location;
    boolean selected;

    public SelectedLocation(FormData location, boolean selected) {
        this.location = location;
        this.selected = selected;
    }

    public FormData getLocation() {
        return location;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean getSelected() {
        return selected;
    }
}
