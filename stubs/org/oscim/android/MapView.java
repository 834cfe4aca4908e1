// Stand-in for VTM's org.oscim.android (not served): a plain view owning a Map; no rendering.
package org.oscim.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.oscim.map.Map;

public class MapView extends View {
    private final Map map = new Map();
    private boolean paused;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Map map() {
        return map;
    }

    /**
     * Only a flag changes, while VTM's view pauses and resumes its rendering.
     */
    public void onResume() {
        paused = false;
    }

    public void onPause() {
        paused = true;
    }
}
