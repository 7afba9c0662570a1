/*
 * Stand-in for the Google Time Zone web service (GET .../maps/api/timezone/json), which cannot be
 * had here. It is NOT Google's service: a small HTTP server on 127.0.0.1 that answers the request
 * the app's TimezoneService sends,
 *     GET <base>?location=<lat>,<lng>&timestamp=<seconds>&sensor=false&key=<key>
 * with the zone computed locally from the coordinates by net.iakovlev:timeshape:
 *     {"status":"OK","timeZoneId":"Europe/Paris"}
 *     {"status":"ZERO_RESULTS"}     no zone is known for the coordinates, or they are in open
 *                                   water: timeshape's data covers the oceans with the
 *                                   "Etc/GMT+N" nautical zones, and Google's service answers
 *                                   ZERO_RESULTS over water, so any "Etc/..." zone counts as none
 *     {"status":"INVALID_REQUEST"}  location missing, garbled or out of range
 * timestamp, key and sensor are ignored.
 *
 * Use: TimezoneServer server = TimezoneServer.start(0); server.getBaseUrl(); ... server.stop();
 * The time zone engine is built once per JVM, on the first start (it takes a few seconds).
 */
package com.fenralia.astro.stubs.timezone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import net.iakovlev.timeshape.TimeZoneEngine;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneId;
import java.util.Optional;

public final class TimezoneServer {

    public static final String PATH = "/maps/api/timezone/json";

    private static TimeZoneEngine engine;

    private final HttpServer server;

    private TimezoneServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on 127.0.0.1 at the given port (0: any free port) and returns it running. */
    public static TimezoneServer start(int port) throws IOException {
        final TimeZoneEngine zones = engine();
        HttpServer httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        httpServer.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = answer(zones, exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        httpServer.start();
        return new TimezoneServer(httpServer);
    }

    /** The time zone engine, built on the first call and then shared by all servers. */
    private static synchronized TimeZoneEngine engine() {
        if (engine == null) {
            engine = TimeZoneEngine.initialize();
        }
        return engine;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** E.g. "http://127.0.0.1:8765/maps/api/timezone/json". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    /** The JSON answer for a request's raw query string. */
    static String answer(TimeZoneEngine zones, String rawQuery) {
        double lat;
        double lng;
        try {
            String location = null;
            for (String pair : rawQuery.split("&")) {
                if (pair.startsWith("location=")) {
                    location = URLDecoder.decode(pair.substring("location=".length()), "UTF-8");
                }
            }
            String[] latLng = location.split(",", -1);
            if (latLng.length != 2) {
                return "{\"status\":\"INVALID_REQUEST\"}";
            }
            lat = Double.parseDouble(latLng[0].trim());
            lng = Double.parseDouble(latLng[1].trim());
        } catch (Exception e) { // no query or location, or not numbers
            return "{\"status\":\"INVALID_REQUEST\"}";
        }
        if (!(lat >= -90 && lat <= 90 && lng >= -180 && lng <= 180)) { // also rejects NaN
            return "{\"status\":\"INVALID_REQUEST\"}";
        }
        Optional<ZoneId> zone = zones.query(lat, lng);
        if (!zone.isPresent() || zone.get().getId().startsWith("Etc/")) {
            return "{\"status\":\"ZERO_RESULTS\"}";
        }
        return "{\"status\":\"OK\",\"timeZoneId\":\"" + zone.get().getId() + "\"}";
    }
}
