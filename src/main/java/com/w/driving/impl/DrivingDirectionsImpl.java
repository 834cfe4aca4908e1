/*
 * Builds a route request from two points and the caller's options, then fetches it on a background
 * thread. The JSON answer is parsed into a RouteImpl and handed back to the listener on the main
 * thread. driveTo owns the URL and the threading, getRoute the HTTP exchange, and parseRoute the
 * mapping of shape points and maneuvers onto GeoPoints and placemarks. Any failure along the way
 * ends as a null route, which the listener sees as onDirectionsNotAvailable.
 */
package com.w.driving.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mapquest.android.maps.GeoPoint;
import com.w.argps.R;
import com.w.driving.DrivingDirections;
import com.w.driving.Route;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks a directions web service of MapQuest's directions API shape. The service's address is the
 * string directions_url, unless "preSet" holds directionsUrl.
 */
public class DrivingDirectionsImpl implements DrivingDirections {

    @Override
    public void driveTo(Context context, GeoPoint startPoint, GeoPoint endPoint, final Mode mode,
            String routeType, boolean avoidHighway, boolean avoidToll, String locale,
            final IDirectionsListener listener) {
        // A directionsUrl saved under preSet wins over the built-in address;
        // failedAnswerSaysNoRoute points it at servers it controls this way.
        String base = context.getSharedPreferences("preSet", 0).getString("directionsUrl",
                context.getString(R.string.directions_url));
        StringBuilder url = new StringBuilder(base).append(base.indexOf('?') < 0 ? '?' : '&');
        url.append("from=").append(startPoint.getLatitude()).append(',').append(startPoint.getLongitude());
        url.append("&to=").append(endPoint.getLatitude()).append(',').append(endPoint.getLongitude());
        // Walking always asks for pedestrian routes; otherwise only routeType "S" gives shortest,
        // and any other value, null included, gives fastest.
        url.append("&routeType=").append(mode == Mode.WALKING ? "pedestrian"
                : "S".equals(routeType) ? "shortest" : "fastest");
        // Both avoids may be sent, each as its own avoids parameter.
        if (avoidHighway)
            url.append("&avoids=Limited%20Access");
        if (avoidToll)
            url.append("&avoids=Toll%20Road");
        url.append("&unit=k&narrativeType=text&outFormat=json");
        try {
            // The locale is sent only when non-empty; if encoding throws, the request goes on
            // without it.
            if (locale != null && locale.length() > 0)
                url.append("&locale=").append(URLEncoder.encode(locale, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String request = url.toString();
        // Created on the calling thread but bound to the main looper, so the listener always runs
        // on the main thread, whichever thread called driveTo.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // The network call runs off the main thread; its answer is handed back on it.
        new Thread() {
            public void run() {
                final Route route = getRoute(request);
                mainHandler.post(new Runnable() {
                    public void run() {
                        // A null route covers every failure in getRoute and parseRoute, a non-zero
                        // statuscode included.
                        if (route != null)
                            listener.onDirectionsAvailable(route, mode);
                        else
                            listener.onDirectionsNotAvailable();
                    }
                });
            }
        }.start();
    }

    /**
     * Fetches and reads the answer; null when the call fails or info.statuscode is not 0.
     */
    private Route getRoute(String request) {
        HttpURLConnection connection = null;
        try {
            // Any failure is caught below and gives null. That covers a bad URL, a connect or read
            // taking over 15 s, an error status (getInputStream throws on those) or unparsable
            // JSON.
            connection = (HttpURLConnection) new URL(request).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until read returns no more bytes; the whole body is held in memory before
            // parsing.
            for (int n; (n = in.read(buffer)) > 0;)
                body.write(buffer, 0, n);
            in.close();
            // The body is decoded as UTF-8 whatever the response headers say.
            return parseRoute(new JSONObject(body.toString("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on success and failure alike, so the connection is released either way.
            if (connection != null)
                connection.disconnect();
        }
    }

    private Route parseRoute(JSONObject answer) throws Exception {
        // A missing info object throws and becomes null in getRoute; a non-zero code, such as the
        // 602 AROMS2Test serves, gives null here.
        if (answer.getJSONObject("info").getInt("statuscode") != 0)
            return null;
        JSONObject jsonRoute = answer.getJSONObject("route");
        RouteImpl route = new RouteImpl();
        JSONObject shape = jsonRoute.getJSONObject("shape");
        JSONArray shapePoints = shape.getJSONArray("shapePoints");
        // shapePoints is a flat list of lat, lng pairs: [25.033, 121.5654, 25.036, 121.5654] gives
        // two points, and a trailing unpaired value is skipped.
        for (int i = 0; i + 1 < shapePoints.length(); i += 2)
            route.getGeoPoints().add(toGeoPoint(shapePoints.getDouble(i), shapePoints.getDouble(i + 1)));
        // Optional; when absent, no placemark gets a maneuver index.
        JSONArray maneuverIndexes = shape.optJSONArray("maneuverIndexes");
        // Only the first leg's maneuvers become placemarks; a route without legs throws and ends
        // as null.
        JSONArray maneuvers = jsonRoute.getJSONArray("legs").getJSONObject(0).getJSONArray("maneuvers");
        for (int i = 0; i < maneuvers.length(); i++) {
            JSONObject maneuver = maneuvers.getJSONObject(i);
            JSONObject startPoint = maneuver.getJSONObject("startPoint");
            PlacemarkImplGM placemark = new PlacemarkImplGM();
            placemark.setLocation(toGeoPoint(startPoint.getDouble("lat"), startPoint.getDouble("lng")));
            placemark.setInstructions(maneuver.optString("narrative"));
            JSONArray streets = maneuver.optJSONArray("streets");
            StringBuilder names = new StringBuilder();
            // Street names are joined with ", ", so ["A", "B"] gives "A, B"; no streets gives the
            // empty string.
            for (int j = 0; streets != null && j < streets.length(); j++)
                names.append(j > 0 ? ", " : "").append(streets.getString(j));
            placemark.setStrees(names.toString());
            // unit=k gives kilometres
            placemark.setDistance((int) Math.round(maneuver.optDouble("distance", 0) * 1000));
            placemark.setTurnType(maneuver.optInt("turnType"));
            placemark.setHeading(maneuver.optString("directionName"));
            // optInt gives 0 when the index array is shorter than the maneuver list.
            if (maneuverIndexes != null)
                placemark.setManeuverIndexes(maneuverIndexes.optInt(i));
            route.getPlacemarks().add(placemark);
        }
        return route;
    }

    private static GeoPoint toGeoPoint(double lat, double lng) {
        // Degrees become rounded integer microdegrees: 25.036 gives 25036000, the same scale the
        // AROMS2 intents use for endPointLat.
        return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lng * 1E6));
    }
}
