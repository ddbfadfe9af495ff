// Stand-in for Google Maps' SupportMapFragment (play-services-maps): a plain view in place of the
// map (a RelativeLayout holding a view with id 1 and, beside it, the my-location button with id 2,
// where the app looks for them) and a GoogleMap stand-in handed over on the main looper.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context c = inflater.getContext();
        RelativeLayout root = new RelativeLayout(c);
        root.setBackgroundColor(Color.rgb(229, 227, 223));

        View surface = new View(c);
        surface.setId(1);
        root.addView(surface, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView myLocationButton = new ImageView(c);
        myLocationButton.setId(2);
        int size = (int) (48 * c.getResources().getDisplayMetrics().density);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        root.addView(myLocationButton, lp);
        return root;
    }

    /** The callback gets this fragment's map on the main looper, after this call returns. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        // Callable from any thread here, whereas the real getMapAsync throws IllegalStateException
        // off the main thread.
        if (map == null) map = new GoogleMap();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
