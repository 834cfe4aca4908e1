// Stand-in for MapQuest's directions web service (directions/v2/route), which can't be reached
// here: a small HTTP server on a loopback port that answers a route request from its own from and
// to points. The route runs along the meridian to the destination's latitude, then along the
// parallel, with three manoeuvres: depart, the turn the geometry gives, arrive (unit k).
package com.mapquest.directions;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

public class DirectionsServer {
    private static final double EARTH_RADIUS_KM = 6371.0;
    private final HttpServer server;

    /** Starts answering on the loopback port given (0: any free one). */
    public DirectionsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = answer(exchange.getRequestURI().getRawQuery()).getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    /** The address to ask, as the app's directionsUrl setting takes it. */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + "/directions/v2/route";
    }

    public void stop() {
        server.stop(0);
    }

    /** The JSON answer to a query holding from=lat,lng and to=lat,lng. */
    static String answer(String query) {
        double[] from = null, to = null;
        try {
            // Only from and to are read, each as lat,lng. The service also takes addresses to
            // geocode and options such as key, unit and routeType, all of which are ignored here.
            for (String pair : (query == null ? "" : query).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length < 2) continue;
                if (kv[0].equals("from")) from = point(URLDecoder.decode(kv[1], "UTF-8"));
                if (kv[0].equals("to")) to = point(URLDecoder.decode(kv[1], "UTF-8"));
            }
        } catch (Exception e) {
            from = null;
        }
        if (from == null || to == null)
            return "{\"info\":{\"statuscode\":400,\"messages\":[\"Illegal argument from user: from and to are needed.\"]}}";

        boolean north = to[0] >= from[0], east = to[1] >= from[1];
        // going north and turning east, or south and turning west, is a right turn
        boolean right = north == east;
        // Distances here are always in kilometres, whereas the service gives miles unless unit=k
        // is asked for.
        double leg1 = EARTH_RADIUS_KM * Math.toRadians(Math.abs(to[0] - from[0]));
        double leg2 = EARTH_RADIUS_KM * Math.cos(Math.toRadians(to[0])) * Math.toRadians(Math.abs(to[1] - from[1]));
        String depart = maneuver(from[0], from[1], "Start out going " + (north ? "north" : "south")
                + " on Meridian Road.", "Meridian Road", leg1, 0, north ? "North" : "South");
        String turn = maneuver(to[0], from[1], "Turn " + (right ? "right" : "left") + " onto Parallel Road.",
                "Parallel Road", leg2, right ? 2 : 6, east ? "East" : "West");
        String arrive = maneuver(to[0], to[1], "Arrive at your destination.", null, 0, -1, "");
        return "{\"info\":{\"statuscode\":0,\"messages\":[]},\"route\":{\"distance\":" + (leg1 + leg2)
                + ",\"legs\":[{\"distance\":" + (leg1 + leg2) + ",\"maneuvers\":[" + depart + "," + turn + ","
                + arrive + "]}],\"shape\":{\"shapePoints\":[" + from[0] + "," + from[1] + "," + to[0] + ","
                + from[1] + "," + to[0] + "," + to[1] + "],\"maneuverIndexes\":[0,1,2]}}}";
    }

    private static String maneuver(double lat, double lng, String narrative, String street, double km,
            int turnType, String directionName) {
        return "{\"startPoint\":{\"lat\":" + lat + ",\"lng\":" + lng + "},\"narrative\":\"" + narrative
                + "\",\"streets\":[" + (street == null ? "" : "\"" + street + "\"") + "],\"distance\":" + km
                + ",\"turnType\":" + turnType + ",\"directionName\":\"" + directionName + "\"}";
    }

    private static double[] point(String text) {
        String[] v = text.split(",");
        return new double[] { Double.parseDouble(v[0].trim()), Double.parseDouble(v[1].trim()) };
    }
}
