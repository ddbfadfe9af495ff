// Replacement for the school-van backend web service and Google Directions, for running and testing the app here.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend: POST /school_van_webservice/&lt;action&gt; with form params, answered from and written to
 * the seed data held in memory (tables branches, vehicle_types, drivers, vehicles, requests, bank).
 * Directions: GET /maps/api/directions/json (see {@link Directions}). Listens on 127.0.0.1 only.
 */
public class StubServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final JsonObject db;

    private StubServer(HttpServer http, JsonObject db) {
        this.http = http;
        this.db = db;
    }

    public static StubServer start(int port, File seed) throws IOException {
        JsonObject db;
        try (Reader r = Files.newBufferedReader(seed.toPath(), StandardCharsets.UTF_8)) {
            db = JsonParser.parseReader(r).getAsJsonObject();
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final StubServer server = new StubServer(http, db);
        http.createContext("/school_van_webservice/", ex -> {
            String action = ex.getRequestURI().getPath().substring("/school_van_webservice/".length());
            Map<String, String> p = parseForm(ex.getRequestURI().getRawQuery());
            p.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            JsonObject reply;
            try {
                synchronized (server) {
                    reply = server.backend(action, p);
                }
            } catch (RuntimeException e) {
                send(ex, 500, msg("500", "Server error: " + e));
                return;
            }
            send(ex, reply == null ? 404 : 200, reply == null ? msg("404", "Unknown action " + action) : reply);
        });
        http.createContext("/maps/api/directions/json", ex -> {
            // The real Directions API also reads key, mode and waypoints; here those are ignored
            // and only origin and destination are used.
            Map<String, String> p = parseForm(ex.getRequestURI().getRawQuery());
            send(ex, 200, Directions.route(p.get("origin"), p.get("destination")));
        });
        http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File seed = new File(args.length > 1 ? args[1] : "stubs/server/seed.json");
        start(port, seed);
        System.out.println("Stub server on http://127.0.0.1:" + port + "/ (seed " + seed + "); Ctrl-C stops it");
    }

    // ---- backend actions; null means no such action ----

    private JsonObject backend(String action, Map<String, String> p) {
        JsonObject out = new JsonObject();
        switch (action) {
            case "userCheck": {
                JsonObject d = find("drivers", "driver_id", driverIdOf(p.get("mobile")));
                boolean ok = d != null && d.get("approved").getAsBoolean()
                        && vehicleOf(str(d, "driver_id"), p.get("vehicle_no")) != null;
                JsonObject check = new JsonObject();
                check.addProperty("user_aprove", ok);
                out.add("check", check);
                return out;
            }
            case "getStatus": {
                JsonObject d = find("drivers", "driver_id", driverIdOf(p.get("mobile")));
                JsonObject v = new JsonObject();
                v.addProperty("user", d != null);
                if (d != null) {
                    copy(d, v, "driver_id", "drive_email", "driver_name", "photo", "branch", "company",
                            "driver_alternate_mobile_no", "driver_aadhar_no", "driver_gender", "front", "back");
                    List<JsonObject> vehicles = all("vehicles", "driver_id", str(d, "driver_id"));
                    JsonObject car = vehicles.isEmpty() ? new JsonObject() : vehicles.get(vehicles.size() - 1);
                    v.addProperty("vehicle", !vehicles.isEmpty());
                    for (String k : new String[]{"vehicle_id", "vehicle_no", "make", "model", "vehicle_color"})
                        v.addProperty(k, str(car, k));
                }
                out.add("verify", array(v));
                return out;
            }
            case "getDriverSelectedMode": {
                JsonObject car = find("vehicles", "vehicle_id", p.get("vehicle_id"));
                out.add("data", modes(car));
                return out;
            }
            case "getRequest": {
                // "type" is accepted and not used: every request for the driver's vehicles is listed.
                JsonObject d = find("drivers", "driver_id", p.get("driver_id"));
                JsonArray list = new JsonArray();
                for (JsonObject car : all("vehicles", "driver_id", p.get("driver_id"))) {
                    for (JsonObject r : all("requests", "vehicle_id", str(car, "vehicle_id"))) {
                        JsonObject row = r.deepCopy();
                        copy(car, row, "vehicle_no", "vehicle_capacity", "vehicle_assured_by", "vehicle_color");
                        List<String> types = new ArrayList<>();
                        for (JsonElement m : modes(car)) {
                            String t = str(m.getAsJsonObject(), "type");
                            if (!types.contains(t)) types.add(t);
                        }
                        row.addProperty("vehicle_type", String.join(", ", types));
                        row.addProperty("vehicle_name", str(car, "make") + " " + str(car, "model"));
                        row.addProperty("company", str(d, "company"));
                        list.add(row);
                    }
                }
                out.add("request", list);
                return out;
            }
            case "changeStatus": {
                JsonObject r = find("requests", "request_id", p.get("request_id"));
                String status = "2".equals(p.get("status")) ? "Accept" : "Reject";
                r.addProperty("status", status);
                r.addProperty("update_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                return msg("200", status.equals("Accept") ? "Request accepted" : "Request rejected");
            }
            case "getBranch":
                out.add("branch", db.getAsJsonArray("branches"));
                return out;
            case "getVehicleType":
                out.add("vehicle_type", db.getAsJsonArray("vehicle_types"));
                return out;
            case "getBankDetails": {
                List<JsonObject> rows = all("bank", "driver_id", p.get("driver_id"));
                if (rows.isEmpty()) return msg("404", "No bank details");
                JsonArray list = new JsonArray();
                for (JsonObject row : rows) {
                    JsonObject o = new JsonObject();
                    copy(row, o, "id", "ifsc", "account_number", "recipent_name", "active");
                    list.add(o);
                }
                out.add("bank", list);
                return out;
            }
            case "insertBankdetailsApi": {
                JsonObject row;
                if ("1".equals(p.get("mode"))) {
                    row = find("bank", "id", p.get("id"));
                } else {
                    row = insert("bank", "id");
                    row.addProperty("driver_id", p.get("driver_id"));
                    row.addProperty("active", "0");
                }
                put(row, p, "account_number", "ifsc", "recipent_name");
                return msg("200", "1".equals(p.get("mode")) ? "Bank details updated" : "Bank details saved");
            }
            case "addVehicle": {
                JsonArray modeIds = new JsonArray();
                for (String m : p.get("mode_ids").split(",")) modeIds.add(m);
                JsonObject car = insert("vehicles", "vehicle_id");
                car.addProperty("driver_id", p.get("driver_id"));
                car.addProperty("vehicle_assured_by", "");
                put(car, p, "vehicle_no", "make", "model", "vehicle_color", "vehicle_capacity");
                car.add("mode_ids", modeIds);
                return msg("200", "Vehicle added");
            }
            case "updateProfile": {
                put(find("drivers", "driver_id", p.get("driver_id")), p, "driver_name", "drive_email", "mobile",
                        "driver_alternate_mobile_no", "driver_aadhar_no", "driver_gender", "branch");
                return msg("200", "Profile updated");
            }
            case "uploadDocument": {
                JsonObject d = find("drivers", "driver_id", p.get("driver_id"));
                d.addProperty("front", true);
                d.addProperty("back", true);
                return msg("200", "Documents uploaded");
            }
            default:
                return null;
        }
    }

    // ---- data helpers ----

    private List<JsonObject> all(String table, String key, String value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(table)) {
            JsonObject o = e.getAsJsonObject();
            if (value != null && str(o, key).equalsIgnoreCase(value.trim())) rows.add(o);
        }
        return rows;
    }

    private JsonObject find(String table, String key, String value) {
        List<JsonObject> rows = all(table, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Appends a row with the next free numeric id. */
    private JsonObject insert(String table, String idKey) {
        long max = 0;
        for (JsonElement e : db.getAsJsonArray(table)) max = Math.max(max, Long.parseLong(str(e.getAsJsonObject(), idKey)));
        JsonObject row = new JsonObject();
        row.addProperty(idKey, String.valueOf(max + 1));
        db.getAsJsonArray(table).add(row);
        return row;
    }

    private String driverIdOf(String mobile) {
        JsonObject d = mobile == null || mobile.trim().isEmpty() ? null : find("drivers", "mobile", mobile);
        return d == null ? null : str(d, "driver_id");
    }

    private JsonObject vehicleOf(String driverId, String vehicleNo) {
        for (JsonObject car : all("vehicles", "driver_id", driverId))
            if (vehicleNo != null && str(car, "vehicle_no").equalsIgnoreCase(vehicleNo.trim())) return car;
        return null;
    }

    private JsonArray modes(JsonObject car) {
        JsonArray list = new JsonArray();
        if (car != null)
            for (JsonElement m : car.getAsJsonArray("mode_ids")) {
                JsonObject t = find("vehicle_types", "id", m.getAsString());
                if (t != null) list.add(t);
            }
        return list;
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    private static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) to.add(k, from.has(k) ? from.get(k) : GSON.toJsonTree(""));
    }

    private static void put(JsonObject row, Map<String, String> p, String... keys) {
        for (String k : keys) if (p.containsKey(k)) row.addProperty(k, p.get(k).trim());
    }

    private static JsonArray array(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    static JsonObject msg(String status, String text) {
        JsonObject m = new JsonObject();
        m.addProperty("status", status);
        m.addProperty("msg", text);
        JsonObject out = new JsonObject();
        out.add("msg", array(m));
        return out;
    }

    // ---- HTTP helpers ----

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> p = new HashMap<>();
        if (raw == null || raw.isEmpty()) return p;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return p;
    }

    private static void send(HttpExchange ex, int code, JsonObject body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
