package org.oscim.app;

/**
 * The map library's point-of-interest search; here only the type of App.poiSearch.
 */
public class POISearch {
}
