// Stand-in for VTM's org.oscim.map (not served): the map model behind a MapView; it only keeps
// the position it is given.
package org.oscim.map;

import org.oscim.core.MapPosition;

public class Map {
    private final Viewport viewport = new Viewport();
    private boolean destroyed;

    public Viewport viewport() {
        return viewport;
    }

    public void setMapPosition(MapPosition pos) {
        viewport.setMapPosition(pos);
    }

    /**
     * Only sets a flag, while VTM's Map releases its layers and resources.
     */
    public void destroy() {
        destroyed = true;
    }
}
