// Stand-in for Google Play services Maps (not served): a fragment holding a GoogleMap, shown as a
// plain empty view since no map tiles are served.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(0xFFF2EFE9);
        // A tap or a long press is taken at the map's centre, as a finger there would give it.
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                map.tapCentre();
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                map.longPressCentre();
                return true;
            }
        });
        return view;
    }

    /** Hands the map to the callback later on the main thread, as a real map load would. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
