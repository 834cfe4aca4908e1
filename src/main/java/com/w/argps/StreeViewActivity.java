/*
 * Shows a map above a Street View panorama for a point and heading passed in the starting intent.
 * onCreate reads three string extras and turns each into a JavaScript number with toNumberLiteral.
 * It inlines those numbers into an HTML page that uses the Google Maps JavaScript API. The page
 * loads into a full-screen WebView that keeps the screen on.
 */
package com.w.argps;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

public class StreeViewActivity extends Activity {
    /**
     * Defaults used when the intent carries no extras: both coordinates then become NaN and the
     * heading becomes 0.0.
     */
    private String latStr = " ";
    private String lonStr = " ";
    private String rStr = "0";

    WebView mWvPlaceDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window features must be requested before setContentView runs.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_place_details);

        mWvPlaceDetails = (WebView) findViewById(R.id.wv_place_details);

        // The page is drawn entirely by script, so without JavaScript both halves stay empty.
        mWvPlaceDetails.getSettings().setJavaScriptEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getString returns null for a missing key, which toNumberLiteral turns into NaN.
            rStr = extras.getString("svRotation");
            latStr = extras.getString("svPointLat");
            lonStr = extras.getString("svPointLon");
        }

        // The two divs each take half the height, map on top. Once the async API script loads, it
        // calls initialize, which centres the map at zoom 16 and aims the panorama at the heading
        // with level pitch. setStreetView then links the panorama to the map.
        String localHtml = "<html>" + "<head>" +
                "<meta charset=\"utf-8\">" +
                "<title>Street View</title>" +
                "<style>" +
                "html, body {" +
                "width: 100%;" +
                "margin: 0;" +
                "padding: 0;" +
                "}" +
                "#map, #pano {" +
                "float: left;" +
                "height: 50%;" +
                "width: 100%;" +
                "}" +
                "</style>" +
                "</head>" +

                "<body>" +
                "<div id=\"map\"></div>" +
                "<div id=\"pano\"></div>" +

                "<script>" +

                "function initialize() {" +
                "var myloc = {lat: " + toNumberLiteral(latStr) + ", lng: " + toNumberLiteral(lonStr) + "};" +
                "var map = new google.maps.Map(document.getElementById('map'), {" +
                "center: myloc," +
                "zoom: 16" +
                "});" +

                "var panorama = new google.maps.StreetViewPanorama(" +
                "document.getElementById('pano'), {" +
                "position: myloc," +
                "pov: {" +
                "heading: " + toNumberLiteral(rStr) + "," +
                "pitch: 0" +
                "}" +
                "});" +
                "map.setStreetView(panorama);" +
                "}" +
                "</script>" +

                "<script async defer " +
                "src=\"https://maps.googleapis.com/maps/api/js?key=YOUR_API_KEY&callback=initialize\">" +
                "</script>" +

                "</body>" +
                "</html>";

        mWvPlaceDetails.loadDataWithBaseURL("", localHtml, "text/html", "utf-8", "");
    }

    /**
     * Example: " 35.68 " gives "35.68" and "90" gives "90.0". Null (trim throws) or non-numeric
     * text gives "NaN", so only a number, NaN or Infinity reaches the script.
     */
    private static String toNumberLiteral(String value) {
        try {
            return String.valueOf(Double.parseDouble(value.trim()));
        } catch (RuntimeException e) {
            return "NaN";
        }
    }
}
