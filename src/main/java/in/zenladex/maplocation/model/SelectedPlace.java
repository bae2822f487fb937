/*
 * Wraps a FormData with a selection flag; only the flag has a setter, so the wrapped FormData
 * stays as constructed.
 */
package in.zenladex.maplocation.model;

import in.zenladex.maplocation.Database.FormData;

public class SelectedPlace {
    FormData place;
    boolean selected;

    public SelectedPlace(FormData place, boolean selected) {
        this.place = place;
        this.selected = selected;
    }

    public FormData getPlace() {
        return place;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean getSelected() {
        return selected;
    }
}
