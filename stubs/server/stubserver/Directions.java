// Replacement for Google Directions (part of the stub server), for running and testing the app here.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * A straight-line "route": a few points from origin to destination as a Google-encoded polyline,
 * haversine distance, and the time at 30 km/h.
 */
final class Directions {
    private static final int POINTS = 5;
    private static final double SPEED_M_PER_S = 30000.0 / 3600;

    private Directions() {
    }

    /** origin and destination as "lat,lng" (a space after the comma is allowed). */
    static JsonObject route(String origin, String destination) {
        double[] from = parse(origin), to = parse(destination);
        JsonObject out = new JsonObject();
        JsonArray routes = new JsonArray();
        out.addProperty("status", "OK");
        out.add("routes", routes);

        StringBuilder points = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (int i = 0; i < POINTS; i++) {
            double f = (double) i / (POINTS - 1);
            long lat = Math.round((from[0] + (to[0] - from[0]) * f) * 1e5);
            long lng = Math.round((from[1] + (to[1] - from[1]) * f) * 1e5);
            encode(lat - lastLat, points);
            encode(lng - lastLng, points);
            lastLat = lat;
            lastLng = lng;
        }
        long metres = Math.round(haversine(from, to));
        long seconds = Math.round(metres / SPEED_M_PER_S);
        long mins = Math.max(1, Math.round(seconds / 60.0));

        JsonObject polyline = new JsonObject();
        polyline.addProperty("points", points.toString());
        JsonObject leg = new JsonObject();
        leg.add("distance", textValue(String.format(Locale.US, "%.1f km", metres / 1000.0), metres));
        leg.add("duration", textValue(mins + (mins == 1 ? " min" : " mins"), seconds));
        JsonArray legs = new JsonArray();
        legs.add(leg);
        // A real route also has bounds, a summary and legs with steps and addresses; here there's
        // only overview_polyline and legs' distance and duration.
        JsonObject route = new JsonObject();
        route.add("overview_polyline", polyline);
        route.add("legs", legs);
        routes.add(route);
        return out;
    }

    private static double[] parse(String s) {
        String[] parts = s.split(",");
        // Only "lat,lng" is read; the real service also takes addresses and place IDs, and answers
        // bad input with a status such as INVALID_REQUEST instead of throwing.
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    /** Great-circle distance in metres. */
    private static double haversine(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** Google's polyline encoding of one signed delta (in 1e-5 degrees). */
    private static void encode(long delta, StringBuilder out) {
        long v = delta < 0 ? ~(delta << 1) : delta << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    private static JsonObject textValue(String text, long value) {
        JsonObject o = new JsonObject();
        o.addProperty("text", text);
        o.addProperty("value", value);
        return o;
    }
}
