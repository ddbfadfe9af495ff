// Stand-in for GeoFire (locations indexed in the Firebase Realtime Database): stores
// {g: geohash (10 characters), l: [lat, lng]} under ref/key of the in-memory database, removes it,
// and calls the listener, if any, on the main looper once the write is done.
package com.firebase.geofire;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class GeoFire {

    public interface CompletionListener {
        void onComplete(String key, DatabaseError error);
    }

    private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";
    private final DatabaseReference ref;

    public GeoFire(DatabaseReference ref) {
        this.ref = ref;
    }

    public void setLocation(String key, GeoLocation location, CompletionListener listener) {
        Map<String, Object> value = new LinkedHashMap<>();
        value.put("g", geohash(location.latitude, location.longitude, 10));
        value.put("l", Arrays.<Object>asList(location.latitude, location.longitude));
        notify(ref.child(key).setValue(value), key, listener);
    }

    public void removeLocation(String key, CompletionListener listener) {
        notify(ref.child(key).removeValue(), key, listener);
    }

    private static void notify(Task<Void> write, final String key, final CompletionListener listener) {
        if (listener == null) return;
        write.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // Reports no error even when the write task failed, whereas the real GeoFire
                // passes the DatabaseError on failure.
                listener.onComplete(key, null);
            }
        });
    }

    /** Standard geohash: longitude and latitude bits interleaved (longitude first), base32. */
    static String geohash(double lat, double lng, int precision) {
        double latLo = -90, latHi = 90, lngLo = -180, lngHi = 180;
        StringBuilder sb = new StringBuilder();
        boolean lngBit = true;
        int bits = 0, ch = 0;
        while (sb.length() < precision) {
            if (lngBit) {
                double mid = (lngLo + lngHi) / 2;
                if (lng >= mid) {
                    ch = ch << 1 | 1;
                    lngLo = mid;
                } else {
                    ch <<= 1;
                    lngHi = mid;
                }
            } else {
                double mid = (latLo + latHi) / 2;
                if (lat >= mid) {
                    ch = ch << 1 | 1;
                    latLo = mid;
                } else {
                    ch <<= 1;
                    latHi = mid;
                }
            }
            lngBit = !lngBit;
            if (++bits == 5) {
                sb.append(BASE32.charAt(ch));
                bits = 0;
                ch = 0;
            }
        }
        return sb.toString();
    }
}
