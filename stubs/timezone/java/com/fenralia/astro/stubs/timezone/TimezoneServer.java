/*
 * Stand-in for the Google Time Zone web service (GET .../maps/api/timezone/json), which cannot be
 * had here. It is NOT Google's service: a small HTTP server on 127.0.0.1 that answers the request
 * the app's TimezoneService sends,
 *     GET <base>?location=<lat>,<lng>&timestamp=<seconds>&sensor=false&key=<key>
 * with the zone computed locally from the coordinates by net.iakovlev:timeshape:
 *     {"status":"OK","timeZoneId":"Europe/Paris","rawOffset":3600,"dstOffset":0}
 *     {"status":"ZERO_RESULTS"}     no zone is known for the coordinates, or they are in open
 *                                   water: timeshape's data covers the oceans with the
 *                                   "Etc/GMT+N" nautical zones, and Google's service answers
 *                                   ZERO_RESULTS over water, so any "Etc/..." zone counts as none
 *     {"status":"INVALID_REQUEST"}  location missing or garbled (or out of range), or a garbled
 *                                   timestamp
 * The timestamp (default: now) only picks the offsets; key and sensor are ignored.
 * Only the path /maps/api/timezone/json is served (anything else: 404).
 *
 * Use: TimezoneServer server = TimezoneServer.start(0); server.getBaseUrl(); ... server.stop();
 * or from the command line: java ... TimezoneServer [port]   (default 8765; prints the base URL).
 * The time zone engine is built once per JVM, on the first start (it takes a few seconds).
 */
package com.fenralia.astro.stubs.timezone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import net.iakovlev.timeshape.TimeZoneEngine;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.zone.ZoneRules;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public final class TimezoneServer {

    public static final String PATH = "/maps/api/timezone/json";
    public static final int DEFAULT_PORT = 8765;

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
                try {
                    if (!PATH.equals(exchange.getRequestURI().getPath())) {
                        send(exchange, 404, "{\"status\":\"NOT_FOUND\"}");
                    } else if (!"GET".equalsIgnoreCase(exchange.getRequestMethod())) {
                        send(exchange, 405, "{\"status\":\"INVALID_REQUEST\"}");
                    } else {
                        send(exchange, 200, answer(zones, exchange.getRequestURI().getRawQuery()));
                    }
                } finally {
                    exchange.close();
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
        Map<String, String> params = parseQuery(rawQuery);
        double lat;
        double lng;
        long timestamp;
        try {
            String[] location = params.get("location").split(",", -1);
            if (location.length != 2) {
                return "{\"status\":\"INVALID_REQUEST\"}";
            }
            lat = Double.parseDouble(location[0].trim());
            lng = Double.parseDouble(location[1].trim());
            String ts = params.get("timestamp");
            timestamp = ts == null ? System.currentTimeMillis() / 1000 : Long.parseLong(ts.trim());
        } catch (RuntimeException e) { // missing parameter or not a number
            return "{\"status\":\"INVALID_REQUEST\"}";
        }
        if (!(lat >= -90 && lat <= 90 && lng >= -180 && lng <= 180)) { // also rejects NaN
            return "{\"status\":\"INVALID_REQUEST\"}";
        }
        Optional<ZoneId> zone = zones.query(lat, lng);
        if (!zone.isPresent() || zone.get().getId().startsWith("Etc/")) {
            return "{\"status\":\"ZERO_RESULTS\"}";
        }
        ZoneRules rules = zone.get().getRules();
        Instant instant = Instant.ofEpochSecond(timestamp);
        long rawOffset = rules.getStandardOffset(instant).getTotalSeconds();
        long dstOffset = rules.getDaylightSavings(instant).getSeconds();
        return "{\"status\":\"OK\",\"timeZoneId\":\"" + zone.get().getId() + "\",\"rawOffset\":" + rawOffset
                + ",\"dstOffset\":" + dstOffset + "}";
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    // a garbled pair is left out
                }
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        TimezoneServer server = start(port);
        System.out.println(server.getBaseUrl());
    }
}
