// Stand-in for VTM's org.oscim.map (not served): holds the map's current position.
package org.oscim.map;

import org.oscim.core.MapPosition;

public class Viewport {
    private final MapPosition position = new MapPosition();

    Viewport() {
    }

    /** Copies the current position into out; true when out held a different one before. */
    public boolean getMapPosition(MapPosition out) {
        boolean changed = !position.equals(out);
        out.copy(position);
        return changed;
    }

    public void setMapPosition(MapPosition pos) {
        position.copy(pos);
    }
}
