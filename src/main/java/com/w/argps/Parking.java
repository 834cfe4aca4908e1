/*
 * Stores the parked car in the same preSet preferences as the navigation settings. park writes all
 * fields in one commit, isParked reads the flag, the getters read the stored values, and unPark
 * removes every key.
 */
package com.w.argps;

import android.content.Context;
import android.content.SharedPreferences;

import com.mapquest.android.maps.GeoPoint;

/**
 * The parked car: its point, the floor/area/slot note and the country code, kept in the app's
 * preferences so that they outlive the screens. A car parked without a fix has the point (-1, -1).
 */
public class Parking {
	private SharedPreferences SPS;

	public Parking(Context context) {
		SPS = context.getSharedPreferences("preSet", 0);
	}

	public void park(GeoPoint point, String floorAreaSlot, String countryCode) {
		// commit writes synchronously, so the values can be read as soon as park returns.
		SPS.edit().putBoolean("parked", true)
				.putInt("parkLat", point.getLatitudeE6())
				.putInt("parkLon", point.getLongitudeE6())
				.putString("parkFloorAreaSlot", floorAreaSlot)
				.putString("parkCountryCode", countryCode)
				.commit();
	}

	public boolean isParked() {
		return SPS.getBoolean("parked", false);
	}

	public GeoPoint getLocation() {
		// Without a stored park, both coordinates default to -1.
		return new GeoPoint(SPS.getInt("parkLat", -1), SPS.getInt("parkLon", -1));
	}

	public String getFloorAreaSlot() {
		return SPS.getString("parkFloorAreaSlot", "");
	}

	public String getParkCountryCode() {
		return SPS.getString("parkCountryCode", "");
	}

	public void unPark() {
		// After removal, isParked is false and the getters return their defaults.
		SPS.edit().remove("parked").remove("parkLat").remove("parkLon")
				.remove("parkFloorAreaSlot").remove("parkCountryCode").commit();
	}
}
