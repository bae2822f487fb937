/*
 * Couples a MarkerGroup with a selection flag. The flag can be changed through setSelected, but
 * the MarkerGroup has no setter.
 */
package in.zenladex.maplocation.model;

import in.zenladex.maplocation.Database.MarkerGroup;

public class SelectedPoint {
    MarkerGroup point;
    boolean selected;

    public SelectedPoint(MarkerGroup point, boolean selected) {
        this.point = point;
        this.selected = selected;
    }

    public MarkerGroup getPoint() {
        return point;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean getSelected() {
        return selected;
    }
}
