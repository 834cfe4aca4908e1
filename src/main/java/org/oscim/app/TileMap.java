package org.oscim.app;

/**
 * The map library's own map screen; here only the type of App.activity.
 */
public class TileMap {
}
